/*
 * Sends a code check to a model built with this presenter as its argument, either for a mobile
 * number or for an email, each with a code and a type string. Both checks share one pair of
 * outcome callbacks, so the view cannot tell from them which kind of check finished. A failure
 * passes its error text on unchanged.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.CheckCodeModel;
import com.obvera.mh.logic.interfaces.ICheckCodeModel;
import com.obvera.mh.presenter.interfaces.ICheckCodePresenter;
import com.obvera.mh.ui.interfaces.ICheckCodeView;

public class CheckCodePresenter implements ICheckCodePresenter{

    private ICheckCodeView mCheckCodeView;
    private ICheckCodeModel mCheckCodeModel;

    public CheckCodePresenter(ICheckCodeView checkMobileCodeView){
        mCheckCodeView = checkMobileCodeView;
        mCheckCodeModel = new CheckCodeModel(this);
    }

    @Override
    public void checkMobileCode(String mobile, String code, String type) {
        mCheckCodeModel.checkMobileCode(mobile, code, type);
    }

    @Override
    public void checkEmailCode(String email, String code, String type) {
        mCheckCodeModel.checkEmailCode(email, code, type);
    }

    @Override
    public void checkCodeSucceed() {
        mCheckCodeView.showCheckCodeSucceed();
    }

    @Override
    public void checkCodeFailed(String error) {
        mCheckCodeView.showCheckCodeFailed(error);
    }
}
