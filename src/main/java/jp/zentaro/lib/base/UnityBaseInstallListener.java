/*
 * Install broadcast receiver that, after the parent has handled the intent, passes the same intent
 * to extra receivers named by class as string values in its own manifest metadata. Each one is
 * created through a public constructor taking a Context.
 */
package jp.zentaro.lib.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.linecorp.trident.interop.growthy.TridentGrowthyInstallListener;

import java.lang.reflect.Constructor;

public class UnityBaseInstallListener extends TridentGrowthyInstallListener {
	final String TAG = "UBInstallListener";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// BroadcastReceiverをメタデータから取得して呼び出す
		try {
			PackageManager pm = context.getPackageManager();
			ComponentName cn = new ComponentName(context, this.getClass());
			ActivityInfo aInfo = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA);
			Bundle meta = aInfo.metaData;
			// Keys with no string value are skipped. Any exception, such as absent metadata, an
			// unknown class or no Context constructor, is logged and ends the loop, so later
			// receivers are not called.
			for (String key : meta.keySet()) {
				String classString = meta.getString(key, "");
				if (classString.equals("")) {
					continue;
				}

				// Classを取得
				Class<?> aClass = Class.forName(classString);
				Constructor<?> constructor = aClass.getConstructor(Context.class);
				BroadcastReceiver receiver = (BroadcastReceiver)constructor.newInstance(context);
				receiver.onReceive(context, intent);
			}
		} catch (Exception e) {
			Log.e(this.TAG, e.toString());
		}
	}
}
