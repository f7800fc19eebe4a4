package com.linecorp.trident.interop.growthy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the game SDK's install-tracking receiver; the tracking service is not rebuilt, so
 * it takes the broadcast and does nothing more.
 */
public class TridentGrowthyInstallListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
