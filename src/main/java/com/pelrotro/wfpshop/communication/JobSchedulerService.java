/*
 * Runs the one-off job CustomFCMService schedules when a push arrives while the app is in the
 * background on Android O and later. The "service" extra picks a branch. "Notification" rebuilds,
 * from messageBody and targetAudience, the same notification NotifierService posts, with a tap
 * that opens Activity_Splash carrying the type, target and content. "OnBootServices" and unknown
 * values do nothing.
 */
package com.pelrotro.wfpshop.communication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.pelrotro.wfpshop.R;
import com.pelrotro.wfpshop.views.Activity_Splash;

public class JobSchedulerService extends JobService {
    private static final String TAG = "JobScheduler";
    public JobSchedulerService() {
    }

    /**
     * Handles the job scheduled by CustomFCMService. Its work is done before it returns, so it
     * returns false: the job is over.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        Intent intent;
        // A missing or empty "service" skips the switch entirely, since switching on a null String
        // would throw.
        if(!TextUtils.isEmpty(extras.getString("service"))){
            switch (extras.getString("service")){
                case "OnBootServices":
                    break;

                case "Notification":
                    try {
                        // getString gives null for an absent key; a null body yields a
                        // notification with an empty text line and title.
                        String messageBody = extras.getString("messageBody");
                        String targetAudience = extras.getString("targetAudience");
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        String summaryText = this.getString(R.string.app_name) + " New notification.";
                        // Sets an ID for the notification, so it can be updated
                        int notificationId = 0;

                        //Send the notification to the application after creating an intent
                        intent = new Intent(this, Activity_Splash.class);
                        // CLEAR_TOP drops activities above an existing Activity_Splash in its
                        // task, and NEW_TASK lets the launch come from this non-activity context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Extra keys and values mirror NotifierService's intent, so
                        // Activity_Splash sees the same data from either path.
                        intent.putExtra("dataTypeToProcess", NotifierService.NOTICETYPE_NEWMESSAGE);
                        intent.putExtra("noticeDataTarget", targetAudience);
                        intent.putExtra(NotifierService.NOTICE_CONTENT, messageBody);

                        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier
                        // PendingIntent of that code and creates one holding these extras.
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
                        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                        // In expanded form the message becomes the title and the app name the body
                        // text.
                        bigText.bigText(this.getString(R.string.app_name));
                        bigText.setBigContentTitle(messageBody);
                        bigText.setSummaryText(summaryText);


                        builder.setContentIntent(pendingIntent);
                        builder.setSmallIcon(R.mipmap.ic_launcher_round);
                        builder.setContentTitle(this.getString(R.string.app_name));
                        builder.setContentText(messageBody);
                        // Priority applies on releases before O; from O the channel importance
                        // governs instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            builder.setPriority(Notification.PRIORITY_MAX);
                        }
                        builder.setStyle(bigText);
                        builder.setAutoCancel(true);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From O a notification needs its channel to exist, so "notify_001" is
                            // registered before posting; registering an existing id again is
                            // allowed.
                            NotificationChannel channel = new NotificationChannel("notify_001",
                                    "Channel human readable title",
                                    NotificationManager.IMPORTANCE_DEFAULT);
                            mNotifyMgr.createNotificationChannel(channel);
                        }

                        // Notification id 0 is shared with NotifierService, so each new notice
                        // replaces the one already shown, unless the user switched new-message
                        // notices off.
                        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications_new_message", true))
                            mNotifyMgr.notify(notificationId, builder.build());

                    }catch (Exception e){
                        // Failures are only printed, and the job still ends with false below.
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

        // Returning false tells the system no work remains, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        //Ask the system to reschedule the job if it gets stopped
        return true;
    }
}
