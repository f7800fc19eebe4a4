/*
 * LinearLayout that, on each measure pass, sets the top margin of a separate layout so that layout
 * sits at the bottom of the window's visible frame, above the soft keyboard. SetData supplies the
 * activity, the layout to move and the EditText. setEditFind(true) turns the move on, and it then
 * runs only while that EditText has focus.
 */
package jp.zaltato;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ImeCustomLinearLayout extends LinearLayout {
  private Activity mActivity = null;
  private LinearLayout mLayout;
  private EditText mEdit;
  private View mActivityRootView = null;
  private boolean mIsEditFind = false;

  public ImeCustomLinearLayout(final Context context) {
    super(context);
  }

  public ImeCustomLinearLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * 状態を設定する
   *
   * @param activity Activity
   * @param layout LinearLayout
   * @param edit EditText
   */
  public void SetData(final Activity activity, final LinearLayout layout, final EditText edit) {
    mActivity = activity;
    mLayout = layout;
    mEdit = edit;
    // First child of the activity's content view. Its visible display frame gives the height the
    // keyboard leaves uncovered.
    mActivityRootView = ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // EditTextがあり、フォーカスされている場合のみ
    if (mIsEditFind && mEdit.isFocused() && mActivity != null && mLayout != null) {
      Rect r = new Rect();
      mActivityRootView.getWindowVisibleDisplayFrame(r);
      int rootViewHeight = r.bottom - r.top;

      int layoutHeight = mLayout.getHeight();
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLayout.getLayoutParams();
      // Example: visible frame top 0 and bottom 1200 with a layout height of 100 give a topMargin
      // of 1100.
      params.topMargin = rootViewHeight - layoutHeight;
      mLayout.setLayoutParams(params);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Layout上にEditTextが存在するか情報をセットする
   *
   * @param flag true 存在する, false 存在しない
   */
  public void setEditFind(final boolean flag) {
    // Set this to true only after SetData, because onMeasure reads mEdit before it checks the
    // other fields for null.
    mIsEditFind = flag;
  }
}
