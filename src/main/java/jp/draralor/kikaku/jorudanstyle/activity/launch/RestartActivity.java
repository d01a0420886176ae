/*
 * Restarts the app in two steps. createIntent records the caller's process id and starts this
 * activity in a new task. onCreate then kills that recorded process, starts NorikaeTouchActivity
 * in a new task, finishes, and kills its own process.
 */
package jp.draralor.kikaku.jorudanstyle.activity.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;

/**
 *
 * プロセスをkillしてアプリを再起動させるActivity
 *
 */
public class RestartActivity extends Activity {

    public static final String EXTRA_MAIN_PID = "RestartActivity.main_pid";

    /**
     * プロセスをkillさせるIntentを作成
     * @param context コンテキスト
     * @return 対象Intent
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), RestartActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The pid is taken in the process that builds the intent, so onCreate knows which process
        // to end.
        intent.putExtra(EXTRA_MAIN_PID, android.os.Process.myPid());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        android.os.Process.killProcess(getIntent().getIntExtra(EXTRA_MAIN_PID, -1));

        // メイン画面を起動する
        final Context context = getApplicationContext();
        final Intent restartIntent = new Intent("android.intent.action.MAIN");
        restartIntent.setClassName(context.getPackageName(), NorikaeTouchActivity.class.getName());
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(restartIntent);

        finish();
        // Its own process is killed only after the restart intent has been passed to startActivity
        // and finish has been called.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
