/*
 * Fetches the parts of one day's sleep report for a user from the server and passes each result or
 * failure to the presenter. Each public getter stores the user id and day in shared fields (the
 * text request also stores a language), then calls a same-named private sender that builds the
 * request from those fields and the current session headers. The request runs on the io scheduler,
 * and its dedicated observer reacts on the Android main thread. When a reply carries
 * "token_expired", the observer records a numeric code for its request and calls getToken(). The
 * onGetTokenSucceed and onGetTokenFailed overrides then resend, or report as failed, every
 * recorded request.
 */
package com.obvera.mh.logic.impl;

import com.obvera.mh.http.ServiceStore;
import com.obvera.mh.logic.interfaces.ISleepReportDayModel;
import com.obvera.mh.model.BodySignBreathResult;
import com.obvera.mh.model.BodySignHeartResult;
import com.obvera.mh.model.BodySignMoveResult;
import com.obvera.mh.model.ChunyuTextResult;
import com.obvera.mh.model.DaySleepCycleResult;
import com.obvera.mh.model.DaySnoreCycleResult;
import com.obvera.mh.model.DaySummaryResult;
import com.obvera.mh.model.RadarResult;
import com.obvera.mh.presenter.interfaces.ISleepReportDayPresenter;
import com.obvera.mh.util.AppClient;
import com.obvera.mh.util.MGlobal;
import com.obvera.mh.util.MUtil;

import retrofit2.Retrofit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One instance serves one presenter. All eight request types share the id, day and language
 * fields, so whichever public call ran last decides what a later retry sends.
 */
public class SleepReportDayModel extends BaseHttpRequestModel implements ISleepReportDayModel
{
    private boolean isEvictReportCache = true;
    private boolean isEvictChunyuTextCache = true;

    /**
     * Receives every success and failure callback. It must be non-null, because the observers call
     * it without a check.
     */
    private ISleepReportDayPresenter mSleepReportDayPresenter;

    /**
     * Read by the private senders when a request is built, not when the public getter is called. A
     * retry after a token refresh therefore uses whatever these fields hold at that moment.
     */
    private String mDay;
    private int mSubUserId;
    /**
     * Sent only with the text request and set only by its public getter. A retry of that request
     * reuses the language from the last getChunyuText call.
     */
    private String mLanguage;

    /**
     * Holds the last response for each request type. onNext writes it and onCompleted reads it,
     * and each observer uses only its own field.
     */
    private ChunyuTextResult mChunyuTextResult;
    private DaySummaryResult mDaySummaryResult;
    private RadarResult mRadarResult;
    private DaySleepCycleResult mDaySleepCycleResult;
    private BodySignHeartResult mBodySignHeartResult;
    private BodySignBreathResult mBodySignBreathResult;
    private BodySignMoveResult mBodySignMoveResult;
    private DaySnoreCycleResult mDaySnoreCycleResult;

    /**
     * The presenter is fixed for the lifetime of this model, and every observer reports to it.
     */
    public SleepReportDayModel( ISleepReportDayPresenter sleepReportDayPresenter )
    {
        mSleepReportDayPresenter = sleepReportDayPresenter;
    }

    /**
     * Stores its arguments before sending, because the private sender and any later retry read
     * them from the fields rather than from parameters.
     */
    @Override
    public void getChunyuText( int userId, String day, String language )
    {
        mSubUserId = userId;
        mDay = day;
        mLanguage = language;

        getChunyuText();
    }

    /**
     * Same pattern as the text getter but without the language. Overwriting mSubUserId and mDay
     * here also changes what any retry still waiting on a token refresh will send.
     */
    @Override
    public void getSummary( int userId, String day )
    {
        mSubUserId = userId;
        mDay = day;
        getSummary();
    }

    @Override
    public void getRadarMap( int userId, String day )
    {
        mSubUserId = userId;
        mDay = day;
        getRadarMap();
    }

