/*
 * Requests sub-user scores for a date and type through a model and delivers the resulting list to
 * the view. The constructor stores the view and creates the model with this presenter. The succeed
 * and failed methods forward outcomes without change.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.GetSubUserScoreModel;
import com.obvera.mh.logic.interfaces.IGetSubUserScoreModel;
import com.obvera.mh.model.ScoreUserResult;
import com.obvera.mh.presenter.interfaces.IGetSubUserScorePresenter;
import com.obvera.mh.ui.interfaces.IGetSubUserScoreView;

import java.util.List;

public class GetSubUserScorePresenter implements IGetSubUserScorePresenter {


    private IGetSubUserScoreView mGetSubUserScoreView;
    private IGetSubUserScoreModel mGetSubUserScoreModel;

    public GetSubUserScorePresenter(IGetSubUserScoreView getSubUserScoreView){
        this.mGetSubUserScoreView = getSubUserScoreView;
        this.mGetSubUserScoreModel = new GetSubUserScoreModel(this);
    }

    @Override
    public void getSubUserScoreToServer(String date, String type) {
        // date and type are strings passed through in the same order; their format is not checked
        // here.
        mGetSubUserScoreModel.getSubUserScore(date,type);
    }

    @Override
    public void getSubUserScoreSucceed(List<ScoreUserResult.Data> subUserList) {
        // The same List reference is forwarded; the presenter neither copies nor filters it, and
        // an empty list reaches the view as a success.
        mGetSubUserScoreView.showGetSubUserScoreSucceed(subUserList);
    }

    @Override
    public void getSubUserScoreFailed() {
        mGetSubUserScoreView.showGetSubUserScoreFailed();
    }
}
