/*
 * Static helpers that read the Google advertising ID and the device's Android ID.
 */
package jp.zentaro.lib.base.google;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GoogleUtil {

	public static void getAdvertisingId(final Context context, final OnGetAdIdListener listener) {
		// The advertising ID lookup blocks, so it runs on a new thread, and the listener is called
		// on that thread, not the UI thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String adId = "";
				boolean isLat = false;
				try {
					AdvertisingIdClient.Info info = AdvertisingIdClient
							.getAdvertisingIdInfo(context);
					adId = info.getId();
					isLat = info.isLimitAdTrackingEnabled();
				} catch (IllegalArgumentException e) {
					return;
				} catch (IllegalStateException e) {
					return;
				} catch (Exception e) { // Unrecoverable error connecting to Google
										// Play services
										// (e.g., the old version of the service doesn't
										// support getting AdvertisingId).
					return;
				} finally {
					// Runs after the early returns as well, so any failure still reports an empty
					// ID with tracking limit false.
					if (listener != null) {
						listener.onGetAdId(adId, isLat);
					}
				}

			}
		});

		thread.start();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
