package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.UncollectModel;
import com.obvera.mh.logic.interfaces.IUncollectModel;
import com.obvera.mh.presenter.interfaces.IUncollectPresenter;
import com.obvera.mh.ui.interfaces.IUncollectView;

/**
 * Links an IUncollectView to a new UncollectModel. The model receives this presenter, so it can
 * report back through the Succeed and Failed methods.
 */
public class UncollectPresenter implements IUncollectPresenter{
    private IUncollectView mUncollectView;
    private IUncollectModel mUncollectModel;

    public UncollectPresenter(IUncollectView uncollectView){
        this.mUncollectView = uncollectView;
        this.mUncollectModel = new UncollectModel(this);
    }

    @Override
    public void uncollectArticleToServer(int id) {
        mUncollectModel.uncollectArticle(id);
    }

    @Override
    public void uncollectArticleSucceed() {
        // The view given to the constructor must be non-null, or this throws NullPointerException.
        mUncollectView.showUncollectArticleSucceed();
    }

    @Override
    public void uncollectArticleFailed() {
        mUncollectView.showUncollectArticleFailed();
    }
}
