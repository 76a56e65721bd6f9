/*
 * Sends feedback content together with a picture string; both callbacks carry nothing.
 */
package com.obvera.mh.presenter.interfaces;

public interface IFeedbackPresenter {
    public void addFeedbackToServer(String content, String picture);

    public void addFeedbackSucceed();

    public void addFeedbackFailed();
}
