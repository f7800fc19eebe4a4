/*
 * Shared Robolectric base for the library's tests. Before each test it clears PreferenceUtil's
 * cached instance and the recorded Unity messages, routes AsyncTasks to a paused executor and
 * launches UnityBaseActivity to the resumed state. Subclasses use idle to run pending work and the
 * helpers to read notifications and the last message sent to Unity.
 */
package jp.zentaro.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import jp.zentaro.lib.base.UnityBaseActivity;
import jp.zentaro.lib.util.PreferenceUtil;

/** Launches UnityBaseActivity from the manifest's launcher entry, as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected PausedExecutorService executor;
    protected ActivityController<UnityBaseActivity> controller;
    protected UnityBaseActivity activity;

    @Before
    public void launch() throws Exception {
        // PreferenceUtil keeps the context of its first call; each test has a new application.
        Field instance = PreferenceUtil.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Without this, lastMessage could read a message recorded by an earlier test.
        UnityPlayer.sentMessages.clear();
        // A paused executor holds AsyncTasks until idle runs them, so each test decides when
        // background work happens.
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("jp.zaltato");
        controller = Robolectric.buildActivity(UnityBaseActivity.class, launch).setup();
        activity = controller.get();
        idle();
    }

    /** Runs queued AsyncTasks and main-looper work until nothing is left. */
    protected void idle() {
        // Main-looper work can queue AsyncTasks and their results post back to the looper, so the
        // two are drained in turn until runAll finds nothing left.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    protected String[] lastMessage() {
        // Throws when no message has been sent; each entry holds the object name, the method name
        // and the text.
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }
}
