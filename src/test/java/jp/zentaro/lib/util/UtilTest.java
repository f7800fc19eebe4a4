/*
 * Covers the util helpers under Robolectric. It checks PreferenceUtil round trips for each value
 * type, with strings stored encrypted, and that PermissionUtil follows granted permissions. It
 * also checks ServiceUtil's Play services result, that LogUtil writes only when debuggable, and
 * GoogleUtil's advertising id and ANDROID_ID lookups.
 */
package jp.zentaro.lib.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.zentaro.lib.HostTest;
import jp.zentaro.lib.base.google.GoogleUtil;
import jp.zentaro.lib.base.google.OnGetAdIdListener;

public class UtilTest extends HostTest {
    @Test
    public void preferencesRoundTripWithStringsEncrypted() {
        PreferenceUtil prefs = PreferenceUtil.getInstance(activity);
        prefs.setValue("i", 3);
        prefs.setValue("l", 4L);
        prefs.setValue("f", 1.5f);
        prefs.setValue("b", true);
        prefs.setValue("s", "こんにちは");
        assertEquals(3, prefs.getValue("i", 0));
        assertEquals(4L, prefs.getValue("l", 0L));
        assertEquals(1.5f, prefs.getValue("f", 0f), 0f);
        assertTrue(prefs.getValue("b", false));
        assertEquals("こんにちは", prefs.getValue("s", ""));
        // The raw stored string differs from the input but decrypts back to it with CryptUtil.
        String stored = activity.getSharedPreferences(prefs.GetPreferenceKey(), Context.MODE_PRIVATE).getString("s", null);
        assertNotEquals("こんにちは", stored);
        assertEquals("こんにちは", CryptUtil.decrypt(stored));
        activity.getSharedPreferences(prefs.GetPreferenceKey(), Context.MODE_PRIVATE).edit().putString("bad", "broken").commit();
        // A stored value that fails to decrypt yields null rather than the default; only a missing
        // key yields the default.
        assertNull(prefs.getValue("bad", "def"));
        assertEquals("def", prefs.getValue("absent", "def"));
        assertTrue(prefs.containsKey("i"));
        assertTrue(prefs.remove("i"));
        assertFalse(prefs.containsKey("i"));
        // After remove, reads fall back to the given default.
        assertEquals(9, prefs.getValue("i", 9));
    }

    @Test
    public void permissionCheckFollowsGrant() {
        assertFalse(PermissionUtil.checkSelfPermission(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtil.checkSelfPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void playServicesCheckReportsUnusable() {
        // Robolectric's package manager holds no genuine Play services.
        assertEquals(ConnectionResult.SERVICE_INVALID, ServiceUtil.isGooglePlayServicesAvailable());
    }

    @Test
    public void logOnlyWhenDebuggable() {
        ShadowLog.clear();
        LogUtil.debug("hidden");
        LogUtil.error("hidden");
        assertTrue(ShadowLog.getLogsForTag("ZentaroAndroidLib").isEmpty());
        // The debug switch is global, so finally turns it off again to keep later tests
        // unaffected.
        LogUtil.setDebuggable(true);
        try {
            LogUtil.error("shown");
            assertEquals(Log.ERROR, ShadowLog.getLogsForTag("ZentaroAndroidLib").get(0).type);
            assertEquals("shown", ShadowLog.getLogsForTag("ZentaroAndroidLib").get(0).msg);
        } finally {
            LogUtil.setDebuggable(false);
        }
    }

    @Test
    public void deviceIdsComeFromPlayServicesAndSettings() throws Exception {
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The id is delivered through a listener, possibly on another thread, so a latch waits up
        // to 10 s for it.
        GoogleUtil.getAdvertisingId(activity, new OnGetAdIdListener() {
            public void onGetAdId(String adId, boolean isLat) {
                result[0] = adId + ":" + isLat;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Without usable Play services the id comes back empty, with limit-ad-tracking false.
        assertEquals(":false", result[0]);

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // The Android id is read straight from secure settings.
        assertEquals("a1b2", GoogleUtil.getAndroidId(activity));
    }
}
