/*
 * Requests scores for a date and a user id. Success delivers a List of ScoreUserResult.Data rather
 * than the wrapper, and the final modifiers on the parameters do not bind implementations.
 */
package com.obvera.mh.presenter.interfaces;

import com.obvera.mh.model.ScoreUserResult;

import java.util.List;

public interface IGetSubUserScorePresenter {
    public void getSubUserScoreToServer(final String date, final String userId);

    public void getSubUserScoreSucceed(List<ScoreUserResult.Data> dataList);

    public void getSubUserScoreFailed();
}
