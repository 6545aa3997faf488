/*
 * Feeds a ViewPager from a fixed list of prebuilt views, with optional tab titles. The page object
 * is the view itself: instantiateItem adds it to the container and returns it, isViewFromObject
 * compares by identity, and destroyItem removes it again.
 */
package com.mirevio.yunyanwisdom.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private List<View> views;
    private List<String> titles;

    public PagerAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    /**
     * Without titles, getPageTitle falls back to the default.
     */
    public PagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // Both constructors need a non-null views list, because its size is read here directly.
        return views.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The default answer marks every page as unchanged, so notifyDataSetChanged does not
        // rebuild pages that are already shown.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null) {
            // titles needs at least as many entries as views.
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
