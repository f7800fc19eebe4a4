/*
 * Reports whether a given permission is granted to the app, using the application context of
 * Unity's current activity.
 */
package jp.zentaro.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

/**
 * Permissionに関わる処理を行うユーティリティクラス
 */
public class PermissionUtil {
    /**
     * Permissionの状態を調べる
     *
     * @param permission Permission
     * @return Permission許可時true, それ以外 false
     */
    public static boolean checkSelfPermission(String permission) {
        // UnityPlayer.currentActivity must be set before this call. The result is true only for
        // PERMISSION_GRANTED.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
