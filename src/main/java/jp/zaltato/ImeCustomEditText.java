/*
 * EditText that sends pre-IME key events, such as a back press while the soft keyboard is open,
 * first to an optional listener set through setOnKeyPreImeListener.
 */
package jp.zaltato;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class ImeCustomEditText extends EditText {

  private View.OnKeyListener preImeListener;

  public ImeCustomEditText(final Context context) {
    super(context);
  }

  public ImeCustomEditText(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
    boolean result = false;
    if (this.preImeListener != null) {
      result = this.preImeListener.onKey(this, keyCode, event);
    }
    // If the listener returns true, the short-circuit skips super.onKeyPreIme, so the event counts
    // as consumed.
    return result || super.onKeyPreIme(keyCode, event);
  }

  public void setOnKeyPreImeListener(final View.OnKeyListener keyListener) {
    this.preImeListener = keyListener;
  }
}
