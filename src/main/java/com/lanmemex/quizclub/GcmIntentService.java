/*
 * Turns incoming push messages into system notifications. onHandleIntent checks the message type
 * and, for regular messages only, passes the "message" and "title" extras to sendNotification. It
 * then calls completeWakefulIntent so that the wake lock taken by GcmBroadcastReceiver is
 * released. sendNotification asks GameData for user data, builds the notification and posts it
 * under a fixed id.
 */
package com.lanmemex.quizclub;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanmemex.utils.GameData;

public class GcmIntentService extends IntentService {
    /**
     * Every notification uses this one id, so a new message replaces one still shown instead of
     * stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM Demo";
    NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;
 
	public GcmIntentService() {
        // The name given to IntentService labels its worker thread, where onHandleIntent runs.
        super("GcmIntentService");
    }
 
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Only regular GCM
             * messages are turned into notifications; send errors and
             * deleted-message notices are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
            	// ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	// Post notification of received message.
            	sendNotification(extras.getString("message"),extras.getString("title"));
                // Logged only for regular messages, with the whole extras bundle written to the
                // log.
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
    	// Passes an empty title, which the two-argument overload replaces with the app name.
    	sendNotification(msg,"");
    }
	
    private void sendNotification(String msg,String title) {
    	GameData gData = new GameData(GcmIntentService.this,GcmIntentService.class);
    	gData.GetUserData();
    	
        // A null or empty title both fall back to the app name; null is checked first because
        // isEmpty on null would throw.
        if (title==null)
        	title = getString(R.string.app_name);
        
        if (title.isEmpty())
        	title = getString(R.string.app_name);
        
        // Vibration pattern in milliseconds, alternating wait and vibrate: wait 0, vibrate 100,
        // pause 200, vibrate 300, pause 200, vibrate 500.
        long[] vibrate = {0, 100, 200, 300,200,500};
    	
    	mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        // Tapping the notification opens LoadingScreen; the request code and flags are both 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, LoadingScreen.class), 0);

        // The LED blinks green, 1500 ms on and 1500 ms off, with the default notification sound,
        // and setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        	.setSmallIcon(R.drawable.ic_launcher)
        	.setContentTitle(title)
        	.setStyle(new NotificationCompat.BigTextStyle()
        	.bigText(msg))
        	.setContentText(msg)
        	.setLights(Color.GREEN, 1500, 1500)
        	.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        	.setAutoCancel(true);
        
        // Vibration is added only when the application's _cbVibrate flag is set, while sound and
        // lights always apply.
        if (((QuizApp) GcmIntentService.this.getApplication())._cbVibrate)
        	mBuilder.setVibrate(vibrate);
        
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
