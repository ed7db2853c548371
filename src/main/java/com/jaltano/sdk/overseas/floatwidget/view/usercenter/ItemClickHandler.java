/*
 * Turns a tap on the provider grid into a handleLoginType call with that entry's "type"; the
 * position indexes fragment.loginTypes, the list the grid's adapter shows.
 */
package com.jaltano.sdk.overseas.floatwidget.view.usercenter;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class ItemClickHandler implements AdapterView.OnItemClickListener {
    private BindAccountFragment fragment;

    ItemClickHandler(BindAccountFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.handleLoginType(fragment.loginTypes.get(position).get("type").toString());
    }
}
