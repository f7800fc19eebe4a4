/*
 * Drives the UnityWebView hosted by UnityBaseActivity through the calls the game makes. It then
 * plays page events through the view's WebViewClient to check the listener callbacks and the
 * stored load and error state. Further tests check that mailto and line: links are handed to other
 * apps instead of loading, with an error dialog when no app can take them. They also check that
 * messages pushed by page script through the UnityInterface bridge are queued and polled one at a
 * time.
 */
package jp.zentaro.lib.base.webkit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import jp.zentaro.lib.HostTest;

public class UnityWebViewTest extends HostTest {
    private final List<String> events = new ArrayList<String>();

    /**
     * Each callback appends a one-line record so the whole event order can be compared at the end.
     */
    private final UnityWebViewListener recorder = new UnityWebViewListener() {
        public void onPageProgress(int progress) { events.add("progress" + progress); }
        public void onPageStarted(String url) { events.add("started " + url); }
        public void onPageFinished(String url) { events.add("finished " + url); }
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            events.add("error " + errorCode + " " + description + " " + failingUrl);
        }
    };

    @Test
    public void unityDrivesWebViewAndHearsPageEvents() {
        UnityWebView web = activity.getWebView();
        ShadowWebView shadow = shadowOf((WebView) web);
        web.setmWebViewListener(recorder);
        web.setVisibility(true);
        web.setMargin(1, 2, 3, 4);
        web.setBackgroundTransparent();
        web.load("https://example.com/a");
        // idle runs any work that these calls queued before the view is read.
        idle();
        assertEquals(View.VISIBLE, web.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        // setMargin takes left, top, right and bottom in that order.
        assertEquals(List.of(1, 2, 3, 4), List.of(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        assertEquals(Color.TRANSPARENT, shadow.getBackgroundColor());
        assertEquals("https://example.com/a", shadow.getLastLoadedUrl());

        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(web, "https://example.com/a", null);
        // A started page counts as not loaded until onPageFinished.
        assertFalse(web.pageLoaded());
        // The error is kept after the page finishes, with its code, description and failing URL.
        client.onReceivedError(web, -2, "host", "https://example.com/a");
        client.onPageFinished(web, "https://example.com/a");
        assertTrue(web.pageLoaded());
        assertEquals("https://example.com/a", web.getLoadedUrl());
        assertEquals(-2, web.getErrorCode());
        assertEquals("host", web.getErrorDescription());
        assertEquals("https://example.com/a", web.getErrorFailingUrl());

        shadow.pushEntryToHistory("https://example.com/a");
        shadow.pushEntryToHistory("https://example.com/b");
        web.updateWebView();
        // With two history entries pushed, canGoBackPage reports true once updateWebView has run.
        assertTrue(web.canGoBackPage());
        web.goBackPage();
        web.goForwardPage();
        web.reloadPage();
        web.clearPageHistory();
        web.load("https://example.com/c");
        // A new load resets the stored error code to 0 and the description to null.
        assertEquals(0, web.getErrorCode());
        assertNull(web.getErrorDescription());
        web.setVisibility(false);
        idle();
        // Each navigation call reaches the WebView exactly once.
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals(1, shadow.getReloadInvocations());
        assertTrue(shadow.wasClearHistoryCalled());
        assertEquals(View.GONE, web.getVisibility());
        // The error arrives between started and finished, and one progress event carrying the
        // final progress arrives last.
        assertEquals(List.of("started https://example.com/a", "error -2 host https://example.com/a",
                "finished https://example.com/a", "progress" + web.getProgressPage()), events);
    }

    @Test
    public void mailAndLineLinksLeaveTheWebView() {
        UnityWebView web = activity.getWebView();
        WebViewClient client = shadowOf((WebView) web).getWebViewClient();
        // Ordinary https links return false, so the WebView loads them itself and no activity
        // starts.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // mailto links are consumed and sent out as an ACTION_SENDTO intent with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@example.com"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@example.com", mail.getDataString());

        // With activity checking on, an intent that no app resolves fails to start, so the view
        // shows its error dialog for the line: link.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "line://msg/text/hi"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("エラー", shadowOf(dialog).getTitle().toString());
        assertEquals("対象アプリが存在しません", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void pageScriptMessagesArePolledOneAtATime() throws Exception {
        final UnityWebView web = activity.getWebView();
        // An empty queue gives null rather than blocking.
        assertNull(web.pollWebViewMessage());
        final Object bridge = shadowOf((WebView) web).getJavascriptInterface("UnityInterface");
        // The bridge is called from a separate thread, as page script calls arrive off the main
        // thread, and it is reached by reflection on its runtime class.
        Thread script = new Thread(new Runnable() {
            public void run() {
                try {
                    bridge.getClass().getMethod("pushMessage", String.class).invoke(bridge, "hello");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        script.start();
        String message = null;
        // Polls for up to about five seconds: 500 tries, 10 ms apart.
        for (int i = 0; i < 500 && message == null; i++) {
            Thread.sleep(10);
            message = web.pollWebViewMessage();
        }
        script.join(5000);
        assertEquals("hello", message);
        // Polling removes the message, so the second poll is empty.
        assertNull(web.pollWebViewMessage());
    }
}
