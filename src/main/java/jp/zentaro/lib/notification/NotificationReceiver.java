/*
 * Rebuilds a NotificationData from the alarm intent's message and id extras and passes it to
 * NotificationManager.send, which posts it.
 */
package jp.zentaro.lib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * NotificationManager.send が遅延送信で設定したアラームを受け取り、通知を表示する
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(NotificationManager.KEY_MESSAGE);
        // A missing id extra becomes 0.
        int notifyId = intent.getIntExtra(NotificationManager.KEY_NOTIFY_ID, 0);
        NotificationManager.send(new NotificationData(notifyId, message, context));
    }
}
