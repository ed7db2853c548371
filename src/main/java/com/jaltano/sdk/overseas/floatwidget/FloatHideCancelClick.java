/*
 * Cancel-button handler for the hide panel: it closes the panel and, when a float widget exists,
 * sets it back to not hidden.
 */
package com.jaltano.sdk.overseas.floatwidget;

import android.view.View;

/**
 * 取消按钮
 */

final class FloatHideCancelClick implements View.OnClickListener {

    private FloatHidePanel panel;


    FloatHideCancelClick(FloatHidePanel floatHidePanel) {
        panel = floatHidePanel;
    }

    public final void onClick(View view) {
        panel.dismiss();
        FloatWidgetView fw = FloatWidgetView.getInstance();
        if (fw != null) {
            fw.setHidden(false);
        }
    }
}
