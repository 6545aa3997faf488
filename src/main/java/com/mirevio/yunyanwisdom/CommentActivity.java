/*
 * Loads the signed-in user's comments in one POST and lists them in a RecyclerView, reusing the
 * collection layout. The empty layout shows mode 0 while loading, mode 1 on error or no network
 * and mode 2 on an empty or unparsable reply, and its refresh control reruns the load.
 */
package com.mirevio.yunyanwisdom;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.mirevio.yunyanwisdom.adapter.CommentAdapter;
import com.mirevio.yunyanwisdom.bean.CommentBean;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.widget.EmptyFrameLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的评论
 */
public class CommentActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private EmptyFrameLayout mEmptyLayout;

    private List<CommentBean> mList;
    private CommentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the recycler view and the empty layout of this shared layout are used. Its delete
        // and title-right views are never wired up here.
        setContentView(R.layout.activity_collection_layout);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        backActivity();
        setTitleName("我的评论");

        mList = new ArrayList<>();
        mAdapter = new CommentAdapter(this, mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // Refresh is reached from the empty layout, which is hidden once comments are shown.
        mEmptyLayout.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        loadData();
    }

    private void loadData() {
        mEmptyLayout.setShowMode(0);
        if (NetworkUtils.isNetAvailable(this)) {
            Map<String, String> params = HttpHelper.getUserInfoParams();
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.USER_COMMENT, params, this, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    mEmptyLayout.setShowMode(1);
                }

                @Override
                public void onResponse(String response) {
                    Log.v("CommentActivity", response);
                    // Unlike CollectionActivity, this call uses the two-argument fromJson. A null
                    // or empty result shows mode 2.
                    List<CommentBean> list =  GsonUtils.fromJson(response, new TypeToken<ArrayList<CommentBean>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        // mList is never cleared in loadData, so each successful reply adds to
                        // whatever rows are already held.
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        // The list replaces the empty layout only on the first successful reply,
                        // while the list is still hidden.
                        if (mRecyclerView.getVisibility() != View.VISIBLE) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                        }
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
