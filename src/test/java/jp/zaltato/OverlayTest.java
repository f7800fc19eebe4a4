/*
 * Exercises the text-entry overlay that ZaltaToData.show places over UnityBaseActivity. It checks
 * the overlay's field, remaining-length label, length filter and button, and the callback sent to
 * Unity for each way of closing. It also checks how the row tracks the soft keyboard's top edge,
 * the side margins set by EditLayoutChange, the selection bar width and the generated resource
 * ids. Each test opens the overlay through open and drains queued work with idle before reading
 * views. A keyboard is simulated by shrinking the display height and firing a global layout pass.
 */
package jp.zaltato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

import jp.zentaro.lib.HostTest;

public class OverlayTest extends HostTest {
    /**
     * Always registers under the object name Input, which is why every expected callback array
     * starts with that name.
     */
    private ZaltaToData open(String text, boolean multi, int maxLength) {
        ZaltaToData data = ZaltaTo.GetKeyboardData("Input");
        data.show(text, InputType.TYPE_CLASS_TEXT, multi, maxLength, "OK");
        idle();
        return data;
    }

    /**
     * Generic, so the caller can assign the result to any View subtype without a cast.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private boolean keyboardShown() {
        return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    /**
     * The overlay positions its row through the top margin of R.id.linearLayout, so the keyboard
     * tests compare against that margin.
     */
    private int rowTop() {
        return ((ViewGroup.MarginLayoutParams) view(R.id.linearLayout).getLayoutParams()).topMargin;
    }

    /** Makes the visible frame end `keyboard` px above the window bottom, as a soft keyboard does. */
    private int setKeyboardHeight(int keyboard) {
        // With keyboard 300 the display becomes 170 high, and the global layout dispatch lets the
        // overlay react to the new size.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(470 - keyboard);
        activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        return 470 - keyboard;
    }

    @Test
    public void showOpensOverlayWithTextLabelFilterAndButton() {
        ZaltaToData data = open("abc", false, 10);
        TextView edit = view(R.id.editText);
        assertEquals(View.VISIBLE, view(R.id.imeLinearLayout).getVisibility());
        assertEquals("abc", edit.getText().toString());
        assertEquals(3, edit.getSelectionStart());
        // The remaining count is the max minus the text length, 10 - 3 = 7, shown on two lines.
        assertEquals("残り\n7文字", ((TextView) view(R.id.keyLengthTextView)).getText().toString());
        assertEquals("OK", ((TextView) view(R.id.buttonKeyMultiLine)).getText().toString());
        // A positive maxLength installs a LengthFilter as the only filter; the later call with -1
        // leaves no filter and hides the label.
        assertEquals(10, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());
        assertTrue(edit.isFocused());
        assertTrue(keyboardShown());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The second show reuses the overlay, so the content view gains no extra child.
        int children = content.getChildCount();
        data.show("xy", InputType.TYPE_CLASS_TEXT, false, -1, "Send");
        idle();
        assertEquals(children, content.getChildCount());
        assertEquals(View.GONE, view(R.id.keyLengthTextView).getVisibility());
        assertEquals(0, edit.getFilters().length);
        assertEquals("Send", ((TextView) view(R.id.buttonKeyMultiLine)).getText().toString());
    }

