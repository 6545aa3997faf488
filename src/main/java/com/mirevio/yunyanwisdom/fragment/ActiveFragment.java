/*
 * Shows a paged list of activity entries that are loaded by POST one page at a time. loadData is
 * the single entry point: swipe refresh, the empty-layout retry button, the first visible load
 * from BaseFragment and the EventBus Boolean event all ask for page 1, while the scroll listener
 * asks for the next page. mPage and mIsLoadMore are shared by these paths: the scroll listener
 * closes the paging gate, and the response or error callbacks reopen it or keep it closed. The
 * EventBus subscription lasts from onCreateView to onDestroyView.
 */
package com.mirevio.yunyanwisdom.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirevio.yunyanwisdom.BaseActivity;
import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.adapter.ActiveAdapter;
import com.mirevio.yunyanwisdom.bean.ActiveBean;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.LoginUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;
import com.mirevio.yunyanwisdom.widget.EmptyFrameLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动页面
 */

public class ActiveFragment extends BaseFragment {

    private EmptyFrameLayout mEmptyLayout;
    private BaseActivity mActivity;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ActiveAdapter      mAdapter;
    private List<ActiveBean>   mList;
    /**
     * Page number of the last request. It is 1 after a reload, goes up by one for each load-more
     * and goes down again when that load-more fails.
     */
    private int                mPage        = 1;
    /**
     * Gate for scroll-triggered paging. It is true while a load-more is pending or after a short
     * page came back. A full page, or a failed load-more, sets it back to false.
     */
    private boolean            mIsLoadMore;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_layout, container, false);
        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mEmptyLayout.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false);
            }
        });

        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) getActivity();

        view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send screen opens only when LoginUtils.isLogin returns true.
                if (LoginUtils.isLogin(mActivity)) {
                    RouteActUtils.toSendActivity(getActivity());
                }
            }
        });
        mList = new ArrayList<>();
        mAdapter = new ActiveAdapter(mActivity, mList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last adapter position is on screen; with 10 items that is
                // position 9. The gate keeps repeated scroll events from starting more than one
                // request.
                if (!mIsLoadMore && layoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    Log.d("ActiveFragment", "RecyclerView trigger onLoadMore");
                    // Closes the gate before the request so further scroll events cannot ask
                    // for the same page again.
                    mIsLoadMore = true;
                    loadData(true);
                }
            }
        });
        // Registered here and unregistered in onDestroyView, so the subscription follows the
        // view's lifetime.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onFirstLoading() {
        super.onFirstLoading();
        loadData(false);
    }

    /**
     * With false it reloads page 1 and replaces the list; with true it fetches mPage + 1 and
     * appends the result.
     */
    private void loadData(final boolean isLoadMore) {
        if (isLoadMore) {
            mPage++;
        } else {
            mPage = 1;
        }
        // Every load starts in mode 0. Mode 1 is used when the first page fails or there is no
        // network, and mode 2 when the first page does not parse.
        mEmptyLayout.setShowMode(0);
        if (NetworkUtils.isNetAvailable(mActivity)) {
            Map<String, String> params = HttpHelper.getActivityParams(String.valueOf(mPage));
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.ACTIVITY_GETLIST, params,
                    this, new HttpUtils.ResultCallback() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            if (mRefreshLayout != null) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            // Only a failed first page changes the empty layout; a failed
                            // load-more keeps the entries already shown.
                            if (!isLoadMore) {
                                mEmptyLayout.setShowMode(1);
                            } else {
                                // The failed page is asked for again on the next scroll to the end.
                                mPage--;
                                mIsLoadMore = false;
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if (mRefreshLayout != null) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            // An empty array given as a field's value is read as "". A [] inside
                            // a string value is text and stays.
                            List<ActiveBean> list = GsonUtils.fromJson(response.replaceAll("(?<!\\\\)(\"\\s*:\\s*)\\[\\]", "$1\"\""),
                                    new TypeToken<ArrayList<ActiveBean>>(){}.getType(), false);
                            // A null list means the body did not parse into ActiveBean entries.
                            if (list != null) {
                                if (!isLoadMore) {
                                    mList.clear();
                                }
                                // A page shorter than 10 closes the gate until a later response
                                // reopens it. For example, 7 items on page 3 mean page 4 is never
                                // requested, while 10 items allow the next page.
                                mIsLoadMore = list.size() < 10;
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                                // The list is shown and the empty layout hidden only on the first
                                // success; later successes find the list already visible.
                                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mEmptyLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // Only the first page switches to mode 2 when the body does not
                                // parse.
                                if (!isLoadMore) {
                                    mEmptyLayout.setShowMode(2);
                                }
                            }
                        }
                    });
        } else {
            // No network is handled like an error, without sending a request. Page 1 shows mode 1,
            // while a load-more gives back its page number and reopens the gate, so page 3 becomes
            // 2 again.
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(false);
            }
            if (!isLoadMore) {
                mEmptyLayout.setShowMode(1);
            } else {
                mPage--;
                mIsLoadMore = false;
            }
        }
    }

    /**
     * Any posted Boolean triggers a page-1 reload on the main thread; the value itself is not
     * read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(Boolean isRefresh) {
        loadData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
