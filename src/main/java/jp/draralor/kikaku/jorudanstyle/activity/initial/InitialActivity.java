/*
 * Drives app start-up as a chain of checks that doInit runs in fixed order: terms of service,
 * Google Play services, location setup, GPS-log consent, push consent, per-version file cleanup,
 * questionnaire, node data and dynamic app config. Each checked flag marks one step done. A step
 * either sets its flag and calls doInit at once, or waits on a dialog, an activity result or an
 * AsyncTask and calls doInit when that ends. startInit pre-sets the flags of steps the build
 * disables. mState tracks None, Processing and Complete, and onResume uses it to re-run only the
 * app-config step.
 */
package jp.draralor.kikaku.jorudanstyle.activity.initial;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.launch.RestartActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.JDSQuestionUtil;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionDataLoader2;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogFLPManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.filecleanup.JDSFileCleanupManager;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepSensorServiceManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSNodeDataManager;

/**
 * Initialization activity base class.
 * mainly check Google Play services, terms of service, GPS, push, etc...
 */
public class InitialActivity extends CommonActivity {

    /**
     * Request codes passed to startActivityForResult or to the Play services error dialog, so
     * onActivityResult can tell which step returned.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int TOS_REQUEST = 9002;
    private static final int QUESTION_REQUEST = 9004;

    /**
     * One flag per start-up step; doInit starts the first step whose flag is false, so a flag set
     * to true here or in startInit skips that step.
     */
    private boolean checkedGooglePlay           = false;
    private boolean checkedPushRegist           = false;
    private boolean checkedGPSConfirm           = false;
    private boolean checkedSendGPS              = false;
    private boolean checkedTosConfirm           = false;
    private boolean checkedNodeList             = false;
    private boolean checkedQuestion             = false;    //アンケートチェック
    private boolean checkedFileCleanup          = false;
    private boolean checkedAppConfig            = false;

    /**
     * Set while the GPS-log consent is pending, so reaching checkSendGPSConfirm again does not
     * start a second prompt.
     */
    private boolean checkSendGPSProcessing      = false;    // GPS共有確認中

    /**
     * Start-up progress: None after InitialStateInit, Processing while doInit works through the
     * steps, Complete once every step has passed.
     */
    private CommonUtil.State mState;

    /**
     * False when onCreate gets is_init false; then no checks run and onResume returns early.
     */
    private boolean mIsInit;


    /**
     * Subclasses call this overload with their layout. The build config is initialised before
     * super.onCreate and before any JDSBuildConfig query in this class, and the state is reset to
     * None before startInit can move it to Processing.
     */
    protected void onCreate(Bundle savedInstanceState, int contentViewId, boolean use_toolbar, boolean is_init) {
        // ビルドコンフィグ設定初期化
        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(this));
        super.onCreate(savedInstanceState, contentViewId, use_toolbar);

        InitialStateInit();

        mIsInit = is_init;
        if (!mIsInit) return;

        startInit();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogManager.i("");
        // 初期化していない場合、直接戻る
        if (!mIsInit) return;

        // ノードデータ読み込み済みの場合のみ再読み込み
        if (checkedNodeList && getResources().getBoolean(R.bool.enable_noriake_touch)) {
            JDSNodeDataManager.getInstance().loadAsync(getApplicationContext());
        }

        // 動的コンフィグが有効の場合、再取得
        boolean doInit = false;
        // Skipped while a start-up run is Processing. Once state is Complete, every earlier flag
        // is still true, so clearing only checkedAppConfig makes doInit run just the app-config
        // step.
        if (JDSBuildConfig.isEnableDynamicAppConfig() && InitialStateGet() != CommonUtil.State.Processing) {
            checkedAppConfig = false;
            doInit = true;
        }

