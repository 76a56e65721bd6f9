/*
 * Declares submitting feedback content together with a contact for replies.
 */
package com.obvera.mh.logic.interfaces;

public interface IFeedbackModel
{
    void addFeedback(String content, String feedbackContact);
}
