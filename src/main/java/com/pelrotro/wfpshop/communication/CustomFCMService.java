/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. Each incoming message
 * is reduced to a body and an optional target. Those go either to NotifierService through a start
 * intent or, on Android O and later while no foreground process belongs to the app, to
 * JobSchedulerService through a one-off job whose extras carry the same two strings. A refreshed
 * token is first stored in preferences. When a user is signed in it is then posted to the server,
 * and a "00" status saves it on the local user record.
 */
package com.pelrotro.wfpshop.communication;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrotro.wfpshop.controllers.Common;
import com.pelrotro.wfpshop.storage.DataObjects;
import com.pelrotro.wfpshop.storage.assets_prefs.MySharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Custom implementation of the Firebase Cloud Messaging service
 * which handles notifications to the application.
 */
public class CustomFCMService extends FirebaseMessagingService {

    /**
     * Assigned only in onNewToken; updateFCM reads it for the app signature, so updateFCM must run
     * after onNewToken has set it.
     */
    private Context appContext;
    /**
     * Current user fetched in onNewToken, later replaced by the record saveValue returns after a
     * successful server update.
     */
    private DataObjects.DataObject_User userObject;
    private static final String TAG = "MyFMService";
    /**
     * Application object set in onNewToken and used by updateFCM and its response listener for
     * hashing, the database and saveValue.
     */
    private Common applicationClass;
    public CustomFCMService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String msgBody = null;
        String msgTarget = null;

        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Entire Notification: " + remoteMessage.getNotification());
        Log.w(TAG, "FCM Data Message: " + remoteMessage.getData());

        //Check if the data is a notification with a body
        if (remoteMessage.getNotification() != null){
            // A notification payload supplies only the body, so msgTarget stays null on this path.
            msgBody = remoteMessage.getNotification().getBody();
        }else{
            // Data-only payload: either key may be absent, and Map.get then gives null, which is
            // passed on as a null extra.
            msgBody = remoteMessage.getData().get("message");
            msgTarget = remoteMessage.getData().get("orderTarget");
        }

