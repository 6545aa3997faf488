/*
 * Fetches the "about us" text from the server with an asynchronous GET and shows it in a text
 * view. The empty-layout widget covers the loading and failure states, and a tap on its refresh
 * control runs the same load again.
 */
package com.mirevio.yunyanwisdom;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.bean.AboutBean;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.widget.EmptyFrameLayout;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    private TextView mContent;
    private EmptyFrameLayout mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);
        // This runs after setContentView because backActivity looks up the back button in the
        // layout that is already inflated.
        backActivity();
        setTitleName("关于我们");

        mContent = findViewById(R.id.tv_content);
        mEmptyLayout = findViewById(R.id.empty_layout);
        // Tapping refresh after a failure or an empty reply calls the same loadData path as the
        // first load.
        mEmptyLayout.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        loadData();
    }

    private void loadData() {
        // Show mode 0 is set at the start of every load. Mode 1 follows a request error or no
        // network, and mode 2 follows a reply that parses to null.
        mEmptyLayout.setShowMode(0);
        if (NetworkUtils.isNetAvailable(this)) {
                HttpUtils.getInstance().toGetAsy(HttpHelper.SETTING_ABOUT, this, new HttpUtils.ResultCallback() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        mEmptyLayout.setShowMode(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.v("AboutActivity", response);
                        // A reply that Gson cannot map to AboutBean comes back as null and takes
                        // the mode 2 branch, so the text view stays hidden.
                        AboutBean aboutBean = GsonUtils.fromJson(response, AboutBean.class);
                        if (aboutBean != null) {
                            // On success the empty layout is hidden outright instead of being
                            // given a mode, and the content text view takes its place.
                            mEmptyLayout.setVisibility(View.GONE);
                            mContent.setVisibility(View.VISIBLE);
                            mContent.setText(aboutBean.getContent());
                        } else {
                            mEmptyLayout.setShowMode(2);
                        }
                    }
                });
        } else {
            mEmptyLayout.setShowMode(1);
        }
    }
}
