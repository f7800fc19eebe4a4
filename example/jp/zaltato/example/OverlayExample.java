/*
 * Launches UnityBaseActivity from the package's launch intent under Robolectric and opens the
 * text-entry overlay through ZaltaTo.GetKeyboardData with the text from the text system property.
 * It then prints the field text, the length label and the button caption. The main looper is
 * drained after show, so any work that show queued has run before the views are read.
 */
package jp.zaltato.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.zaltato.R;
import jp.zaltato.ZaltaTo;
import jp.zentaro.lib.base.UnityBaseActivity;

/**
 * Example start: launches UnityBaseActivity as Android does (Robolectric is the host), then opens
 * the text-entry overlay as the game's scripts do, on the text given with -Dtext.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayExample {
    @Test
    public void openOverlay() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("jp.zaltato");
        UnityBaseActivity activity = Robolectric.buildActivity(UnityBaseActivity.class, launch).setup().get();

        // Falls back to a built-in default text when no -Dtext property is given.
        String text = System.getProperty("text", "こんにちは");
        ZaltaTo.GetKeyboardData("InputManager").show(text, InputType.TYPE_CLASS_TEXT, false, 20, "OK");
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("text:   " + ((TextView) activity.findViewById(R.id.editText)).getText());
        // The label can hold a line break, as in the 残り\n7文字 form the tests check, so it is
        // flattened to one line for printing.
        System.out.println("label:  " + ((TextView) activity.findViewById(R.id.keyLengthTextView)).getText().toString().replace("\n", " "));
        System.out.println("button: " + ((TextView) activity.findViewById(R.id.buttonKeyMultiLine)).getText());
    }
}
