/*
 * Home screen with four tab fragments in a ViewPager, kept in step with a bottom RadioGroup.
 * Checking a radio button moves the pager. Selecting a page checks the matching button and sets
 * the status bar colour: a fixed blue on page 0 and colorPrimaryDark on the other pages. onCreate
 * ends by calling LoginUtils.loginToToken, and Back must be pressed twice within 3 seconds to
 * finish.
 */
package com.mirevio.yunyanwisdom;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mirevio.yunyanwisdom.adapter.FragmentAdapter;
import com.mirevio.yunyanwisdom.fragment.ActiveFragment;
import com.mirevio.yunyanwisdom.fragment.HomeFragment;
import com.mirevio.yunyanwisdom.fragment.MineFragment;
import com.mirevio.yunyanwisdom.fragment.ServiceFragment;
import com.mirevio.yunyanwisdom.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private RadioButton mRbHome;
    private RadioButton mRbService;
    private RadioButton mRbActive;
    private RadioButton mRbMy;
    /**
     * Time of the last first Back press in milliseconds; it starts at 0, so the first press always
     * counts as a first press.
     */
    private long mExitTime;
    private FragmentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = findViewById(R.id.view_pager);
        mRadioGroup = findViewById(R.id.radio_group);
        mRbHome = mRadioGroup.findViewById(R.id.r_home);
        mRbService = mRadioGroup.findViewById(R.id.r_service);
        mRbActive = mRadioGroup.findViewById(R.id.r_active);
        mRbMy = mRadioGroup.findViewById(R.id.r_my);

        // This is checked before the listener below is attached, so it does not trigger
        // setCurrentItem; the pager starts at page 0 anyway.
        mRbHome.setChecked(true);
        setWindowStatusBarColor(Color.parseColor("#008EDA"));
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new ServiceFragment());
        fragmentList.add(new ActiveFragment());
        fragmentList.add(new MineFragment());
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(mAdapter);
        // A limit of 4 with four pages keeps every tab within range of any other, so swiping never
        // destroys a tab's fragment view.
        mViewPager.setOffscreenPageLimit(fragmentList.size());   //设置缓存页面数

        // The two listeners feed each other. setChecked in onPageSelected fires this listener,
        // which calls setCurrentItem on the page that is already current, and ViewPager treats
        // that as a no-op, so the loop ends.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.d("MainActivity", "onCheckedChanged");
                switch (checkedId) {
                    case R.id.r_home:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.r_service:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.r_active:
                        mViewPager.setCurrentItem(2);
                        break;
                    case R.id.r_my:
                        mViewPager.setCurrentItem(3);
                        break;
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("MainActivity", "position=" + position);
                switch (position) {
                    // Page indexes follow the order in which fragments were added to fragmentList;
                    // reordering that list requires changing both switches.
                    case 0:
                        mRbHome.setChecked(true);
                        setWindowStatusBarColor(Color.parseColor("#008EDA"));
                        break;
                    case 1:
                        mRbService.setChecked(true);
                        setWindowStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color
                                .colorPrimaryDark));
                        break;
                    case 2:
                        mRbActive.setChecked(true);
                        setWindowStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color
                                .colorPrimaryDark));
                        break;
                    case 3:
                        mRbMy.setChecked(true);
                        setWindowStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color
                                .colorPrimaryDark));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        LoginUtils.loginToToken(this);
    }

    /**
     * Public hook that jumps to a tab without animation; an index at or past the page count is
     * ignored.
     */
    public void setCurrentItem(int index) {
        if (mViewPager != null && mAdapter != null && mAdapter.getCount()>index){
            mViewPager.setCurrentItem(index, false);
        }
    }

    private void setWindowStatusBarColor(int color) {
        try {
            // Before Lollipop there is no status bar colour call, so nothing happens.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at time t shows the toast; a second press at t+2000 gives
            // 2000, which is not over 3000, so the screen finishes. A second press at t+4000 shows
            // the toast again and restarts the timer.
            if ((System.currentTimeMillis() - mExitTime) > 3 * 1000) {
                Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes Back, so the default finish does not run on a first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
