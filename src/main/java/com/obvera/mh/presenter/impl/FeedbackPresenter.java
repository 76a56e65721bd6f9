/*
 * Passes feedback content and a contact string to a model built with this presenter. It turns the
 * model's success or failure callback into the view's matching show method, and neither callback
 * carries data.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.FeedbackModel;
import com.obvera.mh.logic.interfaces.IFeedbackModel;
import com.obvera.mh.presenter.interfaces.IFeedbackPresenter;
import com.obvera.mh.ui.interfaces.IFeedbackView;

public class FeedbackPresenter implements IFeedbackPresenter{

    private IFeedbackView mFeedbackView;
    private IFeedbackModel mFeedbackModel;

    public FeedbackPresenter(IFeedbackView feedbackView){
        mFeedbackView = feedbackView;
        mFeedbackModel = new FeedbackModel(this);
    }

    @Override
    public void addFeedbackToServer(String content, String contact) {
        mFeedbackModel.addFeedback(content, contact);
    }

    @Override
    public void addFeedbackSucceed() {
        mFeedbackView.showAddFeedbackSucceed();
    }

    @Override
    public void addFeedbackFailed() {
        mFeedbackView.showAddFeedbackFailed();
    }
}
