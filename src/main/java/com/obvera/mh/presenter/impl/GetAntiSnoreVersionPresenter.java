/*
 * Fetches a version string through a model and hands it to the view, and also lets the caller
 * cancel the pending fetch. The model is created in the constructor with this presenter as its
 * argument. The request and the cancel both go to that same model, while success and failure go to
 * the view.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.GetAntiSnoreVersionModel;
import com.obvera.mh.logic.interfaces.IGetAntiSnoreVersionModel;
import com.obvera.mh.presenter.interfaces.IGetAntiSnoreVersionPresenter;
import com.obvera.mh.ui.interfaces.IGetAntiSnoreVersionView;

public class GetAntiSnoreVersionPresenter implements IGetAntiSnoreVersionPresenter {


    /**
     * Receives either the version string or the failure notice.
     */
    private IGetAntiSnoreVersionView mIGetAntiSnoreVersionView;
    private IGetAntiSnoreVersionModel mGetAntiSnoreVersionModel;

    public GetAntiSnoreVersionPresenter(IGetAntiSnoreVersionView getAntiSnoreVersionView){
        this.mIGetAntiSnoreVersionView = getAntiSnoreVersionView;
        this.mGetAntiSnoreVersionModel = new GetAntiSnoreVersionModel(this);
    }

    @Override
    public void getAntiSnoreVersionToServer() {
        mGetAntiSnoreVersionModel.getAntiSnoreVersion();
    }

    @Override
    public void getAntiSnoreVersionSucceed(String version) {
        // The version string is forwarded as received; an empty or null value is not filtered
        // here.
        mIGetAntiSnoreVersionView.getAntiSnoreVersionSucceed(version);
    }

    @Override
    public void getAntiSnoreVersionFailed() {
        mIGetAntiSnoreVersionView.getAntiSnoreVersionFailed();
    }

    @Override
    public void cancelGetAntiSnoreVersion() {
        // Cancelling is delegated entirely to the model; the presenter keeps no flag of its own
        // and will still forward any result that reaches it.
        mGetAntiSnoreVersionModel.cancelGetAntiSnoreVersion();
    }
}
