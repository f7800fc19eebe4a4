package jp.zaltato;

import com.unity3d.player.UnityPlayer;

public class ZaltaTo {
  /**
   * Each call creates a new ZaltaToData for the current Unity activity. set_object_name is
   * passed on unchanged.
   */
  public static ZaltaToData GetKeyboardData(final String set_object_name) {
    return new ZaltaToData(UnityPlayer.currentActivity, set_object_name);
  }
}
