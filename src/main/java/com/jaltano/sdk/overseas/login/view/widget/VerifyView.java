/*
 * Shows a six-cell code entry row backed by a 1x1 pixel EditText that actually receives the
 * keyboard text. init builds the row of TextViews and the hidden field, and initTextChanged caps
 * the hidden text at count characters. After each edit, initTextChanged copies the text into the
 * cells one character per cell. input() focuses the hidden field, shows the keyboard and stores
 * the InputMethodManager in imm; hideInputMethod only acts once input() has set it. getContent
 * returns the hidden field's text, not the cells' text.
 */
package com.jaltano.sdk.overseas.login.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.ArrayList;
import java.util.List;

public class VerifyView extends LinearLayout {
     /**
      * Its 1x1 pixel size keeps it out of sight while it can still take focus and keyboard input.
      */
     private EditText edtSoftInput;//收取软键盘的输入
     private LinearLayout linearLayout;//实际显示数字的验证码
     private List<TextView> textviews = new ArrayList<>();//保存验证码的数字
     private List<String> verifys = new ArrayList<>();//模拟输入的验证码
     /**
      * Drives the cell count in init, the LengthFilter and both repaint loops, so changing it
      * changes all of them together.
      */
     private int count = 6;//验证码的长度  这里是6位验证码
     /**
      * Null until input() runs, so hideInputMethod does nothing if input() was never called.
      */
     private InputMethodManager imm;

    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerifyView(Context context) {
        super(context);
        init();
    }

    public VerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Any Throwable is printed and swallowed, so a failure here can leave the view half built,
     * with edtSoftInput possibly null or fewer than count cells.
     */
    private void init() {
        try {
            setOrientation(LinearLayout.VERTICAL);
            edtSoftInput = new EditText(getContext());
            LayoutParams params = new LayoutParams(1, 1);
            edtSoftInput.setLayoutParams(params);
            linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            // The cell row is added first, so in this vertical layout it sits above the tiny
            // hidden field.
            addView(linearLayout);
            addView(edtSoftInput);
            // The watcher is attached before any cell exists; its textviews.size() check keeps it
            // from repainting until all count cells are added.
            initTextChanged();
            for (int i = 0; i < count; i++) {
                final TextView textView = new TextView(getContext());
                // Each cell is 30dp square with weight 1, so in the row's horizontal layout any
                // spare width is shared among the six cells; the 25 margins are raw pixels, not
                // dp.
                LayoutParams params1 = new LayoutParams(UIManager.dip2px(getContext(), 30),
                        UIManager.dip2px(getContext(), 30),
                        1);
                params1.setMargins(25, 0, 25, 0);
                // 17 is Gravity.CENTER (CENTER_HORIZONTAL 1 plus CENTER_VERTICAL 16).
                textView.setGravity(17);

                textView.setBackgroundResource(UIManager.getDrawable(getContext(), "bn_os_verify_icon"));
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setLayoutParams(params1);
                textView.setTextSize(UIManager.dip2px(getContext(), 7));
                linearLayout.addView(textView);
                textviews.add(textView);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void initTextChanged() {
        // Input beyond count characters is dropped, so chars.length in afterTextChanged stays at
        // most six.
        edtSoftInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        edtSoftInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @SuppressWarnings("ResourceType")
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (textviews.size() == VerifyView.this.count) {
                        if (s.length() > 0) {
                            char[] chars = s.toString().toCharArray();
                            // Example: with the text "12", cells 0 and 1 get a white background
                            // and show "1" and "2", while cells 2 to 5 are cleared and given back
                            // the box drawable.
                            for (int i = 0; i < VerifyView.this.count; i++) {
                                if (i < chars.length) {
                                    textviews.get(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
                                    textviews.get(i).setText(chars[i] + "");
                                } else {
                                    textviews.get(i).setText("");
                                    textviews.get(i).setBackgroundResource(UIManager.getDrawable(getContext(), "bn_os_verify_icon"));
                                }
                            }

                        } else {
                            // Empty text, for example after deleting the last digit, resets every
                            // cell to blank with the box drawable.
                            for (int i = 0; i < VerifyView.this.count; i++) {
                                textviews.get(i).setText("");
                                textviews.get(i).setBackgroundResource(UIManager.getDrawable(getContext(), "bn_os_verify_icon"));

                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 输入验证码
     */
    public void input() {
        try {
            // The service comes from the application context; focus is requested before
            // showSoftInput so the keyboard attaches to the hidden field and its text reaches the
            // watcher.
            imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                edtSoftInput.requestFocus();
                edtSoftInput.requestFocusFromTouch();
                imm.showSoftInput(edtSoftInput, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取输入的内容
     */
    public String getContent(){
        // edtSoftInput is null when init() stopped before creating it; callers
        // then get an empty string.
        if (edtSoftInput!=null){
            return edtSoftInput.getText().toString();
        }
        return "";
    }

    /**
     * 获取输入控件
     */
    public View getInputView(){
        // When edtSoftInput is null, a new detached View is returned, which has no window token.
        if (edtSoftInput!=null){
            return edtSoftInput;
        }
        return new View(getContext());
    }

    /**
     * 隐藏输入法
     */
    public void hideInputMethod() {
        try {
            if (imm != null) {
                // Uses the hidden field's window token; HIDE_NOT_ALWAYS leaves the keyboard up if
                // the user opened it explicitly.
                imm.hideSoftInputFromWindow(getInputView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
