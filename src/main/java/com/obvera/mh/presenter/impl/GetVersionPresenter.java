/*
 * Fetches a version string through a model and passes it, or an error string, to the view. The
 * model is a GetVersionMode built in the constructor with this presenter as its argument.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.GetVersionMode;
import com.obvera.mh.logic.interfaces.IGetVersionModel;
import com.obvera.mh.presenter.interfaces.IGetVersionPresenter;
import com.obvera.mh.ui.interfaces.IGetVersionView;

public class GetVersionPresenter implements IGetVersionPresenter {

    private IGetVersionView mGetVersionView;

    private IGetVersionModel mGetVersionModel;

    public GetVersionPresenter(IGetVersionView getVersionView){
        mGetVersionView = getVersionView;
        // The model is created here rather than passed in, so each presenter owns its own model
        // instance.
        mGetVersionModel = new GetVersionMode(this);
    }

    @Override
    public void getVersionToServer() {
        mGetVersionModel.getVersion();
    }

    @Override
    public void getVersionSucceed(String version) {
        // The string is forwarded unchanged; no comparison with any local version happens here.
        mGetVersionView.showGetVersionSucceed(version);
    }

    @Override
    public void getVersionFailed(String error) {
        mGetVersionView.showGetVersionFailed(error);
    }
}
