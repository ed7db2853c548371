/*
 * Hide-button handler for the hide panel: it closes the panel and, when a float widget exists,
 * sets it hidden, the opposite of the cancel handler.
 */
package com.jaltano.sdk.overseas.floatwidget;

import android.view.View;

/**
 * 隐藏按钮
 */

final class FloatHideHideClick implements View.OnClickListener {

    private FloatHidePanel panel;



    FloatHideHideClick(FloatHidePanel floatHidePanel) {
        panel = floatHidePanel;
    }

    public final void onClick(View view) {
        panel.dismiss();
        FloatWidgetView fw = FloatWidgetView.getInstance();
        if (fw != null) {
            fw.setHidden(true);
        }
    }
}
