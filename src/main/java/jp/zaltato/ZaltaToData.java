/*
 * Shows a text-entry overlay on top of a Unity activity and reports the result to a named Unity
 * object through UnityPlayer.UnitySendMessage. The constructor inflates the overlay on the UI
 * thread, looks up its views by resource name, records their first measured sizes and hooks
 * activity pause and resume. show then fills the field, wires listeners on the first call,
 * attaches the overlay and makes it visible. While it is open, a global layout listener compares
 * the root height with the visible window frame to tell whether the soft keyboard is up, and
 * either moves the edit row just above the keyboard or parks it off the top of the screen. Closing
 * goes through ViewFinish, which sends one of three callbacks, hides the overlay and removes the
 * listener.
 */
package jp.zaltato;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class ZaltaToData {
    private Activity mActivity;
    /**
     * First child of the activity's content frame; its tree observer carries globalLayoutListener
     * and it supplies the visible display frame.
     */
    private View mActivityRootView;
    /**
     * Built on the first show, added in FindView on each open and removed again in ViewFinish.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Inflated overlay root; its visibility is read by the lifecycle and text callbacks to decide
     * whether the overlay is open.
     */
    private View KeyboardView;
    /**
     * Receiver name for every UnitySendMessage call in ViewFinish.
     */
    private String InputManagerObjectName;

    /**
     * When true, an editor action does not close the overlay, and inserting a new line triggers a
     * reposition of the edit row.
     */
    private boolean mIsTextMultiLine;
    /**
     * A negative value means no length limit, so no input filter and no remaining-count label; -1
     * until show sets it.
     */
    private int mMaxLength;
    /**
     * Start time of the wait for the keyboard in the global layout listener; -1, or any value of 0
     * or less, means no wait is running.
     */
    private long mBeforeTime;
    /**
     * Sizes and margins captured on the first layout of the edit row and used as the baseline when
     * the row is resized.
     */
    private int mEditInitWidth;
    private int mButtonInitWidth;
    private int mTextInitWidth;
    private int mEditInitHeight;
    private int mEditLayoutInitRightMargin;
    private int mEditLayoutInitLeftMargin;
    /**
     * Set once that baseline is captured; EditLayoutChange does nothing before then.
     */
    private boolean mIsSetInitPoints;

    /**
     * Gates the global layout listener; set when the field gains focus or on resume, and cleared
     * on pause and on close.
     */
    private boolean mIsMoveEditText;
    /**
     * True after the first show has wired listeners and attached the overlay, so later shows only
     * call FindView.
     */
    private boolean mIsViewInit;

    /**
     * True from show until the listener first sees the keyboard; while set, focus asks for the
     * keyboard with no delay and the retry timer is not started.
     */
    private boolean mIsShowInitView;

    private ImeCustomEditText mEdit;
    private ImeCustomLinearLayout mLayout;
    private LinearLayout mEditLayout;
    private TextView mText;
    private Button mButton;

    /**
     * Empty filter array used to clear any length filter when there is no limit.
     */
    private final InputFilter[] NO_FILTERS = new InputFilter[0];
    /**
     * Separator searched for in newly inserted text to detect a new line in multi-line mode.
     */
    private final String BR = System.getProperty("line.separator");

    /**
     * Resets all state, then hands view setup to the UI thread; the views and
     * InputManagerObjectName stay null until that task runs, and show relies on them.
     */
    public ZaltaToData(Activity activity, final String set_object_name){
        mActivityRootView = null;
        KeyboardView = null;
        mActivity = null;
        mMaxLength = -1;
        mBeforeTime = -1;
        mIsMoveEditText = false;
        mIsViewInit = false;
        mIsShowInitView = false;
        mEdit = null;
        mLayout = null;
        mEditLayout = null;
        mText = null;
        mButton = null;
        mEditInitWidth = 0;
        mButtonInitWidth = 0;
        mTextInitWidth = 0;
        mEditInitHeight = 0;
        mEditLayoutInitRightMargin = 0;
        mEditLayoutInitLeftMargin = 0;
        mIsSetInitPoints = false;

        //渡し
        mActivity = activity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Layout and ids are looked up by name with getIdentifier, so they resolve in the
                // app's package at run time; the view is inflated with no parent and gets its
                // layout params from addContentView later.
                KeyboardView = inflater.inflate(mActivity.getResources().getIdentifier("keyboard_custom", "layout", mActivity.getPackageName()), null);
                InputManagerObjectName = set_object_name;
                //最上位LinearLayout取得用
                mActivityRootView = ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
                //各項目を変数に入れ込み
                mEdit=(ImeCustomEditText)KeyboardView.findViewById(mActivity.getResources().getIdentifier("editText", "id", mActivity.getPackageName()));
                mText=(TextView)KeyboardView.findViewById(mActivity.getResources().getIdentifier("keyLengthTextView", "id", mActivity.getPackageName()));
                mButton=(Button)KeyboardView.findViewById(mActivity.getResources().getIdentifier("buttonKeyMultiLine", "id", mActivity.getPackageName()));
                mLayout=(ImeCustomLinearLayout)KeyboardView.findViewById(mActivity.getResources().getIdentifier("imeLinearLayout", "id", mActivity.getPackageName()));
                mEditLayout=(LinearLayout)KeyboardView.findViewById(mActivity.getResources().getIdentifier("linearLayout", "id", mActivity.getPackageName()));
                // Callback for the text-selection toolbar: it lets the mode start, narrows any
                // action bar view it finds, and adds no items of its own.
                mEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // The action bar is searched for by class name from the window root each
                        // time the selection mode opens.
                        View view = findActionBarView();
                        if (view != null) {

                            Point size = new Point(0, 0);
                            mActivity.getWindowManager().getDefaultDisplay().getRealSize(size);
                            //約42dpのマージンを取る
                            float scale = mActivity.getResources().getDisplayMetrics().density;
                            // At density 2.0 this is 84 px, so on a 1920 px wide display the bar
                            // is set to 1836 px.
                            float margin = 42 * scale;

                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.width = (int) (size.x - margin);
                            view.setLayoutParams(params);
                        }
                        // Returning true lets the selection mode start even when no action bar
                        // view is found.
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }
                });
                //サイズ変化後の処理として追加
                final ViewTreeObserver observer = mEditLayout.getViewTreeObserver();

                //レイアウト終了時の処理
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout() {
                        // Runs on the first layout of the edit row only, capturing the widths and
                        // margins that EditSizeChange and EditLayoutChange work from.
                        mEditInitWidth = mEdit.getWidth();
                        mEditInitHeight = mEdit.getHeight();

                        //残りキーの横幅と余白の加算値
                        ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams)  mText.getLayoutParams();
                        // Label width counts both margins, so handing it back to the field closes
                        // the whole gap: 120 px wide with 8 px margins each side gives 136.
                        mTextInitWidth = mText.getWidth() + textParams.leftMargin + textParams.rightMargin;
                        ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams)  mButton.getLayoutParams();
                        // Button width counts only its left margin.
                        mButtonInitWidth =  mButton.getWidth() + buttonParams.leftMargin;

                        //Layout取得
                        ViewGroup.MarginLayoutParams paramsLayout = (ViewGroup.MarginLayoutParams)mEditLayout.getLayoutParams();
                        mEditLayoutInitRightMargin = paramsLayout.rightMargin;
                        mEditLayoutInitLeftMargin = paramsLayout.leftMargin;

                        mIsSetInitPoints = true;

                        // With the baseline captured, the field width and side margins are applied
                        // at once.
                        EditSizeChange();
                        EditLayoutChange();

                        // Removing itself keeps later layouts from overwriting the baseline.
                        mEditLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

                // Hands the activity, edit row and field to the custom layout before any
                // setEditFind call reaches it.
                mLayout.SetData(mActivity, mEditLayout, mEdit);
                //初期非表示
                KeyboardView.setVisibility(View.INVISIBLE);

                //Activity非表示時画面を非表示にする
                UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    // Application callbacks arrive for every activity of the app, and this handler
                    // does not check which one. If the overlay is open, it parks the row
                    // off-screen, re-arms the layout listener and refocuses the field, whose focus
                    // listener then asks for the keyboard.
                    @Override
                    public void onActivityResumed(Activity activity) {
                        if (KeyboardView.getVisibility() == View.VISIBLE) {
                            FindSetting();
                            mEdit.setFocusable(true);
                            mEdit.setFocusableInTouchMode(true);
                            mEdit.requestFocus();
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // 破棄されたActivityのコールバックとViewを残さない
                        if (activity == mActivity) {
                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }

                    // With the overlay open, pausing stops the listener from moving the row, makes
                    // the field unfocusable and hides the keyboard; resume restores focusability.
                    @Override
                    public void onActivityPaused(Activity activity) {
                        if(KeyboardView.getVisibility() == View.VISIBLE){
                            mIsMoveEditText = false;
                            mLayout.setEditFind(false);
                            mEdit.setFocusable(false);
                            closeKeyboard();
                        }
                    }
                });
            }
        });
    }

    /**
     * The search starts from the window's root view, so views outside the content frame are
     * included.
     */
    View findActionBarView() {
        return findActionBarView(mActivity.findViewById(android.R.id.content).getRootView());
    }

    /**
     * Depth-first search that checks a view before its children and returns the first one whose
     * runtime class name contains ActionBar; null when nothing matches.
     */
    View findActionBarView(View v) {
        final ViewGroup vg;
        if (v.getClass().getName().contains("ActionBar"))
            return v;
        if (!(v instanceof ViewGroup))
            return null;
        vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {
            v = findActionBarView(vg.getChildAt(i));
            if (v != null)
                return v;
        }
        return null;
    }

    /**
     * The three fields are written on the calling thread before the UI task runs. Text, input
     * type, filter and button label are applied on every call, while listeners and attaching the
     * overlay happen only on the first.
     */
    public void show(final String text, final int keyboardType, final boolean isTextMulti, final int maxLength, final String buttonText){
        mIsShowInitView = true;
        mIsTextMultiLine = isTextMulti;
        mMaxLength = maxLength;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // Resize mode makes the window shrink for the keyboard, which is what the
               // listener's visible-frame height check measures.
               mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                //初期設定
                setText(text, keyboardType);
                mButton.setText(buttonText);

                if(!mIsViewInit){
                    KeyboardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping outside the field keeps the text and sends the update-text
                            // callback instead of OK.
                            ViewFinish(mEdit.getText().toString(), true, false);
                        }
                    });
                    KeyboardView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            boolean isBackKey = false;
                            // Only the key-up of back is consumed, so the cancel runs once per
                            // press.
                            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                                ViewFinish("", false, false);
                                isBackKey = true;
                            }
                            return isBackKey;
                        }
                    });

                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button is the only path that sends the OK callback.
                            ViewFinish(mEdit.getText().toString(), true, true);
                        }
                    });

                    //レイアウト変化後の処理として追加
                    globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            //キーボードが出ているかのチェックに使用
                            Rect r = new Rect();
                            mActivityRootView.getWindowVisibleDisplayFrame(r);
                            // Root height 2000 with a visible frame from 0 to 1200 gives 800,
                            // above the 100 px threshold, so the keyboard is taken as shown.
                            int heightDiff = mActivity.getWindow().getDecorView().getRootView().getHeight() - (r.bottom - r.top);
                            int layoutHeight = mEditLayout.getHeight();

                            // Ignored until the field has focus or the activity resumed with the
                            // overlay open.
                            if(mIsMoveEditText) {
                                //アクティブな画面の場合
                                if (heightDiff > 100) {// if more than 100 pixels, its probably a keyboard...
                                    mBeforeTime = -1;
                                    //もし、キーボードが表示されたらEdit表示位置を変更する。
                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEditLayout.getLayoutParams();
                                    // Puts the row's bottom at the bottom of the visible frame:
                                    // top 0, bottom 1200 and a row height of 150 give a top margin
                                    // of 1050.
                                    params.topMargin = r.bottom - r.top - layoutHeight;
                                    mEditLayout.setLayoutParams(params);
                                    // The keyboard has now been seen, so its later absence starts
                                    // the retry timer.
                                    mIsShowInitView = false;

                                    //左のマージン合わせ
                                    mLayout.setEditFind(true);
                                } else if(!mIsShowInitView){
                                    //キーボードが1秒以上表示されない場合は再度呼び出す
                                    if(mBeforeTime <=0){
                                        // The first layout without the keyboard records the time;
                                        // a later layout at least 1000 ms after it re-requests
                                        // focus and shows the keyboard at once. The timer advances
                                        // only when a layout pass happens.
                                        mBeforeTime = System.currentTimeMillis();
                                    }else{
                                        if((System.currentTimeMillis() - mBeforeTime) >= 1000){
                                            mBeforeTime = -1;
                                            mEdit.requestFocus();
                                            showKeyboard(0);
                                        }
                                    }
                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEditLayout.getLayoutParams();
                                    // Parks the row above the top edge: a height of 150 gives
                                    // -450, so the row stays hidden while the keyboard is down.
                                    params.topMargin = - 300 - layoutHeight;
                                    mEditLayout.setLayoutParams(params);
                                    mLayout.setEditFind(false);
                                    //再描画
                                    mLayout.invalidate();
                                }
                            }
                        }
                    };
                    // First show only: installs the field's listeners, attaches the overlay and
                    // then calls FindView.
                    showEditText();
                }else{
                    // Later shows reuse the attached overlay and its listeners.
                    FindView();
                }
            }
        });
    }

    /**
     * The filter goes on before setText because TextView.setText runs text through the current
     * filters, so the initial text is cut to mMaxLength: a limit of 5 turns abcdefg into abcde.
     */
    private void setText(String text, int keyboardType){
        SetFilter();
        mEdit.setText(text, TextView.BufferType.NORMAL);
        mEdit.setInputType(keyboardType);
        mEdit.setHorizontallyScrolling(true);
        CharSequence str = mEdit.getText();
        // Puts the cursor after the last character.
        mEdit.setSelection(str.length());
        mEdit.setMaxLines(2);
    }

    /**
     * Reports first, then tears down. isOk with isSend sends OK, isOk alone sends update-text, and
     * isOk false sends the cancel callback with an empty string whatever isSend is.
     */
    private void ViewFinish(String text, boolean isOk, boolean isSend){
        if(isOk && isSend){
            //タスク終了に伴う処理
            UnityPlayer.UnitySendMessage(InputManagerObjectName, "OnEditTextCloseOKCallback", text);
        }else if(isOk && !isSend){
            //タスク終了に伴う処理
            UnityPlayer.UnitySendMessage(InputManagerObjectName, "OnEditTextCloseUpdateTextCallback", text);
        }else{
            //キャンセルの場合
            UnityPlayer.UnitySendMessage(InputManagerObjectName, "OnEditTextCancelCallback", "");
        }

        // Hiding first makes the visibility checks in the text and lifecycle callbacks treat the
        // overlay as closed.
        KeyboardView.setVisibility(View.INVISIBLE);
        mIsMoveEditText = false;
        mLayout.setEditFind(false);
        // The older method name is used below API 16, where the newer removal method does not
        // exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mActivityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        } else {
            mActivityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        closeKeyboard();
    }

    /**
     * Called only from the first show: installs the field's listeners, attaches the overlay to the
     * activity and opens it through FindView.
     */
    private void showEditText(){
        mEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isBackKey = false;
                // Back on the field cancels the same way as back on the overlay.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    ViewFinish("", false, false);
                    isBackKey = true;
                }
                return isBackKey;
            }
        });

        // Gaining focus arms the layout listener and asks for the keyboard, at once during a fresh
        // open and after 1000 ms otherwise.
        mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mIsMoveEditText = true;

                    if(mIsShowInitView){
                        showKeyboard(0);
                    }else{
                        showKeyboard(1000);
                    }
                }
            }
        });

        // A second back-key hook through the custom field's pre-IME listener, with the same cancel
        // behaviour.
        mEdit.setOnKeyPreImeListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isBackKey = false;
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    ViewFinish("", false, false);
                    isBackKey = true;
                }
                return isBackKey;
            }
        });
        // In single-line mode any editor action closes with the update-text callback; returning
        // false leaves the default action to run too. Multi-line mode ignores it.
        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(!mIsTextMultiLine){
                    ViewFinish(mEdit.getText().toString(), true, false);
                }
                return false;
            }
        });
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //残り文字数表示する際に使用する
                if(mMaxLength >= 0){
                    // A limit of 20 with 5 characters typed shows 15.
                    mText.setText("残り\n" + (mMaxLength - mEdit.getText().toString().length()) + "文字");
                }

                if(KeyboardView.getVisibility() == View.VISIBLE){
                    if(mIsTextMultiLine){
                        int end = start+count;
                        // Acts only when the first separator in the text lies inside the
                        // just-inserted range from start up to start+count: typing a new line at
                        // index 2 of ab gives start 2, count 1 and a match at 2.
                        int newLineIndex=s.toString().indexOf(BR);
                        if( newLineIndex >= start && newLineIndex <end){
                            mLayout.setEditFind(false);

                            //キーボードが出ているかのチェックに使用
                            final Rect r = new Rect();
                            mActivityRootView.getWindowVisibleDisplayFrame(r);
                            final int layoutHeight = mEditLayout.getHeight();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEditLayout.getLayoutParams();
                            //プレイスホルダの高さ分足しておく
                            params.topMargin = r.bottom - r.top - layoutHeight - (mEditInitHeight / 2);
                            mEditLayout.setLayoutParams(params);
                            final ViewTreeObserver observer = mEdit.getViewTreeObserver();

                            //レイアウト終了時の処理
                            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                                @Override
                                public void onGlobalLayout() {
                                    // After the field lays out again for the new line, the row
                                    // returns to the keyboard-aligned margin computed from the row
                                    // height taken before the change, 1050 in the example, and the
                                    // listener removes itself.
                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEditLayout.getLayoutParams();
                                    params.topMargin = r.bottom - r.top - layoutHeight;
                                    mEditLayout.setLayoutParams(params);
                                    mEdit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    //左のマージン合わせ
                                    mLayout.setEditFind(true);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //座標初期化
        mActivity.addContentView (KeyboardView , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Attached hidden; FindView makes it visible only after parking the row.
        KeyboardView.setVisibility(View.INVISIBLE);
        mIsViewInit = true;
        FindView();
    }

    /**
     * Opens the overlay with the row parked above the screen, leaving the layout listener to move
     * it down once the keyboard shows. The size reset is skipped until the first layout has
     * captured a non-zero width.
     */
    private void FindView(){
        //非表示にする
        int layoutHeight = mEditLayout.getHeight();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEditLayout.getLayoutParams();
        params.topMargin = - 300 - layoutHeight;
        mEditLayout.setLayoutParams(params);
        if(mEditInitWidth != 0){
            EditSizeChange();
        }
        mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        KeyboardView.setVisibility(View.VISIBLE);
        mEdit.requestFocus();
        // The Handler binds to the calling thread, the UI thread here, since FindView runs from
        // show's UI task.
        Handler handler = new Handler();

        //2秒後にviewの再描画を行う
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Forces another layout pass two seconds after opening, which the global layout
                // listener also sees.
                KeyboardView.requestLayout();
            }
        }, 2000);
    }

    /**
     * Posts a forced show-keyboard request for the field after time milliseconds; even 0 runs on a
     * later turn of the message loop, not immediately.
     */
    private void showKeyboard(int time){
        Runnable showKeyboardDelay = new Runnable() {

            @Override
            public void run() {
                if (mActivity != null) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEdit, InputMethodManager.SHOW_FORCED);
                }
            }
        };

        Handler handler = new Handler();
        handler.postDelayed(showKeyboardDelay, time);
    }

    /**
     * Runs through runOnUiThread, so the lifecycle callbacks and ViewFinish can both call it.
     */
    private void closeKeyboard(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEdit.getWindowToken(),0);
                // From API 19 the overlay also asks for the navigation bar to be hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    KeyboardView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });
    }

    /**
     * Same off-screen parking as FindView, plus arming the layout listener; used on resume, when
     * the overlay is already visible.
     */
    private void FindSetting(){
        int layoutHeight = mEditLayout.getHeight();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEditLayout.getLayoutParams();
        params.topMargin = - 300 - layoutHeight;
        mEditLayout.setLayoutParams(params);
        mIsMoveEditText = true;
    }

    /**
     * A negative limit clears the filters; zero or more installs one length filter, so a limit of
     * 0 rejects all typed input.
     */
    private void SetFilter(){
        if(mMaxLength < 0) {
            mEdit.setFilters(NO_FILTERS);
        }else{
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(mMaxLength);
            mEdit.setFilters(filters);
        }
    }

    /**
     * Adds about 42 dp to one side margin of the edit row, starting from the captured margins,
     * when the real display is wider than the usable area. Does nothing before the first layout or
     * below API 19.
     */
    public void EditLayoutChange(){
        if(mActivity != null && mEditLayout != null) {
            if(mIsSetInitPoints){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    Display display = mActivity.getWindowManager().getDefaultDisplay();
                    Point p = new Point();
                    display.getSize(p);
                    Point real = new Point();
                    display.getRealSize(real);
                    // A positive difference means the usable width is smaller than the physical
                    // width.
                    if(real.x - p.x > 0){
                        //約42dpのマージンを取る
                        float scale = mActivity.getResources().getDisplayMetrics().density;
                        // At density 3.0 the margin is 126 px.
                        int margin = (int) (42 * scale);
                        ViewGroup.MarginLayoutParams paramsLayout = (ViewGroup.MarginLayoutParams)mEditLayout.getLayoutParams();
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
                            int rotation = display.getRotation();
                            switch (rotation) {
                                // From API 25, rotation 270 puts the extra margin on the left; 90
                                // and every other rotation put it on the right.
                                case Surface.ROTATION_270:
                                    paramsLayout.leftMargin = mEditLayoutInitLeftMargin + margin;
                                    paramsLayout.rightMargin = mEditLayoutInitRightMargin;
                                    break;
                                case Surface.ROTATION_90:
                                    paramsLayout.rightMargin = mEditLayoutInitRightMargin + margin;
                                    paramsLayout.leftMargin = mEditLayoutInitLeftMargin;
                                    break;
                                default:
                                    paramsLayout.rightMargin = mEditLayoutInitRightMargin + margin;
                                    paramsLayout.leftMargin = mEditLayoutInitLeftMargin;
                                    break;
                            }
                        }else{
                            paramsLayout.rightMargin = mEditLayoutInitRightMargin + margin;
                            paramsLayout.leftMargin = mEditLayoutInitLeftMargin;
                        }
                        mEditLayout.setLayoutParams(paramsLayout);
                    }
                }
            }
        }
    }

    /**
     * Restores the field to its captured width and shows the button. With no limit the label is
     * hidden and its width plus margins go to the field, so 500 + 136 gives 636; otherwise the
     * label shows the remaining count.
     */
    private void EditSizeChange(){
        LinearLayout.LayoutParams paramsInit = (LinearLayout.LayoutParams) mEdit.getLayoutParams();
        paramsInit.width = mEditInitWidth;
        mEdit.setLayoutParams(paramsInit);

        mButton.setVisibility(View.VISIBLE);
        if(mMaxLength < 0) {
            mText.setVisibility(View.GONE);
            LinearLayout.LayoutParams paramsLength = (LinearLayout.LayoutParams) mEdit.getLayoutParams();
            paramsLength.width = paramsLength.width + mTextInitWidth;
            mEdit.setLayoutParams(paramsLength);
        }else{
            mText.setVisibility(View.VISIBLE);
            mText.setText("残り\n" + (mMaxLength - mEdit.getText().toString().length()) + "文字");
        }
    }
}
