/*
 * Callbacks reporting sign-in with an ID token, sign-out, and result codes.
 */
package jp.zentaro.lib.base.google;

public interface GoogleSignInListener {
	void onSignIn(String idToken);
	void onSignOut();
	void onResponse(int resultCode);
}
