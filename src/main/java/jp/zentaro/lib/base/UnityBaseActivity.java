/*
 * Extends the Unity player activity so that it keeps the Google Play security provider updated,
 * overlays a UnityWebView, and passes lifecycle events and incoming URLs to one registered
 * ActivityListener. When the provider install fails, the Play services error dialog is shown. Its
 * result arrives in onActivityResult, which sets a flag that onPostResume uses for one retry. Each
 * lifecycle override calls super first and then the listener, if one is set. View-intent URLs
 * reach the listener through sendScheme, both from onNewIntent and when setListener is called.
 */
package jp.zentaro.lib.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.messaging.MessageForwardingService;
import com.linecorp.trident.unity.TridentUnityPlayerActivity;

import jp.zentaro.lib.base.webkit.UnityWebView;

public class UnityBaseActivity extends TridentUnityPlayerActivity implements
		ProviderInstaller.ProviderInstallListener {
	/**
	 * Request code for the Play services error dialog; onActivityResult matches it to schedule the
	 * provider retry.
	 */
	private static final int ERROR_DIALOG_REQUEST_CODE = 1;
	/**
	 * Set by onActivityResult and cleared by onPostResume, so each dialog result leads to at most
	 * one install attempt.
	 */
	private boolean mRetryProviderInstall;

	private UnityWebView mWebView;

	/**
	 * Sync the security provider with the latest version in Google Play
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs asynchronously and reports back through onProviderInstalled or
		// onProviderInstallFailed on this activity.
		ProviderInstaller.installIfNeededAsync(this, this);

		// WebViewを追加
		mWebView = new UnityWebView(this);
		// Added after super.onCreate, so the wrapper goes into the content area after the player's
		// view; the WebView starts hidden because its constructor calls setVisibility(false).
		FrameLayout layout = new FrameLayout(this);
		layout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));
		addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onProviderInstalled() {
		// The provider is now up-to-date.
	}

	@Override
	public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
		GoogleApiAvailability availability = GoogleApiAvailability
				.getInstance();
		// Only the user-resolvable branch can lead to a retry: finishing the dialog comes back
		// through onActivityResult, while cancelling it goes to the not-available hook.
		if (availability == null) {
			// Google Play services is not available.
			onGoogleApiNotAvailable();
		} else if (availability.isUserResolvableError(errorCode)) {
			// Recoverable error. Show a dialog prompting the user to
			// install/update/enable Google Play services.
			availability.getErrorDialog(this, errorCode,
					ERROR_DIALOG_REQUEST_CODE, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// On cancel
							onProviderInstallerNotAvailable();

						}
					}).show();
		} else {
			// Google Play services is not available.
			onProviderInstallerNotAvailable();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (this.mActivityListener != null) {
			this.mActivityListener.onRestart();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (this.mActivityListener != null) {
			this.mActivityListener.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.mActivityListener != null) {
			this.mActivityListener.onResume();
		}
	}

	/**
	 * Retry the security provider update if it was requested.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (this.mActivityListener != null) {
			this.mActivityListener.onPostResume();
		}

		if (this.mRetryProviderInstall) {
			// We can now safely retry installation.
			ProviderInstaller.installIfNeededAsync(this, this);
		}

		this.mRetryProviderInstall = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (this.mActivityListener != null) {
			this.mActivityListener.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (this.mActivityListener != null) {
			this.mActivityListener.onStop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code counts, so a failed or cancelled resolution still triggers one retry.
		if (requestCode == UnityBaseActivity.ERROR_DIALOG_REQUEST_CODE) {
			// Retry the provider installation in onPostResume.
			this.mRetryProviderInstall = true;
		}

		if (this.mActivityListener != null) {
			this.mActivityListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (this.mActivityListener != null) {
			this.mActivityListener.onNewIntent(intent);
		}

		this.sendScheme(intent);

		// Every new intent, with its extras and data, is also handed to MessageForwardingService
		// under the receive action, whether or not a listener is set.
		Intent messageIntent = new Intent(this, MessageForwardingService.class);
		messageIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
		messageIntent.putExtras(intent);
		messageIntent.setData(intent.getData());

		this.startService(messageIntent);
	}

	/**
	 * Called when GoogleApiAvailability is not available.
	 */
	private void onGoogleApiNotAvailable() {
	}

	private void onProviderInstallerNotAvailable() {
	}

	/**
	 * Null until setListener is called; the forwarders check it, so events that arrive earlier are
	 * dropped, except the launch URL, which setListener replays.
	 */
	private ActivityListener mActivityListener;
	public void setListener(ActivityListener listener)
	{
		this.mActivityListener = listener;
		// Replays the intent from getIntent, so a listener registered after startup still receives
		// the URL the activity was opened with.
		this.sendScheme(this.getIntent());
	}

	private void sendScheme(Intent intent)
	{
		if (this.mActivityListener == null) {
			return;
		}

		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if(uri != null) {
				this.mActivityListener.onReceiveUrlScheme(uri.toString());
			}
		}
	}

	public UnityWebView getWebView(){ return mWebView; }
}