    @Test
    public void eachWayOfClosingSendsItsCallback() {
        ZaltaToData data = open("abc", false, 10);
        // Each close reports the object name, a callback name and the text; the OK button reports
        // OK with the current text.
        view(R.id.buttonKeyMultiLine).performClick();
        assertArrayEquals(new String[] {"Input", "OnEditTextCloseOKCallback", "abc"}, lastMessage());
        assertEquals(View.INVISIBLE, view(R.id.imeLinearLayout).getVisibility());
        assertFalse(keyboardShown());

        data.show("d", InputType.TYPE_CLASS_TEXT, false, 10, "OK");
        idle();
        // Tapping the overlay container itself closes with the update-text callback rather than
        // the OK one.
        view(R.id.imeLinearLayout).performClick();
        assertArrayEquals(new String[] {"Input", "OnEditTextCloseUpdateTextCallback", "d"}, lastMessage());

        data.show("e", InputType.TYPE_CLASS_TEXT, false, 10, "OK");
        idle();
        ((TextView) view(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertArrayEquals(new String[] {"Input", "OnEditTextCloseUpdateTextCallback", "e"}, lastMessage());

        data.show("f", InputType.TYPE_CLASS_TEXT, false, 10, "OK");
        idle();
        // Back handled before the IME cancels the overlay and sends an empty text.
        view(R.id.editText).onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertArrayEquals(new String[] {"Input", "OnEditTextCancelCallback", ""}, lastMessage());
        assertEquals(View.INVISIBLE, view(R.id.imeLinearLayout).getVisibility());

        data.show("g", InputType.TYPE_CLASS_TEXT, false, 10, "OK");
        idle();
        int sent = UnityPlayer.sentMessages.size();
        // A Back key down alone sends nothing; only the matching key up cancels.
        view(R.id.imeLinearLayout).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(sent, UnityPlayer.sentMessages.size());
        view(R.id.imeLinearLayout).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertArrayEquals(new String[] {"Input", "OnEditTextCancelCallback", ""}, lastMessage());
    }

    @Test
    public void editorActionOfMultiLineFieldDoesNotClose() {
        open("abc", true, 10);
        int sent = UnityPlayer.sentMessages.size();
        ((TextView) view(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(sent, UnityPlayer.sentMessages.size());
        assertEquals(View.VISIBLE, view(R.id.imeLinearLayout).getVisibility());
    }

    @Test
    public void rowFollowsSoftKeyboard() {
        open("abc", false, 10);
        // Pausing hides the soft keyboard, and resuming shows it again with the field refocused
        // once idle has run the queued work.
        controller.pause();
        assertFalse(keyboardShown());
        controller.resume();
        idle();
        assertTrue(keyboardShown());
        assertTrue(view(R.id.editText).isFocused());

        int rowHeight = view(R.id.linearLayout).getHeight();
        int frame = setKeyboardHeight(300);
        // The row sits flush on the keyboard: with a 170-high frame the top is 170 - rowHeight.
        assertEquals(frame - rowHeight, rowTop());

        // ImeCustomLinearLayout keeps the row above the keyboard when it is measured again.
        setKeyboardHeight(250);
        view(R.id.imeLinearLayout).measure(0, 0);
        // Expected top is 470 - 250 - rowHeight, which is 220 - rowHeight.
        assertEquals(470 - 250 - rowHeight, rowTop());

        // No keyboard after it had come: the row is parked above the screen.
        setKeyboardHeight(0);
        // The expected top of -300 - rowHeight puts the whole row above the top of the screen.
        assertEquals(-300 - rowHeight, rowTop());
    }

    @Test
    public void newLineInMultiLineFieldReplacesRow() {
        open("abc", true, -1);
        int rowHeight = view(R.id.linearLayout).getHeight();
        int frame = setKeyboardHeight(300);
        ((TextView) view(R.id.editText)).append("\n");
        int editHeight = view(R.id.editText).getHeight();
        // After the new line the expected top is 170 - rowHeight - editHeight / 2, half the
        // field's height above the flush position.
        assertEquals(frame - rowHeight - editHeight / 2, rowTop());
    }

    @Test
    public void editLayoutChangeAddsSideMarginForWiderScreen() {
        ZaltaToData data = open("abc", false, 10);
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view(R.id.linearLayout).getLayoutParams();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();

        data.EditLayoutChange();
        // When the real width equals the reported width, no side margin is added.
        assertEquals(0, params.leftMargin + params.rightMargin);

        // A real width 100 px wider than the reported width yields a 42 px margin, on the right in
        // the default rotation and on the left at ROTATION_270.
        display.setRealWidth(width + 100);
        data.EditLayoutChange();
        assertEquals(42, params.rightMargin);
        assertEquals(0, params.leftMargin);

        display.setRotation(Surface.ROTATION_270);
        data.EditLayoutChange();
        assertEquals(42, params.leftMargin);
        assertEquals(0, params.rightMargin);
    }

    @Test
    public void selectionBarIsScreenWidthLessMargin() {
        ZaltaToData data = open("abc", false, 10);
        TextView edit = view(R.id.editText);
        // Starting an action mode with the field's own callback creates the context bar that
        // findActionBarView locates.
        edit.startActionMode(edit.getCustomSelectionActionModeCallback());
        View bar = data.findActionBarView();
        assertEquals("com.android.internal.widget.ActionBarContextView", bar.getClass().getName());
        // The bar width is the display width minus 42, the same figure as the side margin.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth() - 42, bar.getLayoutParams().width);
    }

    @Test
    public void packagedResourcesKeepTheCommittedIds() throws Exception {
        // Compares each public static constant in every nested R class with the id that the
        // packaged resources resolve for that name; style constants use underscores where resource
        // names have dots.
        for (Class<?> type : R.class.getClasses()) {
            for (java.lang.reflect.Field field : type.getFields()) {
                String name = type == R.style.class ? field.getName().replace('_', '.') : field.getName();
                assertEquals(name, field.getInt(null), activity.getResources().getIdentifier(name, type.getSimpleName(), "jp.zaltato"));
            }
        }
    }
}
