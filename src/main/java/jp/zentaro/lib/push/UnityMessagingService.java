/*
 * Receives Firebase Cloud Messaging data messages and passes them to Unity and to the notification
 * code. Each data entry other than "isSilent" and "message" is sent to the registered Unity
 * receiver, one UnitySendMessage call per entry. Unless the payload is marked silent, and only
 * when the app is judged to be in the background, the service wakes the screen and posts the
 * "message" value as an immediate notification through NotificationManager.
 */
package jp.zentaro.lib.push;

import android.content.Context;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import jp.zentaro.lib.notification.NotificationData;
import jp.zentaro.lib.notification.NotificationManager;
import jp.zentaro.lib.util.PreferenceUtil;

public class UnityMessagingService extends FirebaseMessagingService
{
    //
    //****************************************************
    // define
    //****************************************************
    private final String KEY_IS_SILENT = "isSilent";
    private final String KEY_MESSAGE = "message";
    private final String TAG = UnityMessagingService.class.getSimpleName();

    //
    //****************************************************
    // function
    //****************************************************
    private void sendMessage(Map<String, String> pData)
    {
        // プッシュメッセージを送っているので、isSilent、message以外の全キーをUnityに送る
        for(Map.Entry<String, String> entry : pData.entrySet())
        {
            String key = entry.getKey();

            if (!KEY_IS_SILENT.equals(key) && !KEY_MESSAGE.equals(key)) {
                // "<キー長>:<キー><値>" の形式
                String sendData = String.format("%d:%s%s", key.length(), key, entry.getValue());
                UnityPlayer.UnitySendMessage(UnityMessagingManager.getReceiveObjectName(), UnityMessagingManager.getReceiveMethodName(),
                    sendData);
            }
        }
    }

    //
    //****************************************************
    // function: private
    //****************************************************
    private boolean isBackground()
    {
        //1.Activityクラスから
        boolean result = false;
        if( UnityPlayer.currentActivity != null ) {
            int value = PreferenceUtil.getInstance(UnityPlayer.currentActivity).getValue("taskRunning", 0);
            result = value <= 0;
        }else{
            result = true;
        }

        return result;
    }

    /**
     * The timeout makes the wake lock release itself, e.g. 20000 keeps the screen on for about 20
     * seconds, after which ON_AFTER_RELEASE briefly extends it.
     */
    @SuppressWarnings("deprecation")
    private void wakeUp(long timeout)
    {
        //画面ロック解除とスクリーンオン
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
            "disableLock");
        wakeLock.acquire(timeout);
    }

    //
    //****************************************************
    // function: public
    //****************************************************
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data != null && data.size() > 0) {
            // Forwarding happens before the silent check, so silent payloads still reach Unity.
            if (UnityMessagingManager.getReceiveObjectName() != null) {
                sendMessage(data);
            }

            // A silent payload needs a numeric "isSilent" other than 0; a non-numeric value makes
            // parseInt throw.
            boolean bSilent = data.containsKey(KEY_IS_SILENT) && Integer.parseInt(data.get(KEY_IS_SILENT)) != 0;
            if (!bSilent && isBackground()) {
                wakeUp(20000);
                String msg = data.get(KEY_MESSAGE);
                // Zero delay, so send() posts at once with notify id 0, replacing any earlier
                // immediate notification.
                NotificationData notificationData = new NotificationData(msg, getApplicationContext());
                NotificationManager.send(notificationData);
            }
        }
    }
}
