/*
 * A ViewPager with just the two standard constructors, so it can be created in code or inflated
 * from a layout with attributes.
 */
package com.jaltano.sdk.overseas.login.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 登录/注册 页面切换 (LoginActivityFragment), declared in its layout
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
