/*
 * Turns incoming Firebase data messages into system notifications when the user's push setting is
 * on. onMessageReceived drops messages with no data and makes sure the Android 8 channel exists.
 * NotifySend then picks a slot number, builds a PendingIntent whose target depends on the message
 * type, builds the notification with the channel-aware or compat builder, and posts it. The slot
 * counter is static and cycles through five values, doubling as notification ID and PendingIntent
 * request code, so at most five of these notifications are shown and the sixth replaces the first.
 */
package jp.draralor.kikaku.jorudanstyle.common.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebUtil;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * Fcm受信.
 */
public class JDSFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * The channel ID must stay fixed: the system keys the user's channel settings by it, and
     * ChannelCreateIfNeed creates a channel only when none with this ID exists.
     */
    private final static String CHANNEL_ID = "JDSNotificationChannel";
    private final static String CHANNEL_NAME = "NOTIFICATION";
    /**
     * Static so the cycle continues across service instances within one process; it restarts at 0
     * when the process does.
     */
    private static int mSeq = 0;
    /**
     * Number of slots; the counter runs from 0 to 4.
     */
    private final static int SEQ_MAX = 5;

    protected int SeqCnt()
    {
        return mSeq;
    }

    private void SeqCntSet(int seq)
    {
        mSeq = seq;
    }


    /**
     * Fcm通知受信.
     *
     * @param message message
     */
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        // When the user has turned push off, messages are dropped silently rather than queued.
        if (! setting.IsPush())
        {
            return;
        }
        Map<String, String> map = message.getData();
        if (map == null)
        {
            return;
        }
        // Only the data payload drives the notification, so a message carrying just a notification
        // part and no data is ignored here.
        if (map.isEmpty())
        {
            return;
        }

        LogManager.d(String.format("from[%s] messageType[%s] messageBody [%s] map[%s]", message.getFrom(), message.getMessageType(), ((message.getNotification() != null) ? message.getNotification().getBody() : ""), map.toString()));

        ChannelCreateIfNeed();
        // Missing keys come through as null; headline becomes the notification text and
        // original_id the ITEM_ID extra.
        NotifySend(map.get("headline") , map.get("original_id") , map.get("type"));
    }


    /**
     * for Android 8.
     */
    @TargetApi(26)
    private void ChannelCreateIfNeed()
    {
        // Below API 26 there are no channels, so nothing is created and the compat builder is used
        // later.
        if (! ChannelIsNeed())
        {
            return;
        }
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);

        // An existing channel is left as it is, so any importance or visibility the user changed
        // is kept.
        if(null != channel)
        {
            return;
        }
        LogManager.d("");
        //チャンネルIDをかく
        channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME , NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(channel);
    }

    private boolean ChannelIsNeed()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }

    /**
     * Each branch except the last stacks the launcher activity beneath a detail screen, so Back
     * from the detail returns into the app, and the launcher intent's NEW_TASK and CLEAR_TASK
     * flags replace the running task. Using SeqCnt as request code keeps up to five pending
     * intents apart, while FLAG_UPDATE_CURRENT lets a reused slot take the new extras.
     */
    protected PendingIntent NotifyPendingIntent(String type , String id)
    {
        PendingIntent pending_intent = null;

        // Mail is matched by substring, so any type containing mailto: opens the mail detail; the
        // other types must match exactly.
        if(StringUtil.isContains(type , "mailto:"))
        {
            {
                Intent intent = new Intent(JDSFirebaseMessagingService.this, CommonUtil.getClassFromName(getString(R.string.class_launcher)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent intent2 = new Intent(JDSFirebaseMessagingService.this, MailDetailActivity.class);
                intent2.putExtra("ITEM_ID", id);
                Intent[] intents = {intent, intent2};
                pending_intent = PendingIntent.getActivities(this, SeqCnt(), intents, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        else if(StringUtil.isEqual(type , "oshirase:INFOITEM"))
        {
            {
                Intent intent = new Intent(JDSFirebaseMessagingService.this, CommonUtil.getClassFromName(getString(R.string.class_launcher)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The same info type opens the news screen or the info screen depending on the
                // build flag.
                Class click_activity = (JDSBuildConfig.isEnablePushNews()) ? NewsDetailActivity.class : InfoDetailActivity.class;
                Intent intent2 = new Intent(JDSFirebaseMessagingService.this, click_activity);
                intent2.putExtra("ITEM_ID", id);
                Intent[] intents = {intent, intent2};
                pending_intent = PendingIntent.getActivities(this, SeqCnt(), intents, PendingIntent.FLAG_UPDATE_CURRENT);
            }

        }
        else if(StringUtil.isEqual(type , "oshirase:PORTLINER_INFO"))
        {
            {
                Intent intent = new Intent(JDSFirebaseMessagingService.this, CommonUtil.getClassFromName(getString(R.string.class_launcher)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent intent2 = new Intent(JDSFirebaseMessagingService.this, APPWebViewActivity.class);
                intent2.putExtra("URL_BASE", getString(R.string.url_portliner_info));
                // The web view gets both the bare base URL and a URL built by APPWebUtil with no
                // action, with content=2 appended to it.
                intent2.putExtra("URL", APPWebUtil.URL(getString(R.string.url_portliner_info) , APPWebUtil.ActionType.None , null , null , null , null ) + "&content=2");
                intent2.putExtra("ENABLE_GPS", "1");
                intent2.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
                intent2.putExtra("CLOSE", false);
                intent2.putExtra("ITEM_ID", id);
                Intent[] intents = {intent, intent2};
                pending_intent = PendingIntent.getActivities(this, SeqCnt(), intents, PendingIntent.FLAG_UPDATE_CURRENT);
            }

        }
        else
        {
            // Any other type just opens the launcher activity, with no item attached.
            Intent launch = new Intent(JDSFirebaseMessagingService.this, CommonUtil.getClassFromName(getString(R.string.class_launcher)));
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pending_intent = PendingIntent.getActivity(this, SeqCnt(), launch, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pending_intent;
    }

    /**
     * Picks the builder by API level so the channel ID is set only where the platform supports it.
     */
    private Notification NotifyObject(PendingIntent pending_intent, String headline)
    {
        if(ChannelIsNeed())
        {
            return NotifyObjectWithChannel(pending_intent , headline);
        }
        else
        {
            return NotifyObjectWithoutChannel(pending_intent , headline);
        }
    }

    @TargetApi(26)
    private Notification NotifyObjectWithChannel(PendingIntent pending_intent, String headline)
    {
        Notification notification = null;
        Notification.Builder builder = new Notification.Builder(this);
        builder.setStyle(new Notification.BigTextStyle().bigText(headline));
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ico_notify);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(headline);
        builder.setContentIntent(pending_intent);
        builder.setNumber(10);
        builder.setChannelId(CHANNEL_ID);
        notification = builder.build();

        return notification;
    }

    private Notification NotifyObjectWithoutChannel(PendingIntent pending_intent, String headline)
    {
        Notification notification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(headline));
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ico_notify);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(headline);
        builder.setNumber(10);
        builder.setContentIntent(pending_intent);
        notification = builder.build();

        return notification;
    }

    /**
     * Synchronized on this service, so concurrent calls on it read and advance the slot counter
     * one at a time.
     */
    private synchronized void NotifySend(String headline , String id , String type)
    {
        // The wrap happens before use: with the counter at 5 it is reset to 0, the notification
        // goes out as ID 0 and replaces the earlier one, and the counter then becomes 1.
        if( SEQ_MAX <= SeqCnt() )
        {
            SeqCntSet(0);
        }
        LogManager.i("seq:" + SeqCnt());

        PendingIntent pending_intent = NotifyPendingIntent(type , id);

        Notification notification = NotifyObject(pending_intent , headline);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an ID already in use updates that notification in place instead of adding a
        // new one.
        manager.notify(SeqCnt(), notification);

        // Advanced only after posting, so the ID and the request code used above stay the same.
        SeqCntSet(SeqCnt() + 1);

    }
}
