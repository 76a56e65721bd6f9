/*
 * Callbacks for the outcome of adding feedback, with no payload on either path.
 */
package com.obvera.mh.ui.interfaces;

public interface IFeedbackView {


    void showAddFeedbackSucceed();

    void showAddFeedbackFailed();
}
