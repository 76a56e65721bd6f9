/*
 * Fetches seven monthly sleep-report data sets for a user over HTTP and hands each outcome to the
 * presenter. A public getter stores the user id and month in shared fields, then a private method
 * of the same name sends the request on an I/O thread and delivers the reply to a matching
 * observer on the main thread. Each observer keeps the reply from onNext and, in onCompleted,
 * reports success or failure, or on token_expired records a flag number and calls getToken().
 * onGetTokenSucceed and onGetTokenFailed then map each recorded flag back to its request, either
 * re-sending it or reporting it failed.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ISleepReportMonthModel;
import com.obvera.mh.model.BodyMoveResult;
import com.obvera.mh.model.MonthBreathResult;
import com.obvera.mh.model.MonthHeartResult;
import com.obvera.mh.model.MonthSummaryResult;
import com.obvera.mh.model.SleepCycleResult;
import com.obvera.mh.model.SleepDurationResult;
import com.obvera.mh.model.SnoreCycleResult;
import com.obvera.mh.presenter.interfaces.ISleepReportMonthPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SleepReportMonthModel extends BaseHttpRequestModel implements ISleepReportMonthModel {

    /**
     * Holds the user id from the most recent public getter call, whichever of the seven it was. It
     * is sent as a string, and retries after a token refresh reuse it.
     */
    private int mUserId;

    /**
     * Holds the month string from the most recent public getter call. It is passed to the service
     * unchanged, with no format check here, and retries reuse it.
     */
    private String mMonth;

    /**
     * Written by the summary observer's onNext and read in its onCompleted. The value stays set
     * after the request ends, and the other six result fields work the same way for their own
     * observers.
     */
    private MonthSummaryResult mMonthSummaryResult;

    private SleepDurationResult mSleepDurationResult;

    private SleepCycleResult mSleepCycleResult;

    private SnoreCycleResult mSnoreCycleResult;

    private MonthHeartResult mMonthHeartResult;

    private MonthBreathResult mMonthBreathResult;

    private BodyMoveResult mBodyMoveResult;

    /**
     * Receives every success and failure callback from the seven observers and from the
     * token-refresh handlers.
     */
    private ISleepReportMonthPresenter mSleepReportMonthPresenter;

    /**
     * The presenter is the only dependency passed in, and no request starts until a public getter
     * is called.
     */
    public SleepReportMonthModel(ISleepReportMonthPresenter presenter) {
        mSleepReportMonthPresenter = presenter;
    }

    // Retries each request whose token had expired, chosen by the recorded flags
    @Override
    protected void onGetTokenSucceed() {
        // Setting mGetTokenFlag to each recorded flag keeps it in step with the request being
        // handled. A re-sent request that expires again sets the flag and records it anew from its
        // observer.
        for (int flag : takeTokenExpiredFlags()) {
            mGetTokenFlag = flag;
            switch (mGetTokenFlag) {
                case 45:
                    getSummary();
                    break;
                case 46:
                    getSleepDuration();
                    break;
                case 47:
                    getSleepCycle();
                    break;
                case 48:
                    getSnoreCycle();
                    break;
                case 49:
                    getHeartRate();
                    break;
                case 50:
                    getBreathRate();
                    break;
                case 51:
                    getBodyMove();
                    break;
                // Flags outside 45 to 51 match no request, so they are dropped without a retry.
                default:
                    break;
            }
        }
    }

    /**
     * Reports each pending request as failed with an empty reason when the token refresh fails.
     * There is no retry. The flag numbers must match the ones set in the observers.
     */
    @Override
    protected void onGetTokenFailed() {
        // The empty reason is the same one onError passes, so the presenter sees a failed token
        // refresh exactly like a transport error.
        for (int flag : takeTokenExpiredFlags()) {
            mGetTokenFlag = flag;
            switch (mGetTokenFlag) {
                case 45:
                    mSleepReportMonthPresenter.getSummaryFailed("");
                    break;
                case 46:
                    mSleepReportMonthPresenter.getSleepDurationFailed("");
                    break;
                case 47:
                    mSleepReportMonthPresenter.getSleepCycleFailed("");
                    break;
                case 48:
                    mSleepReportMonthPresenter.getSnoreCycleFailed("");
                    break;
                case 49:
                    mSleepReportMonthPresenter.getHeartRateFailed("");
                    break;
                case 50:
                    mSleepReportMonthPresenter.getBreathRateFailed("");
                    break;
                case 51:
                    mSleepReportMonthPresenter.getBodyMoveFailed("");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each of the seven public getters stores its arguments in the shared fields before sending,
     * because the private senders take no parameters and a later retry must find the same values.
     * Calling two getters with different months overwrites the first month.
     */
    @Override
    public void getSummary(int userId, String month) {
        mUserId = userId;
        mMonth = month;
        getSummary();
    }

    @Override
    public void getSleepDuration(int userId, String month) {
        mUserId = userId;
        mMonth = month;
        getSleepDuration();
    }

    @Override
    public void getSleepCycle(int userId, String month) {
        mUserId = userId;
        mMonth = month;
        getSleepCycle();
    }

    @Override
    public void getSnoreCycle(int userId, String month) {
        mUserId = userId;
        mMonth = month;
        getSnoreCycle();
    }

    @Override
    public void getHeartRate(int userId, String month) {
        mUserId = userId;
        mMonth = month;
        getHeartRate();
    }

    @Override
    public void getBreathRate(int userId, String month) {
        mUserId = userId;
        mMonth = month;
        getBreathRate();
    }

    @Override
    public void getBodyMove(int userId, String month) {
        mUserId = userId;
        mMonth = month;
        getBodyMove();
    }

    private void getSummary() {
        // A new service proxy is built on every call. User agent, session and token are read at
        // call time, so a request re-sent from onGetTokenSucceed carries whatever token MGlobal
        // holds at that moment.
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.getMonthSummary(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                mMonth,
                String.valueOf(mUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetSummaryObserver);
    }

    private void getSleepDuration() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Same request shape as the summary one: same headers and arguments, but a different
        // endpoint and observer.
        serviceStore.getMonthSleepDuration(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                mMonth,
                String.valueOf(mUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetSleepDurationObserver);
    }

    private void getSleepCycle() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.getMonthSleepCycle(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                mMonth,
                String.valueOf(mUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetSleepCycleObserver);
    }

    private void getSnoreCycle() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Snore data is requested the same way, and its replies go to mGetSnoreCycleObserver,
        // which uses flag 48.
        serviceStore.getMonthSnoreCycle(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                mMonth,
                String.valueOf(mUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetSnoreCycleObserver);
    }

    private void getHeartRate() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.getMonthHeartRate(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                mMonth,
                String.valueOf(mUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetHeartRateObserver);
    }

    private void getBreathRate() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.getMonthBreathRate(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                mMonth,
                String.valueOf(mUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetBreathRateObserver);
    }

    private void getBodyMove() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Body-move data is requested the same way, and its replies go to mGetBodyMoveObserver,
        // which uses flag 51.
        serviceStore.getMonthBodyMove(
                MUtil.getUserAgent(),
                MUtil.getSession(),
                MGlobal.instance().getToken(),
                mMonth,
                String.valueOf(mUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetBodyMoveObserver);
    }

    /**
     * All seven observers share the same order of checks: missing result, or missing data unless
     * token_expired, then an empty error, then token_expired, then any other error. Only the flag
     * number and the presenter methods differ.
     */
    private Observer mGetSummaryObserver = new Observer<MonthSummaryResult>() {
        @Override
        public void onCompleted() {
            // Missing data is a failure unless the error is token_expired, so a token_expired
            // reply that carries no data still reaches the token refresh below.
            if (mMonthSummaryResult == null || (mMonthSummaryResult.data == null && !"token_expired".equals(mMonthSummaryResult.error))) {
                mSleepReportMonthPresenter.getSummaryFailed("");
                return;
            }
            // Past the first check, data is non-null unless the error is token_expired. So an
            // empty error here always means data is present. For example, data set and error ""
            // gives success, while data null and error "" was already failed above.
            if (mMonthSummaryResult.error.isEmpty()) {
                mSleepReportMonthPresenter.getSummarySucceed(mMonthSummaryResult);
            } else {
                if (mMonthSummaryResult.error.equals("token_expired")) {
                    // The flag is set before getToken() because onGetTokenSucceed and
                    // onGetTokenFailed use it to pick the request to retry or fail. Here 45 must
                    // match case 45 in both switches. The flag is also recorded in
                    // mTokenExpiredFlags, so every expired request is retried or failed.
                    mGetTokenFlag = 45;
                    mTokenExpiredFlags.add(45);
                    getToken();
                } else {
                    // Any other non-empty error string from the server reaches the presenter
                    // verbatim, for example "no_data" would be passed as is.
                    mSleepReportMonthPresenter.getSummaryFailed(mMonthSummaryResult.error);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Transport or parsing failures end here with an empty reason. Under RxJava's
            // contract, onCompleted is not called after onError, so each request produces one
            // terminal presenter callback.
            mSleepReportMonthPresenter.getSummaryFailed("");
        }

        @Override
        public void onNext(MonthSummaryResult summaryResult) {
            // The reply is only stored here. All decisions wait for onCompleted, which reads this
            // field.
            mMonthSummaryResult = summaryResult;
        }
    };


    /**
     * Follows the summary observer's flow with flag 46 and the sleep-duration presenter callbacks.
     */
    private Observer mGetSleepDurationObserver = new Observer<SleepDurationResult>() {
        @Override
        public void onCompleted() {
            if (mSleepDurationResult == null || (mSleepDurationResult.data == null && !"token_expired".equals(mSleepDurationResult.error))) {
                mSleepReportMonthPresenter.getSleepDurationFailed("");
                return;
            }
            if (mSleepDurationResult.error.isEmpty()) {
                mSleepReportMonthPresenter.getSleepDurationSucceed(mSleepDurationResult);
            } else {
                if (mSleepDurationResult.error.equals("token_expired")) {
                    // 46 must match case 46 in both token switches. Otherwise the expired request
                    // is neither re-sent nor reported.
                    mGetTokenFlag = 46;
                    mTokenExpiredFlags.add(46);
                    getToken();
                } else {
                    mSleepReportMonthPresenter.getSleepDurationFailed(mSleepDurationResult.error);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mSleepReportMonthPresenter.getSleepDurationFailed("");
        }

        @Override
        public void onNext(SleepDurationResult durationResult) {
            mSleepDurationResult = durationResult;
        }
    };

    /**
     * Follows the summary observer's flow with flag 47 and the sleep-cycle presenter callbacks.
     */
    private Observer mGetSleepCycleObserver = new Observer<SleepCycleResult>() {
        @Override
        public void onCompleted() {
            if (mSleepCycleResult == null || (mSleepCycleResult.data == null && !"token_expired".equals(mSleepCycleResult.error))) {
                mSleepReportMonthPresenter.getSleepCycleFailed("");
                return;
            }
            if (mSleepCycleResult.error.isEmpty()) {
                mSleepReportMonthPresenter.getSleepCycleSucceed(mSleepCycleResult);
            } else {
                if (mSleepCycleResult.error.equals("token_expired")) {
                    // 47 pairs with case 47, which re-sends getSleepCycle() on refresh or reports
                    // getSleepCycleFailed on refresh failure.
                    mGetTokenFlag = 47;
                    mTokenExpiredFlags.add(47);
                    getToken();
                } else {
                    mSleepReportMonthPresenter.getSleepCycleFailed(mSleepCycleResult.error);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mSleepReportMonthPresenter.getSleepCycleFailed("");
        }

        @Override
        public void onNext(SleepCycleResult summaryResult) {
            mSleepCycleResult = summaryResult;
        }
    };

    /**
     * Follows the summary observer's flow with flag 48 and the snore-cycle presenter callbacks.
     */
    private Observer mGetSnoreCycleObserver = new Observer<SnoreCycleResult>() {
        @Override
        public void onCompleted() {
            if (mSnoreCycleResult == null || (mSnoreCycleResult.data == null && !"token_expired".equals(mSnoreCycleResult.error))) {
                mSleepReportMonthPresenter.getSnoreCycleFailed("");
                return;
            }
            if (mSnoreCycleResult.error.isEmpty()) {
                mSleepReportMonthPresenter.getSnoreCycleSucceed(mSnoreCycleResult);
            } else {
                if (mSnoreCycleResult.error.equals("token_expired")) {
                    // 48 pairs with case 48 in both switches, which re-sends getSnoreCycle() or
                    // reports it failed.
                    mGetTokenFlag = 48;
                    mTokenExpiredFlags.add(48);
                    getToken();
                } else {
                    mSleepReportMonthPresenter.getSnoreCycleFailed(mSnoreCycleResult.error);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mSleepReportMonthPresenter.getSnoreCycleFailed("");
        }

        @Override
        public void onNext(SnoreCycleResult summaryResult) {
            mSnoreCycleResult = summaryResult;
        }
    };
    
    /**
     * Follows the summary observer's flow with flag 49 and the heart-rate presenter callbacks.
     */
    private Observer mGetHeartRateObserver = new Observer<MonthHeartResult>() {
        @Override
        public void onCompleted() {
            if (mMonthHeartResult == null || (mMonthHeartResult.data == null && !"token_expired".equals(mMonthHeartResult.error))) {
                mSleepReportMonthPresenter.getHeartRateFailed("");
                return;
            }
            if (mMonthHeartResult.error.isEmpty()) {
                mSleepReportMonthPresenter.getHeartRateSucceed(mMonthHeartResult);
            } else {
                if (mMonthHeartResult.error.equals("token_expired")) {
                    // 49 pairs with case 49, which re-sends getHeartRate() or reports
                    // getHeartRateFailed with an empty reason.
                    mGetTokenFlag = 49;
                    mTokenExpiredFlags.add(49);
                    getToken();
                } else {
                    mSleepReportMonthPresenter.getHeartRateFailed(mMonthHeartResult.error);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mSleepReportMonthPresenter.getHeartRateFailed("");
        }

        @Override
        public void onNext(MonthHeartResult summaryResult) {
            mMonthHeartResult = summaryResult;
        }
    };

    /**
     * Follows the summary observer's flow with flag 50 and the breath-rate presenter callbacks.
     */
    private Observer mGetBreathRateObserver = new Observer<MonthBreathResult>() {
        @Override
        public void onCompleted() {
            if (mMonthBreathResult == null || (mMonthBreathResult.data == null && !"token_expired".equals(mMonthBreathResult.error))) {
                mSleepReportMonthPresenter.getBreathRateFailed("");
                return;
            }
            if (mMonthBreathResult.error.isEmpty()) {
                mSleepReportMonthPresenter.getBreathRateSucceed(mMonthBreathResult);
            } else {
                if (mMonthBreathResult.error.equals("token_expired")) {
                    // 50 pairs with case 50, which re-sends getBreathRate() or reports
                    // getBreathRateFailed with an empty reason.
                    mGetTokenFlag = 50;
                    mTokenExpiredFlags.add(50);
                    getToken();
                } else {
                    mSleepReportMonthPresenter.getBreathRateFailed(mMonthBreathResult.error);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mSleepReportMonthPresenter.getBreathRateFailed("");
        }

        @Override
        public void onNext(MonthBreathResult summaryResult) {
            mMonthBreathResult = summaryResult;
        }
    };

    /**
     * Follows the summary observer's flow with flag 51 and the body-move presenter callbacks. It
     * is the last of the seven.
     */
    private Observer mGetBodyMoveObserver = new Observer<BodyMoveResult>() {
        @Override
        public void onCompleted() {
            if (mBodyMoveResult == null || (mBodyMoveResult.data == null && !"token_expired".equals(mBodyMoveResult.error))) {
                mSleepReportMonthPresenter.getBodyMoveFailed("");
                return;
            }
            if (mBodyMoveResult.error.isEmpty()) {
                mSleepReportMonthPresenter.getBodyMoveSucceed(mBodyMoveResult);
            } else {
                if (mBodyMoveResult.error.equals("token_expired")) {
                    // 51 is the highest flag the switches handle. A new request type would need
                    // its own number here and a matching case in both switches.
                    mGetTokenFlag = 51;
                    mTokenExpiredFlags.add(51);
                    getToken();
                } else {
                    mSleepReportMonthPresenter.getBodyMoveFailed(mBodyMoveResult.error);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // As in the other observers, a transport error gives an empty reason, so the presenter
            // cannot tell it from a failed token refresh.
            mSleepReportMonthPresenter.getBodyMoveFailed("");
        }

        @Override
        public void onNext(BodyMoveResult moveResult) {
            // Stored for onCompleted, which treats a reply that never arrived as a failure.
            mBodyMoveResult = moveResult;
        }
    };
}
