/*
 * Lets a ViewPager show android.app.Fragment pages. instantiateItem and destroyItem collect adds,
 * attaches and detaches into one FragmentTransaction held in a field. finishUpdate commits that
 * transaction at once and clears the field. Pages are found again by a tag built from the
 * container id and position, so a page the pager left is reattached rather than recreated by
 * getItem.
 */
package com.jaltano.sdk.overseas.login.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * ViewPager 的页面适配器, 每页一个 android.app.Fragment: 页面加入(或重新 attach 到)给定的 FragmentManager,
 * 离开时 detach, 保留其状态.
 */
public abstract class MyFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    //第 position 页
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // For example, container id 5 and position 2 give "page:5:2", so each container and
        // position maps to one fragment.
        String tag = "page:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Committing now runs the changes before returning, so page views exist when the pager
            // checks isViewFromObject; allowing state loss keeps it from throwing after the state
            // is saved.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
