/*
 * Handles incoming GCM broadcasts. For a data message with a non-empty extras bundle, it reads two
 * payload strings and shows them either as a system notification or as a dialog in the running
 * activity. The choice rests on the static MainFragmentActivity.sCurrActivity: when it is null
 * there is no activity to hold a dialog, so a notification is posted instead.
 */
package com.pribetro.android.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pribetro.android.R;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;

/**
 * Receiver that handles GCM messages
 */
public class PribetroPushBroadcastReceiver extends WakefulBroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);
        
        // Only MESSAGE_TYPE_MESSAGE is handled; any other message type, or an empty bundle, falls
        // through and nothing is shown.
        if (!extras.isEmpty() && TextUtils.equals(messageType, GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {
            // Either value is null when the payload lacks that key; both are passed on unchanged
            // as title and text.
            String msg1 = extras.getString(PribetroPushConstants.PUSH_EXTRA_KEY_TEST_1);
            String msg2 = extras.getString(PribetroPushConstants.PUSH_EXTRA_KEY_TEST_2);
            
            if (MainFragmentActivity.sCurrActivity == null) {
                displayNotification(context, msg1, msg2);
            } else {
                ((BaseFragmentActivity)MainFragmentActivity.sCurrActivity).displayPushDialog(msg1, msg2);
            }
        }
    }
    
    private void displayNotification(Context context, String msg1, String msg2) {
        // When the user clicks the notification, open our app.
        PackageManager pm = context.getPackageManager();
        // Tapping the notification fires the app's launch intent, the same one the home screen
        // launcher uses.
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, launchIntent, 0);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                .setAutoCancel(true);
        b.setSmallIcon(R.drawable.ic_launcher);
        b.setContentTitle(msg1);
        b.setContentText(msg2);
        
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        b.setSound(defaultSoundUri);
        b.setContentIntent(contentIntent);

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new push replace the notification left by the previous one
        // rather than stacking.
        nm.notify(0, b.build());
    }
    
}
