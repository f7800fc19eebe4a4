/*
 * Delivers a NotificationData either immediately or later through AlarmManager, and lets Unity
 * code cancel a pending alarm or ask how long ago one was set. send() with a zero delay posts the
 * notification, plays the default notification sound and shows a custom toast. With a delay it
 * schedules a broadcast carrying the message and id, and records the scheduling time in
 * preferences under the action name plus the id. cancel() and getDelayTime() rebuild that same
 * action and key from the current Unity activity's package, so they only match alarms created in
 * the same package.
 */
package jp.zentaro.lib.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.zentaro.lib.util.PreferenceUtil;

public class NotificationManager {
    //
    //****************************************************
    // define
    //****************************************************
    public static final String KEY_MESSAGE = "KEY_MESSAGE";
    public static final String KEY_NOTIFY_ID = "KEY_NOTIFY_ID";

    //
    //****************************************************
    // function: static
    //****************************************************
    public static void send(NotificationData pData) {

        // Zero only when the data was built with a delay of zero seconds.
        if(pData.getDelayTimeMillis() == 0) {
            // 通知
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) pData.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(pData.getNotifyId(), pData.getNotification());

            // 通知音再生
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtoneSound = RingtoneManager.getRingtone(pData.getContext(), soundUri);
            if (ringtoneSound != null) {
                ringtoneSound.play();
            }

            // トースト表示
            showToast(pData.getContext(), pData.getMessage());
        }else{
            // アラームのセット
            Intent intent = new Intent(pData.getActionName());
            intent.putExtra(KEY_MESSAGE, pData.getMessage());
            intent.putExtra(KEY_NOTIFY_ID, pData.getNotifyId());

            // The notify id is the request code, so each id gets its own alarm, and scheduling the
            // same id again replaces the earlier alarm and refreshes its extras.
            PendingIntent wakeUpPendingIntent = PendingIntent.getBroadcast(
                pData.getContext(),
                pData.getNotifyId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);//レシーバに渡すPendingIntent

            // アラームのセット
            AlarmManager alarmManager = (AlarmManager)pData.getContext().getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device, e.g. a 60-second delay fires
            // 60,000 ms after now.
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + pData.getDelayTimeMillis(), wakeUpPendingIntent);

            PreferenceUtil util = PreferenceUtil.getInstance(pData.getContext());
            // Stores when the alarm was set, not when it fires; getDelayTime() reads this key
            // back.
            util.setValue( pData.getActionName() + pData.getNotifyId(), System.currentTimeMillis());
        }
    }

    /**
     * Does nothing if no Unity activity is running.
     */
    public static void cancel(int pNotifyId)
    {
        if( UnityPlayer.currentActivity != null )
        {
            Context context = UnityPlayer.currentActivity.getApplicationContext();

            // Must equal the action built by NotificationData; extras are not part of
            // PendingIntent matching, so action plus request code find the alarm set by send().
            Intent intent = new Intent(context.getPackageName() + ".ACTION_NOTIFICATION");
            PendingIntent wakeUpPendingIntent = PendingIntent.getBroadcast(
                context,
                pNotifyId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);//レシーバに渡すPendingIntent

            // アラームの破棄
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(wakeUpPendingIntent);
        }
    }

    /**
     * Returns seconds elapsed since send() last scheduled this id, e.g. scheduled 90,000 ms ago
     * gives 90; it is 0 when nothing was recorded or no Unity activity exists.
     */
    public static int getDelayTime(int pNotifyId)
    {
        int time = 0;

        if( UnityPlayer.currentActivity != null )
        {
            Context context = UnityPlayer.currentActivity.getApplicationContext();

            // Built only to obtain the action name, so the preference key matches the one written
            // by send().
            NotificationData data = new NotificationData(pNotifyId, "", context);

            PreferenceUtil util = PreferenceUtil.getInstance(context);
            long last = util.getValue( data.getActionName() + pNotifyId, 0L);

            if(last != 0)
            {
                time = (int)((System.currentTimeMillis() - last) / 1000);
            }
        }

        return time;
    }

    //
    //****************************************************
    // function: private
    //****************************************************
    private static void showToast(final Context pContext, final String pMessage) {
        // Posts to the main looper so the toast's views are created on the UI thread even when
        // send() runs on a service worker thread.
        Handler handler = new Handler(pContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Resources resources = pContext.getResources();

                LayoutInflater inflater = (LayoutInflater) pContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates the app's "notification_dialog" layout, which must contain "message"
                // and "time" text views.
                View layout = inflater.inflate(resources.getIdentifier("notification_dialog", "layout", pContext.getPackageName()), null);

                TextView messageTextView = (TextView) layout
                    .findViewById(resources.getIdentifier("message", "id", pContext.getPackageName()));
                messageTextView.setText(pMessage);

                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                String date = formatter.format(calendar.getTime());

                TextView timeTextView = (TextView) layout
                    .findViewById(resources.getIdentifier("time", "id", pContext.getPackageName()));
                timeTextView.setText(date);

                Toast toast = new Toast(pContext);
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_SHORT);
                // Pins the short toast to the top edge with no offset.
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        });
    }
}
