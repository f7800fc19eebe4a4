/*
 * Callbacks UnityWebView fires for page start, finish, errors, and progress snapshots.
 */
package jp.zentaro.lib.base.webkit;

public interface UnityWebViewListener {
    void onPageProgress(int progress);
    void onPageStarted(String url);
    void onPageFinished(String url);
    void onReceivedError(int errorCode, String description, String failingUrl);
}
