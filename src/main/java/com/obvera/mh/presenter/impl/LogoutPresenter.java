/*
 * Asks a model to log out and tells the view whether it worked. The model is created in the
 * constructor with this presenter, and neither outcome carries data or error text.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.LogoutModel;
import com.obvera.mh.logic.interfaces.ILogoutModel;
import com.obvera.mh.presenter.interfaces.ILogoutPresenter;
import com.obvera.mh.ui.interfaces.ILogoutView;

public class LogoutPresenter implements ILogoutPresenter {

    private ILogoutView mLogoutView;
    private ILogoutModel mLogoutModel;

    public LogoutPresenter(ILogoutView logoutView){
        this.mLogoutView = logoutView;
        this.mLogoutModel = new LogoutModel(this);
    }

    @Override
    public void logoutToServer() {
        // The request carries no arguments.
        mLogoutModel.logout();
    }

    @Override
    public void logoutSucceed() {
        mLogoutView.showLogoutSucceed();
    }

    @Override
    public void logoutFailed() {
        // Failure carries no message, so the view can only show a generic failure.
        mLogoutView.showLogoutFailed();
    }
}
