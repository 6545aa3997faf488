/*
 * Builds a full-screen image viewer with a black background entirely in code, with no layout
 * resource. The launching intent supplies either a string list "images" of URLs or a parcelable
 * list "imageBeans", whose uri fields are loaded; when both are present, the string list wins.
 * Each entry becomes one zoomable PhotoView filled through GlideUtils. The views are handed to
 * PagerAdapter, and the pager opens at the "index" extra. When neither list is present, the
 * activity finishes without showing anything.
 */
package com.mirevio.yunyanwisdom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.mirevio.yunyanwisdom.adapter.PagerAdapter;
import com.mirevio.yunyanwisdom.bean.ImageBean;
import com.mirevio.yunyanwisdom.utils.GlideUtils;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        List<String> images = intent.getStringArrayListExtra("images");
        List<ImageBean> imageBeans = intent.getParcelableArrayListExtra("imageBeans");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.parseColor("#000000"));
        if (images != null) {
            pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT));
            List<View> views = new ArrayList<>();
            // Every page view is created up front, one per URL, so an empty list yields a pager
            // with no pages.
            for (String url : images) {
                PhotoView view = new PhotoView(this);
                view.setLayoutParams(new ViewPager.LayoutParams());
                //通过Glide去取网络图片放入ImageView
                GlideUtils.load(this, url, view);
                views.add(view);
            }
            PagerAdapter adapter = new PagerAdapter(views);
            pager.setAdapter(adapter);
            // The index defaults to 0 when the extra is absent, and ViewPager clamps an index past
            // the end to the last page.
            pager.setCurrentItem(intent.getIntExtra("index", 0));
            setContentView(pager);
        } else if (imageBeans != null) {
            pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT));
            List<View> views = new ArrayList<>();
            for (ImageBean bean : imageBeans) {
                PhotoView view = new PhotoView(this);
                view.setLayoutParams(new ViewPager.LayoutParams());
                //通过Glide加载图片放入ImageView
                GlideUtils.load(this, bean.uri, view);
                views.add(view);
            }
            PagerAdapter adapter = new PagerAdapter(views);
            pager.setAdapter(adapter);
            pager.setCurrentItem(intent.getIntExtra("index", 0));
            setContentView(pager);
        } else {
            // Closing here avoids an empty black screen when the caller passed no list.
            finish();
        }
    }
}
