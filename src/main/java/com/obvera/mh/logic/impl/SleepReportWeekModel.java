/*
 * Fetches seven kinds of weekly sleep-report data for one user and week range, and reports each
 * outcome to a presenter. Each public getter stores the user id and week bounds in fields shared
 * by all seven requests. It then calls a private method that sends the request on an IO thread and
 * hands the reply, on the Android main thread, to that request's own observer. The observer keeps
 * the reply in onNext and, in onCompleted, calls the presenter's succeed or failed method. On a
 * "token_expired" error it records a numeric flag and calls getToken(), and onGetTokenSucceed or
 * onGetTokenFailed then reissue or fail each recorded request by flag.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ISleepReportWeekModel;
import com.obvera.mh.model.BodyMoveResult;
import com.obvera.mh.model.SleepCycleResult;
import com.obvera.mh.model.SleepDurationResult;
import com.obvera.mh.model.SnoreCycleResult;
import com.obvera.mh.model.WeekBreathResult;
import com.obvera.mh.model.WeekHeartResult;
import com.obvera.mh.model.WeekSummaryResult;
import com.obvera.mh.presenter.interfaces.ISleepReportWeekPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SleepReportWeekModel extends BaseHttpRequestModel implements ISleepReportWeekModel {
    /**
     * Receives every succeed or failed callback, both from the observers below and from the two
     * token callbacks.
     */
    private ISleepReportWeekPresenter mSleepReportWeekPresenter;
    /**
     * The user id and week bounds are shared by all seven requests. Each public getter overwrites
     * them, and a reissue after a token refresh reads them again, so it uses whatever the latest
     * public call stored. For example, a summary request for one week followed by a heart-rate
     * request for the next week reissues the summary for the next week.
     */
    private int mUserId;
    private String mWeekStart;
    private String mWeekEnd;
    /**
     * Each result field is written only by its own observer's onNext and read in that observer's
     * onCompleted.
     */
    private WeekSummaryResult mWeekSummaryResult;
    private SleepDurationResult mSleepDurationResult;
    private SleepCycleResult mSleepCycleResult;
    private SnoreCycleResult mSnoreCycleResult;
    private WeekHeartResult mWeekHeartResult;
    private WeekBreathResult mWeekBreathResult;
    private BodyMoveResult mBodyMoveResult;

    public SleepReportWeekModel(ISleepReportWeekPresenter iSleepReportWeekPresenter) {
        mSleepReportWeekPresenter = iSleepReportWeekPresenter;
    }

    /**
     * Runs after a token refresh started by a "token_expired" reply. It reissues each request whose
     * flag was recorded, using the stored user and week. The values 38 to 44 must match the ones
     * set in the observers below.
     */
    @Override
    protected void onGetTokenSucceed() {
        // Each flag handed back by takeTokenExpiredFlags is copied into mGetTokenFlag and
        // dispatched, so several requests that expired together are all reissued in one pass. A
        // flag outside 38 to 44 matches no case and is dropped.
        for (int flag : takeTokenExpiredFlags()) {
            mGetTokenFlag = flag;
            switch (mGetTokenFlag) {
                case 38:
                    getSummary();
                    break;
                case 39:
                    getSleepDuration();
                    break;
                case 40:
                    getSleepCycle();
                    break;
                case 41:
                    getSnoreCycle();
                    break;
                case 42:
                    getHeartRate();
                    break;
                case 43:
                    getBreathRate();
                    break;
                case 44:
                    getBodyMove();
                    break;
            }
        }
    }

    /**
     * If the token refresh fails, each pending request is reported as failed with an empty
     * message. Any other flag value is ignored.
     */
    @Override
    protected void onGetTokenFailed() {
        // These failures carry the same empty message as onError and a missing result, so the
        // presenter cannot tell a failed token refresh from a network error.
        for (int flag : takeTokenExpiredFlags()) {
            mGetTokenFlag = flag;
            switch (mGetTokenFlag) {
                case 38:
                    mSleepReportWeekPresenter.getSummaryFailed("");
                    break;
                case 39:
                    mSleepReportWeekPresenter.getSleepDurationFailed("");
                    break;
                case 40:
                    mSleepReportWeekPresenter.getSleepCycleFailed("");
                    break;
                case 41:
                    mSleepReportWeekPresenter.getSnoreCycleFailed("");
                    break;
                case 42:
                    mSleepReportWeekPresenter.getHeartRateFailed("");
                    break;
                case 43:
                    mSleepReportWeekPresenter.getBreathRateFailed("");
                    break;
                case 44:
                    mSleepReportWeekPresenter.getBodyMoveFailed("");
                    break;
            }
        }
    }

    /**
     * All seven public getters follow one pattern: store the user id and week bounds in the shared
     * fields, then call the private overload of the same name, which reads them back. The fields
     * must be set first because the private overload takes no arguments, and it is also what
     * onGetTokenSucceed calls on a reissue.
     */
    @Override
    public void getSummary(int userId, String weekStart, String weekEnd) {
        mUserId = userId;
        mWeekStart = weekStart;
        mWeekEnd = weekEnd;
        getSummary();
    }

    /**
     * Sleep-duration variant; its observer records flag 39 on an expired token.
     */
    @Override
    public void getSleepDuration(int userId, String weekStart, String weekEnd) {
        mUserId = userId;
        mWeekStart = weekStart;
        mWeekEnd = weekEnd;
        getSleepDuration();
    }

    /**
     * Sleep-cycle variant; its observer records flag 40 on an expired token.
     */
    @Override
    public void getSleepCycle(int userId, String weekStart, String weekEnd) {
        mUserId = userId;
        mWeekStart = weekStart;
        mWeekEnd = weekEnd;
        getSleepCycle();
    }

    /**
     * Snore-cycle variant; its observer records flag 41 on an expired token.
     */
    @Override
    public void getSnoreCycle(int userId, String weekStart, String weekEnd) {
        mUserId = userId;
        mWeekStart = weekStart;
        mWeekEnd = weekEnd;
        getSnoreCycle();
    }

    /**
     * Heart-rate variant; its observer records flag 42 on an expired token.
     */
    @Override
    public void getHeartRate(int userId, String weekStart, String weekEnd) {
        mUserId = userId;
        mWeekStart = weekStart;
        mWeekEnd = weekEnd;
        getHeartRate();
    }

    /**
     * Breath-rate variant; its observer records flag 43 on an expired token.
     */
    @Override
    public void getBreathRate(int userId, String weekStart, String weekEnd) {
        mUserId = userId;
        mWeekStart = weekStart;
        mWeekEnd = weekEnd;
        getBreathRate();
    }

    /**
     * Body-movement variant; its observer records flag 44 on an expired token.
     */
    @Override
    public void getBodyMove(int userId, String weekStart, String weekEnd) {
        mUserId = userId;
        mWeekStart = weekStart;
        mWeekEnd = weekEnd;
        getBodyMove();
    }

    //getSummary
    private Observer mGetSummaryObserver = new Observer<WeekSummaryResult>() {
        // Runs once the reply stream ends, and each branch below ends in one presenter call or one
        // token refresh.
        @Override
        public void onCompleted() {
            // A missing result, or missing data with any error but "token_expired", counts as
            // failure with an empty message.
            if (mWeekSummaryResult == null || (mWeekSummaryResult.data == null && !"token_expired".equals(mWeekSummaryResult.error))) {
                mSleepReportWeekPresenter.getSummaryFailed("");
            } else {
                // Reached only when data is present or the error is "token_expired". A reply with
                // data and error "" goes to getSummarySucceed. A reply with null data and error
                // "token_expired" fails this test and reaches the token branch.
                if (mWeekSummaryResult.error.isEmpty()) {
                    mSleepReportWeekPresenter.getSummarySucceed(mWeekSummaryResult);
                } else {
                    if (mWeekSummaryResult.error.equals("token_expired")) {
                        // Flag 38 is stored both as the current flag and in the collected flags
                        // before the refresh starts. onGetTokenSucceed maps 38 back to getSummary,
                        // so the two numbers must stay in step.
                        mGetTokenFlag = 38;
                        mTokenExpiredFlags.add(38);
                        getToken();
                    } else {
                        // Any other non-empty server error, reached only when data is present, is
                        // passed to the presenter unchanged.
                        mSleepReportWeekPresenter.getSummaryFailed(mWeekSummaryResult.error);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Any error signalled by the request stream ends here instead of in onCompleted, so
            // mWeekSummaryResult is not consulted and the presenter gets an empty message.
            mSleepReportWeekPresenter.getSummaryFailed("");
        }

        @Override
        public void onNext(WeekSummaryResult weekSummaryResult) {
            // Only stores the reply; judging it waits for onCompleted.
            mWeekSummaryResult = weekSummaryResult;
        }
    };

    /**
     * Creates a Retrofit client and ServiceStore proxy on every call and reads the token from
     * MGlobal at that moment. A reissue after a token refresh therefore sends whatever token
     * MGlobal holds by then. The request runs on the IO scheduler and its callbacks run on the
     * Android main thread, where the presenter is called.
     */
    private void getSummary() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        // Arguments go in this order: user agent, session, token, user id as a decimal string
        // (1024 becomes "1024"), week start, week end. The week strings are passed as given.
        serviceStore.getWeekSummary(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                String.valueOf(mUserId), mWeekStart, mWeekEnd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetSummaryObserver);
    }

    //getSleepDuration
    private Observer mGetSleepDurationObserver = new Observer<SleepDurationResult>() {
        // Same flow as the summary, with token retry flag 39.
        @Override
        public void onCompleted() {
            if (mSleepDurationResult == null || (mSleepDurationResult.data == null && !"token_expired".equals(mSleepDurationResult.error))) {
                mSleepReportWeekPresenter.getSleepDurationFailed("");
            } else {
                if (mSleepDurationResult.error.isEmpty()) {
                    mSleepReportWeekPresenter.getSleepDurationSucceed(mSleepDurationResult);
                } else {
                    if (mSleepDurationResult.error.equals("token_expired")) {
                        mGetTokenFlag = 39;
                        mTokenExpiredFlags.add(39);
                        getToken();
                    } else {
                        mSleepReportWeekPresenter.getSleepDurationFailed(mSleepDurationResult.error);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mSleepReportWeekPresenter.getSleepDurationFailed("");
        }

        @Override
        public void onNext(SleepDurationResult sleepDurationResult) {
            mSleepDurationResult = sleepDurationResult;
        }
    };

    /**
     * Same request shape as getSummary, sent to the week sleep-duration endpoint.
     */
    private void getSleepDuration() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.getWeekSleepDuration(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                String.valueOf(mUserId), mWeekStart, mWeekEnd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetSleepDurationObserver);
    }

    //getSleepCycle
    private Observer mGetSleepCycleObserver = new Observer<SleepCycleResult>() {
        // Same decision chain as the summary observer; an expired token records flag 40, which
        // onGetTokenSucceed maps to getSleepCycle.
        @Override
        public void onCompleted() {
            if (mSleepCycleResult == null || (mSleepCycleResult.data == null && !"token_expired".equals(mSleepCycleResult.error))) {
                mSleepReportWeekPresenter.getSleepCycleFailed("");
            } else {
                if (mSleepCycleResult.error.isEmpty()) {
                    mSleepReportWeekPresenter.getSleepCycleSucceed(mSleepCycleResult);
                } else {
                    if (mSleepCycleResult.error.equals("token_expired")) {
                        mGetTokenFlag = 40;
                        mTokenExpiredFlags.add(40);
                        getToken();
                    } else {
                        mSleepReportWeekPresenter.getSleepCycleFailed(mSleepCycleResult.error);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mSleepReportWeekPresenter.getSleepCycleFailed("");
        }

        @Override
        public void onNext(SleepCycleResult sleepCycleResult) {
            mSleepCycleResult = sleepCycleResult;
        }
    };

    /**
     * Same request shape as getSummary, sent to the week sleep-cycle endpoint.
     */
    private void getSleepCycle() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.getWeekSleepCycle(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                String.valueOf(mUserId), mWeekStart, mWeekEnd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetSleepCycleObserver);
    }

    //getSnoreCycle
    private Observer mGetSnoreCycleObserver = new Observer<SnoreCycleResult>() {
        // Same decision chain as the summary observer; an expired token records flag 41, which
        // onGetTokenSucceed maps to getSnoreCycle.
        @Override
        public void onCompleted() {
            if (mSnoreCycleResult == null || (mSnoreCycleResult.data == null && !"token_expired".equals(mSnoreCycleResult.error))) {
                mSleepReportWeekPresenter.getSnoreCycleFailed("");
            } else {
                if (mSnoreCycleResult.error.isEmpty()) {
                    mSleepReportWeekPresenter.getSnoreCycleSucceed(mSnoreCycleResult);
                } else {
                    if (mSnoreCycleResult.error.equals("token_expired")) {
                        mGetTokenFlag = 41;
                        mTokenExpiredFlags.add(41);
                        getToken();
                    } else {
                        mSleepReportWeekPresenter.getSnoreCycleFailed(mSnoreCycleResult.error);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mSleepReportWeekPresenter.getSnoreCycleFailed("");
        }

        @Override
        public void onNext(SnoreCycleResult snoreCycleResult) {
            mSnoreCycleResult = snoreCycleResult;
        }
    };

    /**
     * Same request shape as getSummary, sent to the week snore-cycle endpoint.
     */
    private void getSnoreCycle() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.getWeekSnoreCycle(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                String.valueOf(mUserId), mWeekStart, mWeekEnd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetSnoreCycleObserver);
    }

    //getHeartRate
    private Observer mGetHeartRateObserver = new Observer<WeekHeartResult>() {
        // Same decision chain as the summary observer; an expired token records flag 42, which
        // onGetTokenSucceed maps to getHeartRate.
        @Override
        public void onCompleted() {
            if (mWeekHeartResult == null || (mWeekHeartResult.data == null && !"token_expired".equals(mWeekHeartResult.error))) {
                mSleepReportWeekPresenter.getHeartRateFailed("");
            } else {
                if (mWeekHeartResult.error.isEmpty()) {
                    mSleepReportWeekPresenter.getHeartRateSucceed(mWeekHeartResult);
                } else {
                    if (mWeekHeartResult.error.equals("token_expired")) {
                        mGetTokenFlag = 42;
                        mTokenExpiredFlags.add(42);
                        getToken();
                    } else {
                        mSleepReportWeekPresenter.getHeartRateFailed(mWeekHeartResult.error);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mSleepReportWeekPresenter.getHeartRateFailed("");
        }

        @Override
        public void onNext(WeekHeartResult weekHeartResult) {
            mWeekHeartResult = weekHeartResult;
        }
    };

    /**
     * Same request shape as getSummary, sent to the week heart-rate endpoint.
     */
    private void getHeartRate() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.getWeekHeartRate(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                String.valueOf(mUserId), mWeekStart, mWeekEnd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetHeartRateObserver);
    }

    //getBreathRate
    private Observer mGetBreathRateObserver = new Observer<WeekBreathResult>() {
        // Same decision chain as the summary observer; an expired token records flag 43, which
        // onGetTokenSucceed maps to getBreathRate.
        @Override
        public void onCompleted() {
            if (mWeekBreathResult == null || (mWeekBreathResult.data == null && !"token_expired".equals(mWeekBreathResult.error))) {
                mSleepReportWeekPresenter.getBreathRateFailed("");
            } else {
                if (mWeekBreathResult.error.isEmpty()) {
                    mSleepReportWeekPresenter.getBreathRateSucceed(mWeekBreathResult);
                } else {
                    if (mWeekBreathResult.error.equals("token_expired")) {
                        mGetTokenFlag = 43;
                        mTokenExpiredFlags.add(43);
                        getToken();
                    } else {
                        mSleepReportWeekPresenter.getBreathRateFailed(mWeekBreathResult.error);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mSleepReportWeekPresenter.getBreathRateFailed("");
        }

        @Override
        public void onNext(WeekBreathResult weekBreathResult) {
            mWeekBreathResult = weekBreathResult;
        }
    };

    /**
     * Same request shape as getSummary, sent to the week breath-rate endpoint.
     */
    private void getBreathRate() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.getWeekBreathRate(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                String.valueOf(mUserId), mWeekStart, mWeekEnd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetBreathRateObserver);
    }

    //getBodyMove
    private Observer mGetBodyMoveObserver = new Observer<BodyMoveResult>() {
        // Same decision chain as the summary observer; an expired token records flag 44, which
        // onGetTokenSucceed maps to getBodyMove.
        @Override
        public void onCompleted() {
            if (mBodyMoveResult == null || (mBodyMoveResult.data == null && !"token_expired".equals(mBodyMoveResult.error))) {
                mSleepReportWeekPresenter.getBodyMoveFailed("");
            } else {
                if (mBodyMoveResult.error.isEmpty()) {
                    mSleepReportWeekPresenter.getBodyMoveSucceed(mBodyMoveResult);
                } else {
                    if (mBodyMoveResult.error.equals("token_expired")) {
                        mGetTokenFlag = 44;
                        mTokenExpiredFlags.add(44);
                        getToken();
                    } else {
                        mSleepReportWeekPresenter.getBodyMoveFailed(mBodyMoveResult.error);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mSleepReportWeekPresenter.getBodyMoveFailed("");
        }

        @Override
        public void onNext(BodyMoveResult bodyMoveResult) {
            mBodyMoveResult = bodyMoveResult;
        }
    };

    /**
     * Last of the seven request methods; its reply is judged by mGetBodyMoveObserver.
     */
    private void getBodyMove() {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create(ServiceStore.class);
        serviceStore.getWeekBodyMove(MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(),
                String.valueOf(mUserId), mWeekStart, mWeekEnd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetBodyMoveObserver);
    }
}
