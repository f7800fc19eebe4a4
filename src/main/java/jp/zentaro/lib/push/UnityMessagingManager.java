/*
 * Holds, for the whole process, which Unity GameObject and method should receive forwarded push
 * data. Unity code calls regist() and UnityMessagingService reads the two names through the
 * getters when a message arrives. Both stay null until registration succeeds, and the service
 * forwards nothing while the object name is null.
 */
package jp.zentaro.lib.push;

import com.unity3d.player.UnityPlayer;

public class UnityMessagingManager {
    //
    //****************************************************
    // field
    //****************************************************
    private static String s_ReceiveObjectName = null;
    private static String s_ReceiveMethodName = null;

    //
    //****************************************************
    // function: static
    //****************************************************
    public static void regist(String pReceiveObjectName, String pReceiveMethodName)
    {
        if(  UnityPlayer.currentActivity != null )
        {
            s_ReceiveObjectName = pReceiveObjectName;
            s_ReceiveMethodName = pReceiveMethodName;
        }
    }

    public static String getReceiveObjectName()
    {
        return s_ReceiveObjectName;
    }

    public static String getReceiveMethodName()
    {
        return s_ReceiveMethodName;
    }
}
