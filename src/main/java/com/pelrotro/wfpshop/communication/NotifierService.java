/*
 * A started service that posts one notification per start intent and then stops itself. It copies
 * the type, content, target and sticky mode from the intent extras into fields. It then builds a
 * notification on channel "notify_001" whose tap opens Activity_Splash with those values, and
 * posts it under id 0 when the "notifications_new_message" preference allows. The sticky extra
 * picks the restart mode it returns, and the public strings are the extra keys and values other
 * classes use to address it.
 */
package com.pelrotro.wfpshop.communication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.views.Activity_Splash;

/**
 * Service that shows a notification for the data passed to it in its start intent
 */

public class NotifierService extends Service {

    private static final int NOTIFICATION_CODE = 20170710;
    private static final String TAG = "NotifierService";

    /**
     * Extra keys read from the start intent.
     */
    public static String NOTICE_TYPE = "noticeType";
    public static String NOTICE_CONTENT = "noticeContent";
    public static String NOTICE_TARGET = "noticeTarget";

    /**
     * Values for NOTICE_TYPE; CustomFCMService sends only NOTICETYPE_NEWMESSAGE.
     */
    public static String NOTICETYPE_NEWMESSAGE = "newMessage";
    public static String NOTICE_TYPE_GEN_DATA = "newGenData";
    public static String NOTICE_TYPE_SUMMARIES = "newSummaries";
    public static String NOTICE_TYPE_EVENTS = "newEvents";
    public static String NOTICE_TYPE_SUMMARIES_AND_EVENTS = "newSummaries&Events";
    /**
     * Key and values for the restart mode chosen in onStartCommand.
     */
    public static String STICKY_TYPE = "stickyType";
    public static String STICKY_TYPE_STICK = "stick";
    public static String STICKY_TYPE_NONSTICK = "nonStickType";
    /**
     * These fields keep their values between starts on the same instance, so a start with no type
     * keeps the previous content and target.
     */
    String noticeType;
    String stickyType;
    String noticeContent;
    String noticeTarget;
    Bundle extras;
    Context appContext;

    /**
     * Overwritten on every start from preferences; the initial true only matters before the first
     * start.
     */
    boolean notificationsAllowed = true;

    @Override
    public int onStartCommand(Intent serviceIntent, int flags, int startId) {
        Log.v(TAG, "Start of  NotifierService");


        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String summaryText = this.getString(R.string.app_name) + " New notification.";
        // Sets an ID for the notification, so it can be updated
        int notificationId = 0;
        long when = System.currentTimeMillis();         // notification time
        Intent intent;
        extras = serviceIntent.getExtras();
        this.appContext = this.getApplicationContext();
        // Read on every start, so a changed setting applies to the next notice; the default true
        // means posting when the key was never set.
        this.notificationsAllowed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications_new_message", true);
        Log.e(TAG, "start of notifier service with " + this.extras.toString());
        if(this.extras != null){
            this.noticeType = this.extras.getString(NOTICE_TYPE);
            this.stickyType = this.extras.getString(STICKY_TYPE);
        }
        // Content and target are read only when a type is present.
        if (this.noticeType != null){
            this.noticeContent = this.extras.getString(NOTICE_CONTENT);
            this.noticeTarget = this.extras.getString(NOTICE_TARGET);
        }


        Log.e(TAG, "In service with type: " + this.noticeType + " and data " + noticeContent);
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

        //Send the notification to the application after creating an intent
        intent = new Intent(this, Activity_Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dataTypeToProcess", this.noticeType);
        intent.putExtra("noticeDataTarget", this.noticeTarget);
        intent.putExtra(NOTICE_CONTENT, this.noticeContent);

        Log.d(TAG, "To send content: "+ this.noticeContent);


        // Request code 0 with FLAG_CANCEL_CURRENT replaces the earlier PendingIntent of that code
        // with one holding these extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.appContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(this.getString(R.string.app_name));
        bigText.setBigContentTitle(noticeContent);
        bigText.setSummaryText(summaryText);


        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setContentTitle(this.getString(R.string.app_name));
        builder.setContentText(noticeContent);
        // Priority applies before O; from O the channel importance governs instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        builder.setStyle(bigText);
        builder.setAutoCancel(true);

        // From O a notification needs its channel to exist, so "notify_001" is registered before
        // notify; registering the same id again is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("notify_001",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyMgr.createNotificationChannel(channel);
        }
        // Id 0 is shared with JobSchedulerService, so either path replaces the notification the
        // other posted. Nothing is posted while the user has switched new-message notices off.
        if (notificationsAllowed) mNotifyMgr.notify(notificationId, builder.build());


        // Stops right after posting; each start intent is handled in a single pass.
        stopSelf();

        // STICKY_TYPE_STICK asks the system to recreate the service if it is killed; any other
        // value, such as the non-stick one CustomFCMService sends, gives START_NOT_STICKY.
        return this.stickyType.equals(STICKY_TYPE_STICK) ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent serviceIntent) {

        return null;
    }
}
