/*
 * Tests NotificationManager.send with and without a delay. An immediate send posts a notification
 * and shows a toast. A delayed send schedules an RTC_WAKEUP alarm whose PendingIntent posts the
 * notification when fired, and cancel removes that alarm. posted inflates the notification's
 * RemoteViews to check the title, the text and the intent that reopens UnityBaseActivity.
 */
package jp.zentaro.lib.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import jp.zentaro.lib.HostTest;

public class NotificationManagerTest extends HostTest {
    private String text(View root, String id) {
        // Ids are looked up by name in the jp.zaltato package, where the notification layouts
        // live.
        return ((TextView) root.findViewById(activity.getResources().getIdentifier(id, "id", "jp.zaltato"))).getText().toString();
    }

    /** Checks the notification posted under {@code id}. */
    private void posted(int id, String message) {
        Notification notification = notifications().getNotification(id);
        assertNotNull(notification);
        assertEquals(message, notification.tickerText.toString());
        // Applying the RemoteViews into a throwaway parent gives real views to read.
        View content = notification.contentView.apply(activity, new FrameLayout(activity));
        assertEquals("ZaltaTo", text(content, "title"));
        TextView text = content.findViewById(activity.getResources().getIdentifier("text", "id", "jp.zaltato"));
        assertEquals(message, text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("jp.zentaro.lib.base.UnityBaseActivity", shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT, shadowOf(notification.contentIntent).getFlags());
    }

    @Test
    public void sendWithoutDelayPostsNotificationAndToast() {
        NotificationManager.send(new NotificationData(7, "hello", activity));
        idle();
        posted(7, "hello");
        assertEquals("hello", text(ShadowToast.getLatestToast().getView(), "message"));
    }

    @Test
    public void sendWithDelaySchedulesAlarmThatPostsLater() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        NotificationManager.send(new NotificationData(3, "later", 60, activity));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay of 60 is in seconds: the trigger is now + 60000 ms, within 1 s of tolerance.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);
        assertNull(notifications().getNotification(3));

        Thread.sleep(1100);
        // After 1.1 s getDelayTime(3) returns 1, while id 4, never scheduled, returns 0.
        assertEquals(1, NotificationManager.getDelayTime(3));
        assertEquals(0, NotificationManager.getDelayTime(4));

        // Firing the alarm's PendingIntent sends the broadcast that NotificationReceiver turns
        // into a posted notification.
        alarm.operation.send();
        idle();
        posted(3, "later");

        // Cancelling by id also removes the alarm, leaving none scheduled.
        NotificationManager.cancel(3);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
