/*
 * Feeds RemoteMessages into UnityMessagingService and checks when push data reaches the Unity
 * object and method registered through UnityMessagingManager.regist, and when a notification is
 * posted. Each push carries item and message data, plus an optional isSilent flag.
 */
package jp.zentaro.lib.push;

import static org.junit.Assert.*;

import android.os.PowerManager;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import jp.zentaro.lib.HostTest;
import jp.zentaro.lib.util.PreferenceUtil;

public class UnityMessagingServiceTest extends HostTest {
    private final UnityMessagingService service = Robolectric.buildService(UnityMessagingService.class).create().get();

    private void receive(String isSilent) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender").addData("item", "42").addData("message", "hi");
        if (isSilent != null) {
            builder.addData("isSilent", isSilent);
        }
        service.onMessageReceived(builder.build());
        idle();
    }

    @Test
    public void pushDataReachesUnityAndNotifiesInBackground() {
        // With no registration, push data is not sent to Unity.
        UnityMessagingManager.regist(null, null);
        receive(null);
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        UnityMessagingManager.regist("Push", "OnPush");
        receive("0");
        assertEquals(1, UnityPlayer.sentMessages.size());
        // The data arrives as 4:item42: the key's length 4, a colon, then the key and value; only
        // the item pair appears.
        assertArrayEquals(new String[] {"Push", "OnPush", "4:item42"}, lastMessage());
        assertEquals(1, notifications().size());
        // Posting holds a wake lock, and the notification's ticker is the message value.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("hi", notifications().getNotification(0).tickerText.toString());
    }

    @Test
    public void silentPushOrRunningTaskPostsNothing() {
        // isSilent 1 suppresses the notification, and so does a taskRunning preference of 1.
        receive("1");
        PreferenceUtil.getInstance(activity).setValue("taskRunning", 1);
        receive(null);
        assertEquals(0, notifications().size());
    }
}