        if (doInit) doInit();
    }

    // ==================================================================== //
    /** 状態管理 */
    /** 状態初期化 */
    private void InitialStateInit() {
        LogManager.d("");
        mState = CommonUtil.State.None;
    }
    /** 状態セット */
    private void InitialStateSet(CommonUtil.State state) {
        // The change hook fires only on a real change; doInit sets Processing on every re-entry,
        // so the hook runs once per run rather than once per step.
        CommonUtil.State old = mState;
        mState = state;

        if(old != state) {
            InitialStateOnChange(state);
        }
    }
    /** 状態ゲット */
    public CommonUtil.State InitialStateGet() {
        return mState;
    }
    /** 状態チェンジ */
    protected void InitialStateOnChange(CommonUtil.State state) {
        // Hook for subclasses; the base version only logs the new state.
        LogManager.d("state["+state.toString()+"]");
    }
    /** 状態管理 */
    // ==================================================================== //

    /** 初期化開始 */
    protected void startInit() {

        // Runs once from onCreate when is_init is true: logs, sets up node data and optional
        // services, pre-sets the flags of disabled steps, then starts the chain with doInit.
        outputLaunchLog();

        AppSetting setting = new AppSetting(this);

        // ノードデータ初期化
        JDSNodeDataManager.getInstance().init(getApplicationContext());

        // 歩数センサー有効時、歩数センサーマネージャの起動
        if (JDSBuildConfig.isEnableStepSensor() && !(new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).GoogleFitAlways())) {
            // Step counting starts only when the step sensor is enabled and the GoogleFitAlways
            // setting is off.
            JDSStepSensorServiceManager.getInstance().start();
        }

        // Push設定が無い場合はスキップ
        if (!(getResources().getBoolean(R.bool.enable_push_notification))) {
            checkedPushRegist = true;
        }

        // GPSログ設定無効の場合はスキップ
        // 0 未設定の場合 1 GPS情報送信OK  2 GPS情報送信NG
        checkedSendGPS = true;
        // State 1 means consent was given earlier, so location logging starts right away. In every
        // case checkedSendGPS stays false, so the consent step runs. With state 1 or 2 that step
        // passes at once because the state is non-zero; with 0 it asks.
        if (JDSBuildConfig.isEnableGPSLog()) {
            JDSGPSLogManager.getInstance().init();
            checkedSendGPS = false;
            if(setting.sendGPSState() == 1){
                JDSGPSLogFLPManager.getInstance().start();
            }
        }

        // アンケート
        if (!JDSBuildConfig.isEnableQuestionTopLegacy() && !JDSBuildConfig.isEnableQuestionTop()) {
            // The questionnaire step is needed only when the legacy or the current top
            // questionnaire is enabled.
            checkedQuestion = true;
        }

        // 動的コンフィグ無効時スキップ
        checkedAppConfig = !JDSBuildConfig.isEnableDynamicAppConfig();

        // 戻るを消す
        ImageButton button_global_back = (ImageButton) findViewById(R.id.button_global_back);
        // The back button may be absent from the subclass layout, hence the null check.
        if(button_global_back != null) {
            button_global_back.setVisibility(View.INVISIBLE);
        }

        doInit();
    }

    /**
     * Writes the build configuration and feature switches to the info log at start; STAMP is
     * reported true when the stamp_setting_key string is non-empty.
     */
    protected void outputLaunchLog() {
        LogManager.i("##################################################");
        AppSetting setting = new AppSetting(this);
        LogManager.i("DraralorStyle.aar ver 1.0.0(1)");
        LogManager.i("buildConfig : " + JDSBuildConfig.getBuildConfigName());
        LogManager.i("buildTarget : " + JDSBuildConfig.getBuildTargetName(this));
        LogManager.i("lang : " + CommonUtil.getCurrentLanguageID());
        LogManager.i("UUID :" + setting.UUID());
        LogManager.i("");
        LogManager.i("PUSH : " + getResources().getBoolean(R.bool.enable_push_notification));
        LogManager.i("GOOGLE ANALYTICS : " + JDSBuildConfig.isEnableGoogleAnalytics());
        LogManager.i("GPSLOG :" + JDSBuildConfig.isEnableGPSLog());
        LogManager.i("WEEK WEATHER :" + JDSBuildConfig.isEnableWeekWeather());
        LogManager.i("OSM ROUTE : " + JDSBuildConfig.isEnableOSMRoute());
        LogManager.i("DYNAMIC CODE : " + JDSBuildConfig.isEnableDynamicCode());
        LogManager.i("STEP SENSOR : " + JDSBuildConfig.isEnableStepSensor());
        LogManager.i("PHONE NUMBER SEARCH : " + JDSBuildConfig.isEnablePhoneNumber());
        LogManager.i("STAMP : " + !StringUtil.isEmpty(getResources().getString(R.string.stamp_setting_key)));
        LogManager.i("##################################################");
    }

    /**
     * Lets subclasses mark the node-data step done or pending; the flag also decides whether
     * onResume reloads node data. Both effects apply only when enable_noriake_touch is true.
     */
    protected void SetCheckedNodeList(boolean checked) {
        checkedNodeList = checked;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When Play services default ERROR
        if (PLAY_SERVICES_RESOLUTION_REQUEST == requestCode) {
            // Only RESULT_OK passes the Play services and terms steps. Any other result leaves the
            // flag false, so the doInit below runs the same check again; for example, a closed
            // terms screen leads back into checkTosConfirm.
            if (RESULT_OK == resultCode) {
                // Resolved.
                checkedGooglePlay = true;
            }
        }

        if (TOS_REQUEST == requestCode) {
            if (RESULT_OK == resultCode) {
                // Resolved.
                checkedTosConfirm = true;
            }
        }

        if (QUESTION_REQUEST == requestCode) {
            // The questionnaire step passes whatever the result code, so leaving the questionnaire
            // does not block start-up.
            checkedQuestion = true;
        }

        // Called for every result, including request codes not handled above, to resume the chain.
        doInit();
    }

    /** 各項目を順次チェックする
     * 各項目内部で doInit() を呼ぶ
     * 項目が終わったら順次doInit()をCallして次の項目に進める
     */
    protected void doInit() {
        // Marks the run as Processing on every entry. The order of the checks below is the
        // start-up order, and each branch returns, so one call starts at most one step.
        InitialStateSet(CommonUtil.State.Processing);

        if(!checkedTosConfirm) {
            checkTosConfirm();
            return;
        }

        if(!checkedGooglePlay) {
            checkGooglePlay();
            return;
        }

        if(!checkedGPSConfirm) {
            checkGPSConfirm();
            return;
        }

        if(!checkedSendGPS) {
            checkSendGPSConfirm();
            return;
        }

        if(!checkedPushRegist) {
            checkPushRegist();
            return;
        }

        if(!checkedFileCleanup) {
            checkFileCleanup();
            return;
        }

        if(!checkedQuestion) {
            checkQuestion();
            return;
        }

        // Node data is a step only when enable_noriake_touch is set; otherwise its flag stays
        // false and the step is passed over.
        if(!checkedNodeList && getResources().getBoolean(R.bool.enable_noriake_touch)) {
            checkNodeList();
            return;
        }

        if(!checkedAppConfig) {
            checkAppConfig();
            return;
        }

        // Reached only when every step has passed; subclasses can react through
        // InitialStateOnChange.
        InitialStateSet(CommonUtil.State.Complete);
    }

    /* 利用規約の確認チェック */
    void checkTosConfirm() {
        LogManager.d("TOS CONFIRM CHECK START");
        AppSetting setting = new AppSetting(this);

        // ConfirmKiyaku is the stored acceptance. Without it the terms screen opens in confirm
        // mode, and the chain waits for onActivityResult with TOS_REQUEST.
        if(setting.ConfirmKiyaku()) {
            LogManager.d("TOS CONFIRM CHECK OK");

            checkedTosConfirm = true;
            doInit();
        }else {
            Intent intent = new Intent(this, TosActivity.class);
            intent.putExtra("CONFIRM_TOS", true);

            startActivityForResult(intent, TOS_REQUEST);
        }
    }

    /** Google Play serviceのチェック
     * 利用できず回復もできない端末では終了する
     */
    private void checkGooglePlay() {
        LogManager.d("GOOGLE PLAY SERVICE CHECK START");

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == resultCode) {
            LogManager.d("GOOGLE PLAY SERVICE CHECK OK");
            checkedGooglePlay = true;
            doInit();
        } else {
            // A recoverable error shows the Play services dialog, whose outcome returns through
            // onActivityResult with PLAY_SERVICES_RESOLUTION_REQUEST. Otherwise the activity
            // finishes and the remaining steps never run.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // エラーダイアログを表示する
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                LogManager.w("This device is not supported.");
                finish();
            }
        }
    }

    /** GPS項目のチェック */
    void checkGPSConfirm() {
        LogManager.d("GPS CHECK START");

        // No prompt is shown here. Location services are set up when GoogleAPIClient() returns
        // null, except on the KOBEKankyo target, and the step always passes.
        if (null == GoogleAPIClient() && JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.KOBEKankyo) {
            initLocationService();
        }

        checkedGPSConfirm = true;
        doInit();
    }

    /** GPS共有確認項目のチェック */
    // 0 未設定 1 GPS情報送信OK  2 GPS情報送信NG
    void checkSendGPSConfirm() {
        LogManager.d("SEND GPS CHECK START");

        AppSetting setting = new AppSetting(this);

        // 0 means not yet asked. The consent branches below store 1 or 2 and call doInit without
        // setting checkedSendGPS; that re-entry lands here again, finds a non-zero state and sets
        // the flag.
        if(setting.sendGPSState() != 0){
            LogManager.d("SEND GPS CHECK END");
            checkedSendGPS = true;
            doInit();
        } else {
            // A prompt is already pending; returning avoids a second dialog if doInit reaches this
            // step again before the user answers.
            if( checkSendGPSProcessing ){
                return;
            }

            checkSendGPSProcessing = true;

            // With consent prompting off, logging is enabled and started without asking.
            if ( !JDSBuildConfig.isEnableGPSLogConfirm() ) {
                checkSendGPSProcessing = false;
                setting.setSendGPSState(1);
                JDSGPSLogFLPManager.getInstance().start();
                doInit();
            } else {
                AlertDialog.Builder builder = CommonUtil.AlertDialogBuilder(this, false, getString(R.string.title_gps_confirm), getString(R.string.gps_log_mes));
                builder.setPositiveButton(R.string.common_comfirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSetting setting = new AppSetting(InitialActivity.this);
                        checkSendGPSProcessing = false;
                        setting.setSendGPSState(1);
                        JDSGPSLogFLPManager.getInstance().start();
                        doInit();
                    }
                });
                builder.setNegativeButton(R.string.common_comfirm_ng, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSetting setting = new AppSetting(InitialActivity.this);
                        checkSendGPSProcessing = false;
                        setting.setSendGPSState(2);
                        doInit();
                    }
                });
                builder.show();
            }
        }
    }

    @SuppressLint("NewApi")
    private void checkPushRegist() {
        LogManager.d("PUSH CHECK START");

        AppSetting setting = new AppSetting(this);

        // 初回起動時のダイアログ
        if(!setting.ConfirmPush()) {
            // Shown only until the first answer. Either button stores ConfirmPush true, so the
            // next doInit reaches the else branch below, which sets checkedPushRegist.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCancelable(false);
            builder.setTitle(R.string.title_push_confirm);
            builder.setMessage(getString(R.string.app_name) + " " + getString(R.string.msg_push_confirm));

            // OK
            builder.setPositiveButton(R.string.common_comfirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogManager.d("PUSH CHECK OK");
                    AppSetting setting = new AppSetting(InitialActivity.this);
                    setting.SetConfirmPush(true);
                    setting.SetPush(true);

                    // This path does not call doInit, so this activity's chain stops here and
                    // RestartActivity is started from the application context instead.
                    if (JDSBuildConfig.isEnableOriginalOnlineMapTileForXML()) {
                        // XMLでオンラインタイルを登録しているアプリはアプリ再起動
                        Context context = JDSApplicationManager.getInstance().getApplicationContext();
                        context.startActivity(RestartActivity.createIntent(context));
                    } else {
                        doInit();
                    }
                }
            });
            // NG
            builder.setNegativeButton(R.string.common_comfirm_ng, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogManager.d("PUSH CHECK OK");
                    AppSetting setting = new AppSetting(InitialActivity.this);
                    setting.SetConfirmPush(true);
                    setting.SetPush(false);

                    if (JDSBuildConfig.isEnableOriginalOnlineMapTileForXML()) {
                        // XMLでオンラインタイルを登録しているアプリはアプリ再起動
                        Context context = JDSApplicationManager.getInstance().getApplicationContext();
                        context.startActivity(RestartActivity.createIntent(context));
                    } else {
                        doInit();
                    }
                }
            });

            builder.show();
        }
        else {
            LogManager.d("PUSH CHECK OK");
            checkedPushRegist = true;
            doInit();
        }
    }

    @SuppressLint("NewApi")
    private void checkNodeList() {
        // The flag is set before loading starts, and doInit does not wait: node data loads
        // asynchronously while the remaining steps run.
        checkedNodeList = true;
        JDSNodeDataManager.getInstance().loadAsync(getApplicationContext());
        doInit();
    }
    /* ファイルクリーンアップチェック */
    void checkFileCleanup() {
        LogManager.i("FILE CLEANUP START");
        AppSetting setting = new AppSetting(this);

        // 今のバージョンで処理済みの場合
        if (StringUtil.isEqualIgnoreCase(CommonUtil.getVersionName(this), setting.FileCleanupAppVersion())) {
            LogManager.i("FILE CLEANUP NO NEED");

            checkedFileCleanup = true;
            doInit();
            return;
        }

        // 処理対象が無い場合
        if (CommonUtil.isListEmpty(JDSFileCleanupManager.getInstance().files(this))) {
            LogManager.i("FILE CLEANUP TARGET IS EMPTY.");

            // バージョンのみ更新
            setting.SetFileCleanupAppVersion(CommonUtil.getVersionName(this));

            checkedFileCleanup = true;
            doInit();
            return;
        }

        // Cleanup runs off the UI thread behind a progress dialog that cannot be cancelled, so the
        // user cannot move on until it ends.
        new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(InitialActivity.this, false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                JDSFileCleanupManager.getInstance().run(InitialActivity.this);
                // The return value is fixed, and onPostExecute does not read it.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dialog.dismissIfNeed();

                // The version is recorded only after run returns, so a launch that stops before
                // this point tries the cleanup again next time.
                new AppSetting(InitialActivity.this).SetFileCleanupAppVersion(CommonUtil.getVersionName(InitialActivity.this));

                checkedFileCleanup = true;
                doInit();
            }
        }.execute();
    }


    void checkAppConfig() {
        LogManager.i("APP CONFIG START");
        // Loads the dynamic config in the background behind a non-cancelable progress dialog. The
        // step is marked done once load returns, whatever it produced; onResume clears the flag to
        // reach this step again.
        new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(InitialActivity.this, false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                JDSAppConfigManager.getInstance().load(InitialActivity.this);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dialog.dismissIfNeed();
                checkedAppConfig = true;
                doInit();
            }
        }.execute();
    }


    @SuppressLint("NewApi")
    private void checkQuestion() {
        LogManager.i("QUESTION CHECK START");

        // Availability is fetched on the thread pool executor; this progress dialog is not made
        // non-cancelable, unlike the ones in the cleanup and config steps.
        new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(InitialActivity.this, false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                final boolean enable;

                // Legacy mode loads by the stored UUID; otherwise QuestionDataLoader2 loads the
                // Default type. Either loader's boolean decides whether a questionnaire is shown.
                if (JDSBuildConfig.isEnableQuestionTopLegacy()) {
                    QuestionDataLoader loader = new QuestionDataLoader();
                    loader.mUserID = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID();
                    enable = loader.doLoad(JDSApplicationManager.getInstance().getApplicationContext());
                } else {
                    QuestionDataLoader2 loader = new QuestionDataLoader2();
                    enable = loader.load(JDSQuestionUtil.Type.Default);
                }
                return enable;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    dialog.dismiss();

                    LogManager.i("QUESTION CHECK END");

                    // When a questionnaire is available, the step stays pending until
                    // QuestionActivity returns; onActivityResult then sets checkedQuestion for any
                    // result.
                    if (result) {
                        LogManager.i("QUESTION ENABLE");

                        Intent intent = new Intent(InitialActivity.this, QuestionActivity.class);
                        // The type is passed as its enum ordinal.
                        intent.putExtra("TYPE", JDSQuestionUtil.Type.Default.ordinal());

                        startActivityForResult(intent, QUESTION_REQUEST);
                    } else {
                        LogManager.i("QUESTION DISABLE");

                        checkedQuestion = true;
                        doInit();
                    }
                } catch (Exception e) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
