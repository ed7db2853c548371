/*
 * Builds a dialog row in code: a text field prefilled with the page's text, plus an OK button that
 * hands the field's text to the linked GameSpiritFragment before dismissing. setGameSpititFragment
 * and setShowEditText must be called before the view is created, since onCreateView reads both
 * values once.
 */
package com.jaltano.sdk.overseas.view.webview;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaltano.sdk.overseas.manager.BaseDialogFragment;
import com.jaltano.sdk.overseas.view.GameSpiritFragment;

/**
 * @Description 网页输入框的原生输入弹窗：输入框带网页当前文字，确定后交回 GameSpiritFragment.setInputText
 */
public class WebInputFragmentManager extends BaseDialogFragment implements View.OnClickListener {

    private GameSpiritFragment gameSpiritFragment;
    private String currentText = "";
    private boolean showEditText = true;
    private EditText editText;
    private Button okButton;

    @Override
    protected int getLayoutResId() {
        // No layout resource; the view is built in onCreateView.
        return 0;
    }

    public void setShowEditText(boolean showEditText) {
        this.showEditText = showEditText;
    }

    public void setGameSpititFragment(GameSpiritFragment gameSpiritFragment, String currentText) {
        this.gameSpiritFragment = gameSpiritFragment;
        // Null becomes "" so setText and setSelection in onCreateView never see null.
        this.currentText = currentText == null ? "" : currentText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        editText = new EditText(getActivity());
        editText.setText(currentText);
        // Puts the cursor after the prefilled text; with "abc" the selection index is 3.
        editText.setSelection(currentText.length());
        // Hiding the field leaves OK in place, and OK still sends the field's text, which is then
        // the prefilled text unchanged.
        editText.setVisibility(showEditText ? View.VISIBLE : View.GONE);
        layout.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        okButton = new Button(getActivity());
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        layout.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            if (gameSpiritFragment != null) {
                gameSpiritFragment.setInputText(editText.getText().toString());
            }
            dismiss();
        }
    }
}