    @Override
    public void getSleepCycle( int userId, String day )
    {
        mSubUserId = userId;
        mDay = day;
        getSleepCycle();
    }

    @Override
    public void getBodySignHeart( int userId, String day )
    {
        mSubUserId = userId;
        mDay = day;
        getBodySignHeart();
    }

    @Override
    public void getBodySignBreath( int userId, String day )
    {
        mSubUserId = userId;
        mDay = day;
        getBodySignBreath();
    }

    @Override
    public void getBodySignMove( int userId, String day )
    {
        mSubUserId = userId;
        mDay = day;
        getBodySignMove();
    }

    @Override
    public void getSnoreCycle( int userId, String day )
    {
        mSubUserId = userId;
        mDay = day;
        getSnoreCycle();
    }

    // The recorded flags tell which requests to retry (or report as failed) after the refresh
    @Override
    protected void onGetTokenSucceed()
    {
        // Each code from 30 to 37 stands for one request and is set and recorded in that
        // request's token_expired branch just before getToken(). The same code must appear in both
        // token switches and in its observer, and a new request type needs a new code in all three
        // places. Codes outside this set are ignored.
        for ( int flag : takeTokenExpiredFlags() )
        {
            // Set before the switch so that mGetTokenFlag names the request being resent. If the
            // resent request expires again, its observer sets the code and records it once more.
            mGetTokenFlag = flag;
            switch ( mGetTokenFlag )
            {
                // Each case calls the private sender directly, so the public getter's parameters
                // are not needed again; the stored fields supply them.
                case 30 :
                    getChunyuText();
                    break;
                case 31 :
                    getSummary();
                    break;
                case 32 :
                    getRadarMap();
                    break;
                case 33 :
                    getSleepCycle();
                    break;
                case 34 :
                    getBodySignHeart();
                    break;
                case 35 :
                    getBodySignBreath();
                    break;
                case 36 :
                    getBodySignMove();
                    break;
                case 37 :
                    getSnoreCycle();
                    break;
                default :
                    break;
            }
        }
    }

    @Override
    protected void onGetTokenFailed()
    {
        // Reports each request whose token refresh failed. No server error text exists at this
        // point, so an empty message is sent. The text request's failure callback takes no message
        // at all.
        for ( int flag : takeTokenExpiredFlags() )
        {
            // Kept equal to the code being reported, matching the retry loop above.
            mGetTokenFlag = flag;
            switch ( mGetTokenFlag )
            {
                case 30 :
                    mSleepReportDayPresenter.getChunyuTextFailed();
                    break;
                case 31 :
                    mSleepReportDayPresenter.getDaySummaryFailed( "" );
                    break;
                case 32 :
                    mSleepReportDayPresenter.getRadarMapFailed( "" );
                    break;
                case 33 :
                    mSleepReportDayPresenter.getSleepCycleFailed( "" );
                    break;
                case 34 :
                    mSleepReportDayPresenter.getBodySignHeartFailed( "" );
                    break;
                case 35 :
                    mSleepReportDayPresenter.getBodySignBreathFailed( "" );
                    break;
                case 36 :
                    mSleepReportDayPresenter.getBodySignMoveFailed( "" );
                    break;
                case 37 :
                    mSleepReportDayPresenter.getSnoreCycleFailed( "" );
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * Creates the service proxy from AppClient.retrofit() on every call. The user id goes out as
     * its decimal string, so 42 is sent as "42".
     */
    private void getChunyuText()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create( ServiceStore.class );

        // User agent, session and token are read when the request is built. A retry after a token
        // refresh therefore sends whatever token MGlobal holds at that point. The network work
        // runs on the io scheduler, and observer callbacks arrive on the Android main thread.
        serviceStore.getChunyuText( MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDay,
                String.valueOf( mSubUserId ), mLanguage )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( mGetChunyuTextObserver );
    }

    /**
     * Same request shape as the text sender but without the language, using the service's
     * getDailySummary call. Its result goes to mGetSummaryObserver.
     */
    private void getSummary()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create( ServiceStore.class );

        serviceStore.getDailySummary( MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDay,
                String.valueOf( mSubUserId ) )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( mGetSummaryObserver );
    }

    /**
     * Sends day and user id only. Its result goes to mGetRadarMapObserver.
     */
    private void getRadarMap()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create( ServiceStore.class );

        serviceStore.getRadarMap( MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDay,
                String.valueOf( mSubUserId ) )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( mGetRadarMapObserver );
    }

