/*
 * Checks UnityBaseActivity's launch layout and its Play services dialog retry. It also checks how
 * lifecycle events, activity results, new intents and URL schemes are forwarded to an
 * ActivityListener. The last test covers how install-referrer broadcasts are fanned out to
 * receivers named in the install listener's meta-data. The recorder appends one string per
 * callback to calls, so the tests assert on the exact sequence.
 */
package jp.zentaro.lib.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.zentaro.lib.HostTest;

public class UnityBaseActivityTest extends HostTest {
    private final List<String> calls = new ArrayList<String>();

    private final ActivityListener recorder = new ActivityListener() {
        public void onRestart() { calls.add("restart"); }
        public void onStart() { calls.add("start"); }
        public void onResume() { calls.add("resume"); }
        public void onPostResume() { calls.add("postResume"); }
        public void onPause() { calls.add("pause"); }
        public void onStop() { calls.add("stop"); }
        public void onNewIntent(Intent intent) { calls.add("newIntent"); }
        // The request code is appended so results for different requests can be told apart.
        public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result" + requestCode); }
        public void onReceiveUrlScheme(String scheme) { calls.add(scheme); }
    };

    @Test
    public void launchShowsPlayServicesDialogAndRetriesOnceAfterItsResult() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Unity player is the first child of the content view; the web view sits inside the
        // second child and starts hidden.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        View webView = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        assertSame(activity.getWebView(), webView);
        assertEquals(View.GONE, webView.getVisibility());

        // The dialog is shown at launch because Play services are unusable under Robolectric.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause();
        // A result for request 1 makes the next resume show the dialog once more.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        controller.resume();
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // A further pause and resume adds no third dialog, so the retry happens only once per
        // result.
        controller.pause().resume();
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void listenerGetsLifecycleAndUrlSchemes() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("game://launch"));
        // When the launching intent is a VIEW URL, setting a listener delivers that URL at once.
        UnityBaseActivity launched = Robolectric.buildActivity(UnityBaseActivity.class, view).setup().get();
        launched.setListener(recorder);
        assertEquals("game://launch", calls.get(0));

        calls.clear();
        // The normal launch carries no URL, so setting a listener reports nothing.
        activity.setListener(recorder);
        assertTrue(calls.isEmpty());
        // The framework follows restart with start, resume and postResume, giving the order
        // checked below.
        controller.pause().stop().restart().resume();
        shadowOf(activity).callOnActivityResult(5, Activity.RESULT_OK, null);
        Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("game://next?a=1")).putExtra("k", "v");
        // A new VIEW intent reports newIntent first and then its URL.
        controller.newIntent(next);
        assertEquals(List.of("pause", "stop", "restart", "start", "resume", "postResume", "result5",
                "newIntent", "game://next?a=1"), calls);

        // The new intent is also passed to MessageForwardingService with the RECEIVE action,
        // keeping its extras and data.
        Intent forwarded = shadowOf(activity).getNextStartedService();
        assertEquals(new ComponentName(activity, MessageForwardingService.class), forwarded.getComponent());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("v", forwarded.getStringExtra("k"));
        assertEquals(Uri.parse("game://next?a=1"), forwarded.getData());
    }

    /** A receiver named in the install listener's meta-data. */
    public static class NamedReceiver extends BroadcastReceiver {
        /**
         * Static, so every instance records into one list; the test clears it before use.
         */
        static final List<Intent> received = new ArrayList<Intent>();

        public NamedReceiver(Context context) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }

    @Test
    public void installBroadcastReachesReceiversNamedInMetaData() throws Exception {
        PackageManager pm = activity.getPackageManager();
        ComponentName listener = new ComponentName(activity, UnityBaseInstallListener.class);
        ActivityInfo info = pm.getReceiverInfo(listener, PackageManager.GET_META_DATA);
        // Fresh meta-data holds an empty entry and one naming NamedReceiver; the empty entry must
        // not stop delivery to the named one.
        info.metaData = new Bundle();
        info.metaData.putString("empty", "");
        info.metaData.putString("named", NamedReceiver.class.getName());
        // Registering the changed info lets the install listener read these entries when the
        // broadcast arrives.
        shadowOf(pm).addOrUpdateReceiver(info);

        NamedReceiver.received.clear();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName());
        activity.sendBroadcast(referrer);
        idle();
        // Exactly one delivery is expected: the empty entry adds no receiver, and the named one
        // gets the original action.
        assertEquals(1, NamedReceiver.received.size());
        assertEquals("com.android.vending.INSTALL_REFERRER", NamedReceiver.received.get(0).getAction());
    }
}