        //Pass it along to a service that will notify the user
        Intent serviceIntent = new Intent(getApplicationContext(), NotifierService.class);
        // The type is always new-message here, and the non-stick value makes NotifierService
        // return START_NOT_STICKY.
        serviceIntent.putExtra(NotifierService.NOTICE_TYPE, NotifierService.NOTICETYPE_NEWMESSAGE);
        serviceIntent.putExtra(NotifierService.NOTICE_CONTENT, msgBody);
        serviceIntent.putExtra(NotifierService.NOTICE_TARGET, msgTarget);
        serviceIntent.putExtra(NotifierService.STICKY_TYPE, NotifierService.STICKY_TYPE_NONSTICK);
        try {
            // From Android O a background app may not start a service, so that case goes through
            // JobScheduler and serviceIntent goes unused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isAppIsInBackground(getApplicationContext())) {
                    //Schedule a job to show the notification while the app is in the background
                    ComponentName mServiceComponent = new ComponentName(getApplicationContext(), JobSchedulerService.class);
                    // Every message uses job id 0, and scheduling with an id still pending
                    // replaces that job, so two pushes inside the delay window show only the later
                    // one.
                    JobInfo.Builder jobBuilder = new JobInfo.Builder(0, mServiceComponent);
                    // The job runs no sooner than 1 s and no later than 5 s after it is scheduled.
                    jobBuilder.setMinimumLatency(1000);//1 second
                    jobBuilder.setOverrideDeadline(5000);//5 seconds.

                    PersistableBundle bundle = new PersistableBundle();
                    // These keys must match what JobSchedulerService reads: "service" selects its
                    // Notification branch, then messageBody and targetAudience.
                    bundle.putString("service", "Notification");
                    bundle.putString("messageBody", msgBody);
                    bundle.putString("targetAudience", msgTarget);

                    jobBuilder.setExtras(bundle);

                    JobScheduler jobScheduler = getSystemService(JobScheduler.class);
                    // With no JobScheduler available nothing is scheduled and this message is not
                    // shown.
                    if (jobScheduler != null) {
                        jobScheduler.schedule(jobBuilder.build());
                    }
                } else {
                    startService(serviceIntent);
                }
            } else {
                startService(serviceIntent);
            }
        } catch (Exception e) {
            // Any failure here, including a refused startService, is only printed and the message
            // is not retried.
            e.printStackTrace();
        }

    }

    /**
     * Starts at true and turns false only when a running process at foreground importance lists
     * this package, e.g. app on screen gives false. If the lookup throws, such as on a null
     * process list, the caught exception leaves true, so the job path is taken.
     */
    public boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo runningProcess : am.getRunningAppProcesses()) {
                if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : runningProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isInBackground;
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.w(TAG, "FCM Token refreshed");
        appContext = getApplicationContext();
        applicationClass = (Common) getApplication();
        MySharedPreferences appPrefs;
        appPrefs = new MySharedPreferences(this);
        try {
            // The token is saved under "fcmToken" before any user or network check, so it is kept
            // even when nobody is signed in or the device is offline.
            appPrefs.getMainEditor().putString("fcmToken", s).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Check if we have a current user session
        userObject = applicationClass.fetchCurrentUser();
        // Without a current user there is no userId to send, so the server update is skipped.
        if(userObject != null){
            //Then see if we need to update the application's FCM key value
            updateFCM(s);
        }

    }


    /**
     * Posts the token for the current user and, on a "00" status, stores it on the local user
     * record; when offline it returns without sending anything.
     */
    private void updateFCM(final String fcm){
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        if(!connectionDetector.isConnectedToInternet()){
            return;
        }
        String apiUrlPath = "";
        JSONObject jsonData;
        Map<String, String> mapData = new HashMap<>();

        try {
            jsonData = new JSONObject();
            // Needs appContext and applicationClass, both set by onNewToken before it calls this
            // method.
            jsonData.put("appSignature", applicationClass.md5(applicationClass.checkAppSignature(appContext)));
            // userObject is non-null here because the only caller checks it first.
            jsonData.put("userId", userObject.getValue("_id"));
            jsonData.put("fcMKey", fcm);
            apiUrlPath = "Users/update_fcm";

            // The server expects the whole JSON object under the single field "requestData".
            mapData.put("requestData", jsonData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener receives the raw response body as a string.
        Utility_HTTP_Volley.getInstance().openConnection(
                "updateFCM",
                Constants.getApiUrl(apiUrlPath),
                "POST",
                mapData,
                new Common.ResponseListener<String>() {
                    @Override
                    public void getResult(String getResponse) {
                        String status;
                        if (!TextUtils.isEmpty(getResponse)) {
                            try {
                                JSONTokener jsonGenParser = new JSONTokener(getResponse);
                                // nextValue parses just the first JSON value, so an array or bare
                                // string takes the else branch instead of throwing in the
                                // JSONObject constructor.
                                Object jsonObject = jsonGenParser.nextValue();
                                if (jsonObject instanceof JSONObject) {
                                    JSONObject jsonResponse = new JSONObject(getResponse);
                                    // getString throws when "status" is missing, which the catch
                                    // below logs along with the response.
                                    status = jsonResponse.getString("status");
                                    if(!TextUtils.isEmpty(status)){
                                        status = status.trim();
                                    }
                                    Log.d(TAG, "Status received is:" + status);

                                    // Only "00" counts as success: " 00 " passes after trimming,
                                    // while "01" or an empty status is logged as an error.
                                    if (!TextUtils.isEmpty(status) && status.contentEquals("00")) {
                                        //Then update the user details in memory
                                        applicationClass.getDB().open();
                                        userObject = userObject.saveValue("fcmKey", fcm, applicationClass);
                                        Log.d(TAG, "Updated user fcm key");
                                    }else{
                                        Log.e(TAG, "Error occurred with status: " + status);
                                    }

                                } else {
                                    Log.e(TAG, "Response is not an object: " + getResponse);
                                    //No object
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                Log.e(TAG, "Error occurred with response: " + getResponse);
                            }


                        } else {
                            Log.e(TAG, "Empty response: " + getResponse);
                            //Empty Response
                        }

                    }
                });


    }
}