    /**
     * Uses the service's getDaySleepCycle call. Its result goes to mGetSleepCycleObserver.
     */
    private void getSleepCycle()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create( ServiceStore.class );

        serviceStore.getDaySleepCycle( MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDay,
                String.valueOf( mSubUserId ) )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( mGetSleepCycleObserver );
    }

    /**
     * Builds the snore request the same way as the others. Its result goes to
     * mGetSnoreCycleObserver.
     */
    private void getSnoreCycle()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create( ServiceStore.class );

        serviceStore.getSnoreCycle( MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDay,
                String.valueOf( mSubUserId ) )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( mGetSnoreCycleObserver );
    }

    /**
     * Heart request, with its result delivered to mGetBodySignHeartObserver.
     */
    private void getBodySignHeart()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create( ServiceStore.class );

        serviceStore.getBodySignHeart( MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDay,
                String.valueOf( mSubUserId ) )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( mGetBodySignHeartObserver );
    }

    private void getBodySignBreath()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create( ServiceStore.class );

        // The token call is split across two lines here but is read at the same point as in the
        // other senders.
        serviceStore.getBodySignBreath( MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance()
                .getToken(), mDay, String.valueOf( mSubUserId ) )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( mGetBodySignBreathObserver );
    }

    /**
     * Movement request, with its result delivered to mGetBodySignMoveObserver.
     */
    private void getBodySignMove()
    {
        Retrofit retrofit = AppClient.retrofit();
        ServiceStore serviceStore = retrofit.create( ServiceStore.class );

        serviceStore.getBodySignMove( MUtil.getUserAgent(), MUtil.getSession(), MGlobal.instance().getToken(), mDay,
                String.valueOf( mSubUserId ) )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( mGetBodySignMoveObserver );
    }


    /**
     * Each observer stores the response in onNext and decides only in onCompleted, after the
     * stream has ended. A null response, or null data with any error but "token_expired", counts
     * as failure. Otherwise an empty error string means success, "token_expired" starts a token
     * refresh and a retry, and any other error goes to the presenter. error must be non-null
     * whenever data is non-null, or isEmpty() throws.
     */
    private Observer< ChunyuTextResult > mGetChunyuTextObserver = new Observer< ChunyuTextResult >()
    {
        // Example: data present with error "" reports success. Data null with error
        // "token_expired" records code 30 and refreshes the token. Data present with error "busy"
        // reports failure. Data null with error "busy" falls to the outer else.
        @Override
        public void onCompleted()
        {
            // A token_expired reply is retried even when it also carries data. The inner isEmpty
            // test fails, and the equals check below then matches.
            if ( mChunyuTextResult != null && ( mChunyuTextResult.data != null || "token_expired".equals( mChunyuTextResult.error ) ) )
            {
                if ( mChunyuTextResult.error.isEmpty() )
                {
                    mSleepReportDayPresenter.getChunyuTextSucceed( mChunyuTextResult );

                    isEvictChunyuTextCache = false;
                }
                else
                {
                    // This observer nests the token check inside the error branch, while the other
                    // seven use else-if. The outcome per error value is the same.
                    if ( mChunyuTextResult.error.equals( "token_expired" ) )
                    {
                        // The code is stored both as the current flag and in the recorded set
                        // before getToken(), so the refresh callbacks can find this request by its
                        // code.
                        mGetTokenFlag = 30;
                        mTokenExpiredFlags.add( 30 );
                        getToken();
                    }
                    else
                    {
                        // The server's error text is not passed on for this request. The presenter
                        // learns only that it failed.
                        mSleepReportDayPresenter.getChunyuTextFailed();
                    }

                    isEvictChunyuTextCache = true;
                }
            }
            else
            {
                mSleepReportDayPresenter.getChunyuTextFailed();

                isEvictChunyuTextCache = true;
            }

        }

        // Under the Rx contract, an exception ends the stream without onCompleted, so this is the
        // only report for the request. No token refresh is attempted from this path.
        @Override
        public void onError( Throwable e )
        {
            mSleepReportDayPresenter.getChunyuTextFailed();
        }

        @Override
        public void onNext( ChunyuTextResult o )
        {
            // Only stores the response. All decisions wait for onCompleted, which reads the value
            // stored last.
            mChunyuTextResult = o;
        }
    };

    /**
     * Unlike the text observer, this one passes the server's error string to the presenter on a
     * non-token failure.
     */
    private Observer< DaySummaryResult > mGetSummaryObserver = new
            Observer< DaySummaryResult >()
            {
                @Override
                public void onCompleted()
                {
                    // Example: a reply with null data and error "token_expired" passes the outer
                    // test, fails isEmpty, and records code 31 for a retry.
                    if ( mDaySummaryResult != null && ( mDaySummaryResult.data != null || "token_expired".equals( mDaySummaryResult.error ) ) )
                    {
                        if ( mDaySummaryResult.error.isEmpty() )
                        {
                            mSleepReportDayPresenter.getDaySummarySucceed( mDaySummaryResult );
                        }
                        else if ( mDaySummaryResult.error.equals( "token_expired" ) )
                        {
                            mGetTokenFlag = 31;
                            mTokenExpiredFlags.add( 31 );
                            getToken();
                        }
                        else
                        {
                            // The server's error string is passed as the message, for example
                            // "no_record" arrives unchanged.
                            mSleepReportDayPresenter.getDaySummaryFailed( mDaySummaryResult.error );
                        }
                    }
                    else
                    {
                        // A null response, or null data without "token_expired", is reported with
                        // an empty message, the same as a failed token refresh.
                        mSleepReportDayPresenter.getDaySummaryFailed( "" );
                    }
                }

                @Override
                public void onError( Throwable e )
                {
                    // Transport or parsing exceptions carry no server text, so an empty message is
                    // sent, just as in the other failure paths without a reply.
                    mSleepReportDayPresenter.getDaySummaryFailed( "" );
                }

                @Override
                public void onNext( DaySummaryResult o )
                {
                    mDaySummaryResult = o;
                }
            };

    private Observer< RadarResult > mGetRadarMapObserver = new Observer< RadarResult >()
    {
        @Override
        public void onCompleted()
        {
            // Example: data present with error "no_data" skips both the success and token branches
            // and calls getRadarMapFailed("no_data").
            if ( mRadarResult != null && ( mRadarResult.data != null || "token_expired".equals( mRadarResult.error ) ) )
            {
                if ( mRadarResult.error.isEmpty() )
                {
                    mSleepReportDayPresenter.getRadarMapSucceed( mRadarResult );
                }
                else if ( mRadarResult.error.equals( "token_expired" ) )
                {
                    // Code 32 must match case 32 in both token switches, or the retry or failure
                    // report for the radar request is lost.
                    mGetTokenFlag = 32;
                    mTokenExpiredFlags.add( 32 );
                    getToken();
                }
                else
                {
                    mSleepReportDayPresenter.getRadarMapFailed( mRadarResult.error );
                }
            }
            else
            {
                mSleepReportDayPresenter.getRadarMapFailed( "" );
            }
        }

        @Override
        public void onError( Throwable e )
        {
            // Any exception reports failure with an empty message and leaves mRadarResult
            // unchanged.
            mSleepReportDayPresenter.getRadarMapFailed( "" );
        }

        @Override
        public void onNext( RadarResult o )
        {
            mRadarResult = o;
        }
    };

    private Observer< DaySleepCycleResult > mGetSleepCycleObserver = new
            Observer< DaySleepCycleResult >()
            {
                @Override
                public void onCompleted()
                {
                    // Example: a null reply fails the first test and is reported as
                    // getSleepCycleFailed(""), with no token refresh.
                    if ( mDaySleepCycleResult != null && ( mDaySleepCycleResult.data != null || "token_expired".equals( mDaySleepCycleResult.error ) ) )
                    {
                        if ( mDaySleepCycleResult.error.isEmpty() )
                        {
                            mSleepReportDayPresenter.getSleepCycleSucceed( mDaySleepCycleResult );
                        }
                        else if ( mDaySleepCycleResult.error.equals( "token_expired" ) )
                        {
                            // Code 33 ties this request to case 33 in both token switches.
                            mGetTokenFlag = 33;
                            mTokenExpiredFlags.add( 33 );
                            getToken();
                        }
                        else
                        {
                            mSleepReportDayPresenter.getSleepCycleFailed( mDaySleepCycleResult.error );
                        }
                    }
                    else
                    {
                        mSleepReportDayPresenter.getSleepCycleFailed( "" );
                    }
                }

                @Override
                public void onError( Throwable e )
                {
                    // A stream error reports failure directly, so no sleep cycle retry follows
                    // from here.
                    mSleepReportDayPresenter.getSleepCycleFailed( "" );
                }

                @Override
                public void onNext( DaySleepCycleResult o )
                {
                    mDaySleepCycleResult = o;
                }
            };

    private Observer< BodySignHeartResult > mGetBodySignHeartObserver = new
            Observer< BodySignHeartResult >()
            {
                @Override
                public void onCompleted()
                {
                    // Example: data present and error "" calls getBodySignHeartSucceed with the
                    // whole stored response, not only its data.
                    if ( mBodySignHeartResult != null && ( mBodySignHeartResult.data != null || "token_expired".equals( mBodySignHeartResult.error ) ) )
                    {
                        if ( mBodySignHeartResult.error.isEmpty() )
                        {
                            mSleepReportDayPresenter.getBodySignHeartSucceed( mBodySignHeartResult );
                        }
                        else if ( mBodySignHeartResult.error.equals( "token_expired" ) )
                        {
                            // Code 34 ties this request to case 34 in both token switches.
                            mGetTokenFlag = 34;
                            mTokenExpiredFlags.add( 34 );
                            getToken();
                        }
                        else
                        {
                            mSleepReportDayPresenter.getBodySignHeartFailed( mBodySignHeartResult.error );
                        }
                    }
                    else
                    {
                        mSleepReportDayPresenter.getBodySignHeartFailed( "" );
                    }
                }

                @Override
                public void onError( Throwable e )
                {
                    mSleepReportDayPresenter.getBodySignHeartFailed( "" );
                }

                @Override
                public void onNext( BodySignHeartResult o )
                {
                    mBodySignHeartResult = o;
                }
            };

    private Observer< BodySignBreathResult > mGetBodySignBreathObserver = new
            Observer< BodySignBreathResult >()
            {
                @Override
                public void onCompleted()
                {
                    // Example: data null and error "" fails the outer test, because only
                    // "token_expired" lets a reply without data through, and ends as
                    // getBodySignBreathFailed("").
                    if ( mBodySignBreathResult != null && ( mBodySignBreathResult.data != null || "token_expired".equals( mBodySignBreathResult.error ) ) )
                    {
                        if ( mBodySignBreathResult.error.isEmpty() )
                        {
                            mSleepReportDayPresenter.getBodySignBreathSucceed( mBodySignBreathResult );
                        }
                        else if ( mBodySignBreathResult.error.equals( "token_expired" ) )
                        {
                            // Code 35 ties this request to case 35 in both token switches.
                            mGetTokenFlag = 35;
                            mTokenExpiredFlags.add( 35 );
                            getToken();
                        }
                        else
                        {
                            mSleepReportDayPresenter.getBodySignBreathFailed( mBodySignBreathResult.error );
                        }
                    }
                    else
                    {
                        mSleepReportDayPresenter.getBodySignBreathFailed( "" );
                    }
                }

                @Override
                public void onError( Throwable e )
                {
                    mSleepReportDayPresenter.getBodySignBreathFailed( "" );
                }

                @Override
                public void onNext( BodySignBreathResult o )
                {
                    mBodySignBreathResult = o;
                }
            };

    private Observer< BodySignMoveResult > mGetBodySignMoveObserver = new
            Observer< BodySignMoveResult >()
            {
                @Override
                public void onCompleted()
                {
                    // Example: data present and error "token_expired" records code 36, and
                    // onGetTokenSucceed later calls getBodySignMove() again.
                    if ( mBodySignMoveResult != null && ( mBodySignMoveResult.data != null || "token_expired".equals( mBodySignMoveResult.error ) ) )
                    {
                        if ( mBodySignMoveResult.error.isEmpty() )
                        {
                            mSleepReportDayPresenter.getBodySignMoveSucceed( mBodySignMoveResult );
                        }
                        else if ( mBodySignMoveResult.error.equals( "token_expired" ) )
                        {
                            // Code 36 ties this request to case 36 in both token switches.
                            mGetTokenFlag = 36;
                            mTokenExpiredFlags.add( 36 );
                            getToken();
                        }
                        else
                        {
                            mSleepReportDayPresenter.getBodySignMoveFailed( mBodySignMoveResult.error );
                        }
                    }
                    else
                    {
                        mSleepReportDayPresenter.getBodySignMoveFailed( "" );
                    }
                }

                @Override
                public void onError( Throwable e )
                {
                    mSleepReportDayPresenter.getBodySignMoveFailed( "" );
                }

                @Override
                public void onNext( BodySignMoveResult o )
                {
                    mBodySignMoveResult = o;
                }
            };

    private Observer< DaySnoreCycleResult > mGetSnoreCycleObserver = new
            Observer< DaySnoreCycleResult >()
            {
                @Override
                public void onCompleted()
                {
                    // Example: data present and error "device_offline" calls
                    // getSnoreCycleFailed("device_offline").
                    if ( mDaySnoreCycleResult != null && ( mDaySnoreCycleResult.data != null || "token_expired".equals( mDaySnoreCycleResult.error ) ) )
                    {
                        if ( mDaySnoreCycleResult.error.isEmpty() )
                        {
                            mSleepReportDayPresenter.getSnoreCycleSucceed( mDaySnoreCycleResult );
                        }
                        else if ( mDaySnoreCycleResult.error.equals( "token_expired" ) )
                        {
                            // Code 37 is the highest code. A new request type needs the next code
                            // added here, in its observer, and in both token switches.
                            mGetTokenFlag = 37;
                            mTokenExpiredFlags.add( 37 );
                            getToken();
                        }
                        else
                        {
                            mSleepReportDayPresenter.getSnoreCycleFailed( mDaySnoreCycleResult.error );
                        }
                    }
                    else
                    {
                        mSleepReportDayPresenter.getSnoreCycleFailed( "" );
                    }
                }

                @Override
                public void onError( Throwable e )
                {
                    mSleepReportDayPresenter.getSnoreCycleFailed( "" );
                }

                @Override
                public void onNext( DaySnoreCycleResult o )
                {
                    // Stored for onCompleted, which decides the snore request's outcome only after
                    // the stream has ended.
                    mDaySnoreCycleResult = o;
                }
            };
}
