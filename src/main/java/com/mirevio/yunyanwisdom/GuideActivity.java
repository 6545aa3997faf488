/*
 * First-run intro screen: three full-screen images in a ViewPager with a dot indicator, all built
 * in code without a layout file. If the first-run flag is already cleared it forwards straight to
 * MainActivity. Both ways out, tapping the last image or swiping past the last page, clear the
 * flag first and then open MainActivity, so later launches skip the guide.
 */
package com.mirevio.yunyanwisdom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirevio.yunyanwisdom.adapter.PagerAdapter;
import com.mirevio.yunyanwisdom.utils.DisplayUtils;
import com.mirevio.yunyanwisdom.utils.SharedPreferencesUtils;
import com.mirevio.yunyanwisdom.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

    /**
     * 轮播图的图片
     */
    private int[] mGuideImages = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    /**
     * Drag-outcome flag used only by onPageScrollStateChanged; it starts false.
     */
    private boolean mIsScrolled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any window or view setup, so a returning user never sees the guide drawn.
        if (!SharedPreferencesUtils.getInstance().isFirstRun()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // From Lollipop the content is laid out behind the status and navigation bars, both made
        // transparent; on KitKat only the status bar becomes translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0 全透明实现
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // lay out behind nav bar
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4 全透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = new ViewPagerIndicator(this);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The indicator sits 12dp above the bottom edge, centred horizontally over the pager.
        indicatorParams.setMargins(0, 0, 0, DisplayUtils.dip2px(this, 12));
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mIndicator.setLayoutParams(indicatorParams);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotParams.setMargins(DisplayUtils.dip2px(this, 4), 0, DisplayUtils.dip2px(this, 4), 0);
        List<View> views = new ArrayList<>();
        // Counts pages to spot the last one, index 2 for the three images.
        int index = 0;
        for (int image : mGuideImages) {
            View itemView = getLayoutInflater().inflate(R.layout.guide_item_layout, null);
            ImageView imageView = itemView.findViewById(R.id.guide_image_view);
            imageView.setImageResource(image);
            /* 添加图片 */
            views.add(itemView);
            // Only the last image gets a click handler; earlier pages do nothing when tapped.
            if (index == mGuideImages.length - 1) {
                /* 最后一张图片添加跳转点击事件 */
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* 跳转到主页 */
                        SharedPreferencesUtils.getInstance().setFirstRun(false);
                        startActivity(new Intent(GuideActivity.this, MainActivity.class));
                        finish();
                    }
                });
            }
            index++;
        }
        mViewPager = new ViewPager(this);

        mViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mAdapter = new PagerAdapter(views, null);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        // Bound after the adapter is set so the indicator can read the page count.
        mIndicator.bindViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                /* 没有使用到这个方法，重写时方法不能缺失 */
            }

            @Override
            public void onPageSelected(int position) {
                /* 没有使用到这个方法，重写时方法不能缺失 */
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // mIsScrolled tells a drag that moved pages from one that did not. DRAGGING clears
                // it and SETTLING sets it. Example: on page 3 of 3 a left drag can't settle
                // anywhere, so IDLE arrives with the flag false and the guide exits. A drag from
                // page 2 to page 3 settles, so the flag is true and it stays.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // With 3 pages the exit check needs current item 2 (count - 1) and no
                        // settle since the last drag.
                        if (mViewPager.getAdapter() != null &&
                                mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1 &&
                                !mIsScrolled) {
                            /* 跳转到主页 */
                            SharedPreferencesUtils.getInstance().setFirstRun(false);
                            startActivity(new Intent(GuideActivity.this, MainActivity.class));
                            finish();
                        }
                        // Set after every idle, so a later idle can exit only after a fresh drag
                        // clears the flag and then fails to settle.
                        mIsScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        mIsScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        mIsScrolled = true;
                        break;
                    default:
                        break;
                }
            }


        });
        layout.addView(mViewPager);
        layout.addView(mIndicator);
        // The pager is added before the indicator so the dots draw on top of the images.
        setContentView(layout);
    }
}
