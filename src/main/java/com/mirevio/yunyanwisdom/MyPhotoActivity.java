/*
 * Shows the user's own photo posts as a paged vertical list fetched from the server. onCreate
 * wires the adapter over the shared mList, adds a scroll listener that asks for the next page at
 * the bottom and a retry click on the empty layout, then loads page 1. loadData tracks the page in
 * mPage and posts it asynchronously. The callback replaces or appends items, and mIsLoadMore both
 * blocks repeated scroll triggers and stops further paging once a short page arrives.
 */
package com.mirevio.yunyanwisdom;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.adapter.MyPhotoAdapter;
import com.mirevio.yunyanwisdom.bean.PhotoItemBean;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.widget.EmptyFrameLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPhotoActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTitleRight;
    private RecyclerView mRecyclerView;
    private EmptyFrameLayout mEmptyLayout;
    /**
     * 1-based page number sent to the server; a fresh load resets it to 1 and each load-more adds
     * one.
     */
    private int mPage = 1;
    /**
     * Paging gate: true while a load-more is pending, and left true after a page with fewer than
     * 10 items, so no more pages are requested.
     */
    private boolean mIsLoadMore;
    private MyPhotoAdapter mAdapter;
    /**
     * Backing list shared with the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<PhotoItemBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_layout);

        mEmptyLayout = findViewById(R.id.empty_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mTitleRight = findViewById(R.id.default_title_right);

        backActivity();
        setTitleName("我的随手拍");

        mList = new ArrayList<>();
        mAdapter = new MyPhotoAdapter(this, mList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires only when the last item is visible and paging is open. The flag is set
                // right after the call, so further scroll events do nothing until the response
                // sets it again.
                if(!mIsLoadMore && lastVisibleItem == mAdapter.getItemCount() - 1){//到达底部
                    Log.d("ActiveFragment", "RecyclerView trigger onLoadMore");
                    loadData(true);
                    mIsLoadMore = true;
                }
            }
        });

        mEmptyLayout.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(false);
            }
        });
        loadData(false);
    }

    private void loadData(final boolean isLoadMore){
        // E.g. page 1 returns 10 items, so the flag becomes false; scrolling to position 9 then
        // loads page 2; if that returns 4 items the flag stays true and paging ends.
        if(isLoadMore){
            mPage += 1;
        }else{
            mPage = 1;
        }

        mEmptyLayout.setShowMode(0);
        if(NetworkUtils.isNetAvailable(this)){
            Map<String, String> params = HttpHelper.getCollectionParams(mPage);
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.USER_READILY, params, this,
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();

                            // A failed load-more leaves the current list on screen; only a
                            // first-page failure switches the empty layout to mode 1.
                            if(!isLoadMore){
                                mEmptyLayout.setShowMode(1);
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.v("MyPhotoActivity", response);
                            List<PhotoItemBean> list = GsonUtils.fromJson(response,
                                    new TypeToken<ArrayList<PhotoItemBean>>(){}.getType(), false);

                            // A non-null but empty list still clears the items on a first-page
                            // load and reveals the RecyclerView; only a null parse result shows
                            // mode 2.
                            if(list != null){
                                if(!isLoadMore){
                                    mList.clear();
                                }
                                mIsLoadMore = list.size() < 10;
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();

                                // Swaps the empty layout out for the list the first time data
                                // arrives; later responses skip this.
                                if(mRecyclerView.getVisibility() != View.VISIBLE){
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mEmptyLayout.setVisibility(View.GONE);
                                }
                            } else {
                                if(!isLoadMore){
                                    mEmptyLayout.setShowMode(2);
                                }
                            }
                        }
                    });
        } else {
            // Offline, no request is made; as with errors, only first-page loads change the empty
            // layout.
            if(!isLoadMore){
                mEmptyLayout.setShowMode(1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.default_title_right:

                break;
        }
    }
}
