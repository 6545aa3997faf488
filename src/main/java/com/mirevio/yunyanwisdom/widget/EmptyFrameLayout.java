package com.mirevio.yunyanwisdom.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载/异常/空数据占位。模式 0 加载中，1 网络异常（带刷新按钮），2 暂无数据。
 * 只切换自身内容，自身的显示隐藏由调用方控制。
 */
public class EmptyFrameLayout extends FrameLayout {

    private ProgressBar mProgressBar;
    private TextView mMessage;
    private Button mRefresh;

    public EmptyFrameLayout(Context context) {
        this(context, null);
    }

    public EmptyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mProgressBar = new ProgressBar(context);
        box.addView(mProgressBar);
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.parseColor("#999999"));
        mMessage.setGravity(Gravity.CENTER);
        box.addView(mMessage);
        mRefresh = new Button(context);
        mRefresh.setText("刷新");
        box.addView(mRefresh);

        setShowMode(0);
    }

    public void setShowMode(int mode) {
        mProgressBar.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        mMessage.setText(mode == 0 ? "加载中..." : mode == 1 ? "网络异常，请刷新重试" : "暂无数据");
        mRefresh.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    public void setRefreshOnClickListener(OnClickListener listener) {
        mRefresh.setOnClickListener(listener);
    }
}
