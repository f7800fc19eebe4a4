/*
 * Returns Google Play services availability for Unity's current activity as a ConnectionResult
 * code, where 0 means usable and any other value means it is not.
 */
package jp.zentaro.lib.util;

import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

/**
 * Googleのサービスの状態をチェックするためのクラス
 */
public class ServiceUtil {

    /**
     * @return GoogleServiceの状態 0 以外は接続不可
     */
    public static int isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        return googleApiAvailability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
    }
}
