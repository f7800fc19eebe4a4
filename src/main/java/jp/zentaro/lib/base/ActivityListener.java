/*
 * Callbacks that UnityBaseActivity invokes for lifecycle events, new intents, activity results and
 * incoming view URLs.
 */
package jp.zentaro.lib.base;

import android.content.Intent;

public interface ActivityListener {
	void onRestart();
	void onStart();
	void onResume();
	void onPostResume();
	void onPause();
	void onStop();
	void onNewIntent(Intent intent);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onReceiveUrlScheme(String scheme);
}
