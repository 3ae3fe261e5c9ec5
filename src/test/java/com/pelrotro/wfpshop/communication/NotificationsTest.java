/*
 * Checks the app's push messaging against the test server. A new token must be sent for signed-in
 * user 1, reach the local user record and be kept in the preferences. A data message becomes a
 * notification by one of two paths: in the foreground the message service starts NotifierService,
 * and with no running process listed it schedules a job that the test runs. Both paths are
 * followed to the tap on the notification, which must open the splash screen with the order's
 * target. One preference switch must silence both paths.
 */
package com.pelrotro.wfpshop.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrotro.wfpshop.AppTest;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;
import com.pelrotro.wfpshop.views.Activity_Splash;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationsTest extends AppTest {

    private Common app;
    /**
     * Carries the text and the order target that tapTheNotification later looks for on the
     * notification and on the opened intent.
     */
    private final RemoteMessage message = new RemoteMessage.Builder("sender@gcm.example.org")
            .addData("message", "Your order 12 is on its way").addData("orderTarget", "12").build();

    @Before
    public void signIn() throws Exception {
        app = signedIn("1");
    }

    @Test
    public void aNewTokenIsSentForTheSignedInUserAndKept() throws Exception {
        Robolectric.setupService(CustomFCMService.class).onNewToken("token-2");

        // The token reaches the local user only after the server's answer is handled on the main
        // looper, so the test waits for it before checking the server and the preferences.
        waitFor("the token on the local user", () -> "token-2".equals(app.fetchCurrentUser().getValue(DataObjects.KEY_USER_FCM_KEY)));
        assertEquals("token-2", server.find("users", "userId", "1").getString("userFCMKey"));
        assertEquals("token-2", new MySharedPreferences(app).getSharedPreferences().getString("fcmToken", ""));
    }

    @Test
    public void aMessageInTheForegroundIsNotifiedAndItsTapOpensTheSplashWithTheTarget() throws Exception {
        receivedInTheForeground();
        tapTheNotification();
    }

    @Test
    public void aMessageInTheBackgroundIsNotifiedThroughAJob() throws Exception {
        receivedInTheBackground();
        tapTheNotification();
    }

    @Test
    public void newMessageNoticesSwitchedOffAreNotShown() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_new_message", false).commit();
        receivedInTheForeground();
        receivedInTheBackground();
        // Zero posted notifications means neither path showed anything once the new-message switch
        // was off.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    private void receivedInTheForeground() {
        Robolectric.setupService(CustomFCMService.class).onMessageReceived(message);
        // In the foreground the message service starts another service; the test builds that
        // service from the started intent and runs one start command, which posts the
        // notification.
        Robolectric.buildService(NotifierService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private void receivedInTheBackground() {
        // An empty process list makes the app count as being in the background, so the message is
        // handed to a scheduled job instead of a service.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        Robolectric.setupService(CustomFCMService.class).onMessageReceived(message);

        // The system runs the scheduled job, which is over once it returns
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0);
        // Job id 0 is the pending job the message scheduled. onStartJob must return false, meaning
        // no work is left running once it returns.
        assertFalse(Robolectric.setupService(JobSchedulerService.class).onStartJob(new JobParameters(null, null, job.getId(),
                job.getExtras(), null, null, 0, false, false, false, null, null, null)));
    }

    private void tapTheNotification() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Your order 12 is on its way", shadowOf(shown).getContentText());

        // Sending the content intent acts as the user's tap on the notification.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Splash.class.getName(), opened.getComponent().getClassName());
        assertEquals("12", opened.getStringExtra("noticeDataTarget"));
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Only these two flags are compared after masking, so the intent may carry other flags as
        // well.
        assertEquals(flags, opened.getFlags() & flags);
    }
}
