/*
 * Shows a paged news list for the category passed in the launching Intent, ordered either by hot
 * or by comment mode. A swipe refresh, the retry click and the first load all fetch page 1, and
 * scrolling to the bottom fetches the next page. Tapping the switch flips isHot, reloads page 1
 * behind a loading dialog and recolors the two tabs. loadData keeps mPage, mIsLoadMore and mList
 * in step with each asynchronous response, and it stops the refresh spinner and any dialog it
 * opened on every outcome.
 */
package com.mirevio.yunyanwisdom;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.adapter.HomeNewsAdapter;
import com.mirevio.yunyanwisdom.bean.HomeNewsBean;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.widget.EmptyFrameLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsActivity extends BaseActivity {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private EmptyFrameLayout mEmptyLayout;
    private HomeNewsAdapter mAdapter;
    private List<HomeNewsBean> mList;
    private TextView mHot;
    private TextView mComment;
    /**
     * Sort mode passed to getNewListParams with every request; starts true.
     */
    private boolean isHot = true;

    private int mPage = 1;
    /**
     * Category id read from the Intent extra "id"; it stays -1 if the extra is absent and is sent
     * unchanged with every page request.
     */
    private int id;
    /**
     * Same paging gate as in the photo list: set when a load-more starts, then set from the size
     * of each non-empty page.
     */
    private boolean mIsLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_layout);

        mEmptyLayout = findViewById(R.id.empty_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mHot = findViewById(R.id.tv_hot);
        mComment = findViewById(R.id.tv_comment);
        findViewById(R.id.ll_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles between the two modes.
                switchHotAndComment(!isHot);
            }
        });

        mRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false, false);
            }
        });

        backActivity();
        setTitleName(getIntent().getStringExtra("title"));
        id = getIntent().getIntExtra("id", -1);

        mList = new ArrayList<>();
        mAdapter = new HomeNewsAdapter(this, mList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Bottom-of-list trigger for paging, which runs without a dialog; with 10-item
                // pages, reaching position 9 of page 1 asks for page 2.
                if(!mIsLoadMore && lastVisibleItem == mAdapter.getItemCount() - 1){//到达底部
                    Log.d("ActiveFragment", "RecyclerView trigger onLoadMore");
                    loadData(true, false);
                    mIsLoadMore = true;
                }
            }
        });

        mEmptyLayout.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(false, false);
            }
        });

        loadData(false, false);
    }

    /**
     * The new mode is stored first because loadData reads isHot when it builds the request. The
     * reload starts at page 1, so items from the old order are cleared when the response arrives.
     */
    private void switchHotAndComment(boolean isHot){
        this.isHot = isHot;
        loadData(false, true);
        setTextColor();
    }

    private void setTextColor(){
        // The active tab gets #FF3B3B and the other #999999, so exactly one of the two is
        // highlighted.
        mHot.setTextColor(Color.parseColor(isHot?"#FF3B3B":"#999999"));
        mComment.setTextColor(Color.parseColor(isHot?"#999999":"#FF3B3B"));
    }

    private void loadData(final boolean isLoadMore, final boolean showDialog){
        if(isLoadMore){
            mPage += 1;
        }else{
            mPage = 1;
        }

        mEmptyLayout.setShowMode(0);
        if(NetworkUtils.isNetAvailable(this)){
            // Only sort switches show the dialog: swipe refresh has its own spinner and paging
            // shows nothing.
            if(showDialog){
                LoadingDialog.showLoadingDialog(this);
            }
            Map<String, String> params = HttpHelper.getNewListParams(mPage, id, isHot);
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_GETNEWLIST, params, this,
                    new HttpUtils.ResultCallback() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            // The spinner is cleared on every path because a swipe refresh may
                            // have started it.
                            if(mRefreshLayout != null){
                                mRefreshLayout.setRefreshing(false);
                            }
                            if(!isLoadMore){
                                mEmptyLayout.setShowMode(1);
                            }
                            if(showDialog) {
                                LoadingDialog.dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.v("HomeFragment", response);
                            // Dismissed before parsing, so the dialog closes even when no items
                            // come back.
                            if(showDialog) {
                                LoadingDialog.dismissLoadingDialog();
                            }
                            if(mRefreshLayout != null){
                                mRefreshLayout.setRefreshing(false);
                            }
                            List<HomeNewsBean> list = GsonUtils.fromJson(response,
                                    new TypeToken<ArrayList<HomeNewsBean>>(){}.getType(), false);

                            // An empty page counts as no data here. On a first-page load it sets
                            // mode 2 without clearing mList. On a load-more it leaves mIsLoadMore
                            // true from the scroll listener, so paging stops.
                            if(list != null && list.size() > 0){
                                if(!isLoadMore){
                                    mList.clear();
                                }
                                // Fewer than 10 items marks the last page and keeps paging closed;
                                // a full page reopens it.
                                mIsLoadMore = list.size() < 10;
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();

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
            // Offline, no request is sent, so the spinner is stopped here, and only a first-page
            // load reports mode 1.
            if(mRefreshLayout != null){
                mRefreshLayout.setRefreshing(false);
            }
            if(!isLoadMore){
                mEmptyLayout.setShowMode(1);
            }
        }
    }
}
