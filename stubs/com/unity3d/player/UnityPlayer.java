package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (not the engine): the view that the Unity activity
 * shows. It sets currentActivity, and UnitySendMessage prints each call and keeps it in
 * sentMessages, where a run reads what the game's scripts would have received.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Each entry is { object, method, text }. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String object, String method, String text) {
        System.out.println("UnitySendMessage(" + object + ", " + method + ", " + text + ")");
        sentMessages.add(new String[] { object, method, text });
    }
}
