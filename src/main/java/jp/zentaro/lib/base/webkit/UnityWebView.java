/*
 * WebView overlaid on the Unity player, driven by methods that may be called from outside the UI
 * thread. Commands post their work with runOnUiThread, and when called from another thread they
 * return without waiting. The WebViewClient caches load and error state in fields, updateWebView
 * refreshes the navigation and progress snapshots, and the getters only return those cached
 * values. Pages send strings back through the UnityInterface object, which the caller drains with
 * pollWebViewMessage.
 */
package jp.zentaro.lib.base.webkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.concurrent.SynchronousQueue;

public class UnityWebView extends WebView {

	private UnityWebJsInterface mUnityWebJsInterface;

	/**
	 * Passes one message at a time: pushMessage blocks the JavaScript bridge thread until
	 * pollMessage takes the message, and pollMessage returns null unless a push is waiting at that
	 * moment. Only pushMessage is annotated, so pages can push but not poll.
	 */
	private class UnityWebJsInterface {
		private SynchronousQueue<String> mMessageQueue = new SynchronousQueue<String>();

		@JavascriptInterface
		public void pushMessage(String message) {
			try {
				mMessageQueue.put(message);
			} catch (InterruptedException e) {
			}
		}

		public String pollMessage() {
			return mMessageQueue.poll();
		}
	}

	private Activity mActivity;
	/**
	 * Self reference, so that the anonymous Runnables below can reach this view; inside them, this
	 * means the Runnable.
	 */
	private UnityWebView mWebView;

	public UnityWebView(Activity activity) {
		super(activity);

		// Both fields must be set before the closing setVisibility(false) call, which uses them;
		// that call hits the boolean overload and hides the view.
		mActivity = activity;
		mWebView = this;

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setClickable(true);

		WebSettings settings = this.getSettings();

		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);

		this.setWebChromeClient(new WebChromeClient());
		this.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Reset on each new page, so pageLoaded and getLoadedUrl report nothing loaded
				// until onPageFinished.
				mPageLoaded = false;
				mLoadedUrl = null;

				if(mWebViewListener != null) {
					mWebViewListener.onPageStarted(url);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = null;
				boolean result = false;

				// mailto links open a send intent and the other listed prefix opens a view intent;
				// returning true keeps the WebView from loading them itself, while any other URL
				// returns false and loads normally.
				if (url.startsWith("mailto:")) {
					intent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse(url));
				} else if (url.startsWith("line:")) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));					
				}

				if (intent != null) {
					try {
						view.getContext().startActivity(intent);
					} catch (Exception e) {
						// No app accepts the intent, so an alert is shown instead; the URL still
						// counts as handled.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								view.getContext());
						alertDialogBuilder.setTitle("エラー");
						alertDialogBuilder.setMessage("対象アプリが存在しません");
						alertDialogBuilder.setPositiveButton("OK", null);
						alertDialogBuilder.show();
					}
					result = true;
				}

				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				mPageLoaded = true;
				mLoadedUrl = url;

				if(mWebViewListener != null) {
					mWebViewListener.onPageFinished(url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// These stay set until the next load call clears them; a later successful page
				// does not reset them.
				mErrorCode = errorCode;
				mErrorDescription = description;
				mErrorFailingUrl = failingUrl;

				if(mWebViewListener != null) {
					mWebViewListener.onReceivedError(errorCode, description, failingUrl);
				}
			}
		});

		mUnityWebJsInterface = new UnityWebJsInterface();
		this.addJavascriptInterface(mUnityWebJsInterface, "UnityInterface");

		// 表示設定
		this.setVisibility(false);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * 表示場所指定
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
     */
	public void setMargin(final int left, final int top, final int right, final int bottom) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Fills the parent, inset by the margins in pixels; e.g. setMargin(0, 100, 0, 0)
				// leaves a 100-pixel strip above the page.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
				params.setMargins(left, top, right, bottom);
				mWebView.setLayoutParams(params);
			}
		});
	}

	/**
	 * Must be called to refresh the navigation and progress fields; their getters return values
	 * from the last call.
	 */
	public void updateWebView() {
		// メインスレッドで画面を変化
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 状態を変更
				mCanGoBackPage = mWebView.canGoBack();
				mCanGoForwardPage = mWebView.canGoForward();
				mProgressPage = mWebView.getProgress();

				if (mWebViewListener != null) {
					mWebViewListener.onPageProgress(mProgressPage);
				}
			}
		});
	}

	// ページロード完了
	private boolean mPageLoaded;

	public boolean pageLoaded() {
		return mPageLoaded;
	}

	// 戻るページの有無
	private boolean mCanGoBackPage;

	public boolean canGoBackPage() {
		return mCanGoBackPage;
	}

	// 進むページの有無
	private boolean mCanGoForwardPage;

	public boolean canGoForwardPage() {
		return mCanGoForwardPage;
	}

	// ページロード進捗度
	private int mProgressPage;

	public int getProgressPage() {
		return mProgressPage;
	}

	// ロードされたURL
	private String mLoadedUrl;

	public String getLoadedUrl() {
		return mLoadedUrl;
	}

	// エラーコード
	private int mErrorCode;

	public int getErrorCode() {
		return mErrorCode;
	}

	// エラーの詳細
	private String mErrorDescription;

	public String getErrorDescription() {
		return mErrorDescription;
	}

	// 失敗したURL
	private String mErrorFailingUrl;

	public String getErrorFailingUrl() {
		return mErrorFailingUrl;
	}
	
	public void clearPageHistory() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// ページのヒストリを削除
				mWebView.clearHistory();
			}
		});		
	}

	public void load(final String url) {
		// Cleared on the calling thread before loadUrl is posted, so getErrorCode reads 0 until an
		// error for this load arrives.
		mErrorCode = 0;
		mErrorDescription = null;
		mErrorFailingUrl = null;

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}

	public void goBackPage() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.goBack();
			}
		});
	}

	public void goForwardPage() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.goForward();
			}
		});
	}

	public void reloadPage() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.reload();
			}
		});
	}

	/**
	 * Overloads View.setVisibility(int); false uses GONE, so the hidden view takes no layout
	 * space, and true also requests focus for input.
	 */
	public void setVisibility(final boolean isVisible) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isVisible) {
					mWebView.setVisibility(View.VISIBLE);
					mWebView.requestFocus();
				} else {
					mWebView.setVisibility(View.GONE);
				}
			}
		});
	}

	public void setBackgroundTransparent() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.setBackgroundColor(Color.TRANSPARENT);
			}
		});
	}

	/**
	 * Never blocks; returns null when no page script is waiting in pushMessage.
	 */
	public String pollWebViewMessage() {
		return mUnityWebJsInterface.pollMessage();
	}

	// WebViewのListener
	private UnityWebViewListener mWebViewListener;

	/**
	 * Keeps a single listener; each call replaces the previous one, and null stops the callbacks.
	 */
	public void setmWebViewListener(UnityWebViewListener webViewListener) { mWebViewListener = webViewListener; }
}
