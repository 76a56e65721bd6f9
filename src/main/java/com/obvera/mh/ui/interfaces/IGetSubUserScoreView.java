/*
 * Callbacks for sub user scores; success passes a List of ScoreUserResult.Data entries, and
 * failure passes nothing.
 */
package com.obvera.mh.ui.interfaces;

import com.obvera.mh.model.ScoreUserResult;

import java.util.List;

public interface IGetSubUserScoreView {

    void showGetSubUserScoreSucceed(List<ScoreUserResult.Data> scores);
    void showGetSubUserScoreFailed();
}
