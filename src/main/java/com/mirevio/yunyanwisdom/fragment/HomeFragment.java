/*
 * Builds the home screen from three requests sent together: banner images, a grid of news
 * categories and a paged news list sorted by hot or by comment. loadData sends all three; it runs
 * on creation, on swipe refresh and from the empty-layout retry. Any one success shows the
 * content, while the empty layout's error mode needs three failures counted by onRequestFailed.
 * loadMore fetches further news pages, from the scroll listener or from the hot/comment switch,
 * and shares mPage, isHot and mIsLoadMore with loadData. Banner autoplay follows onStart and
 * onStop.
 */
package com.mirevio.yunyanwisdom.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.MainActivity;
import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.adapter.HomeNewsAdapter;
import com.mirevio.yunyanwisdom.adapter.HomeNewsCategoryAdapter;
import com.mirevio.yunyanwisdom.bean.BannerBean;
import com.mirevio.yunyanwisdom.bean.HomeNewsBean;
import com.mirevio.yunyanwisdom.bean.NewsCategoryBean;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GlideImageLoader;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.LoginUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;
import com.mirevio.yunyanwisdom.widget.EmptyFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment {

    private EmptyFrameLayout mEmptyLayout;
    private View mContent;
    private Banner mBanner;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerCategory;
    private HomeNewsAdapter mAdapter;
    private List<HomeNewsBean> mList;
    private TextView mHot, mComment;
    /**
     * Chooses the sort sent with every news request; it starts true and the switch flips it.
     */
    private boolean isHot = true;
    /**
     * Last news page requested. loadData resets it to 1, and the switch sets it to 0 just before
     * loadMore raises it to 1.
     */
    private int mPage = 1;
    private MainActivity mActivity;
    private List<BannerBean> mBanners;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Failures counted in the current loadData round; it is reset to 0 when the round starts.
     */
    private int mFailCount;
    /**
     * Starts true so scrolling cannot page before the first news page arrives. A full page, or a
     * failed next page, lowers it.
     */
    private boolean mIsLoadMore = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_layout, container, false);
        // initView must run first, because initData uses the views it finds and then starts
        // loading.
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mContent = view.findViewById(R.id.nsv_content);
        mBanner = view.findViewById(R.id.banner);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes mBanners, which holds the same beans in the same order as the
                // image list given to the banner.
                BannerBean bannerBean = mBanners.get(position);
                switch (bannerBean.type) {
                    case 1:
                        // Here href_url holds a numeric id. A value that is not a number makes
                        // Integer.valueOf throw; the exception is caught and printed, so the click
                        // opens nothing.
                        if (!TextUtils.isEmpty(bannerBean.href_url)) {
                            try {
                                RouteActUtils.toNewsDetailActivity(mActivity, Integer.valueOf(bannerBean.href_url));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        // The URL is passed on even when it is empty.
                        RouteActUtils.toWebActivity(getActivity(), "网页", bannerBean.href_url);
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(bannerBean.href_url)) {
                            try {
                                RouteActUtils.toPhotoDetailActivity(mActivity, Integer.valueOf(bannerBean.href_url));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Types other than 1, 2 and 3 are ignored.
                        break;
                }
            }
        });
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerCategory = view.findViewById(R.id.recycler_new_category);
        mHot = view.findViewById(R.id.tv_hot);
        mComment = view.findViewById(R.id.tv_comment);

        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        view.findViewById(R.id.ll_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchHotAndComment(!isHot);
            }
        });

        view.findViewById(R.id.iv_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches MainActivity to its item at index 3.
                mActivity.setCurrentItem(3);
            }
        });

        view.findViewById(R.id.iv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginUtils.isLogin(mActivity)) {
                    RouteActUtils.toSendActivity(getActivity());
                }
            }
        });
    }

    private void initData() {
        mActivity = (MainActivity) getActivity();
        mList = new ArrayList<>();
        mBanners = new ArrayList<>();
        mAdapter = new HomeNewsAdapter(mActivity, mList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setFocusable(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The gate is closed right after the call. Because the request is asynchronous,
                // its callback runs later and decides whether the gate opens again.
                if (!mIsLoadMore && layoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    Log.d("HomeFragment", "RecyclerView trigger onLoadMore");
                    loadMore(false);
                    mIsLoadMore = true;
                }
            }
        });

        mEmptyLayout.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // The first load starts while the view is being created, not through onFirstLoading.
        loadData();
    }

    private void loadData() {
        mEmptyLayout.setShowMode(0);
        // Each of the three requests in this round reports at most one failure.
        mFailCount = 0;
        if (NetworkUtils.isNetAvailable(mActivity)) {
            HttpUtils.getInstance().toGetAsy(HttpHelper.BANNER_INDEX, this, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    onRequestFailed();
                }

                @Override
                public void onResponse(String response) {
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    Log.v("HomeFragment", response);
                    List<BannerBean> list = GsonUtils.fromJson(response, new TypeToken<ArrayList<BannerBean>>() {}.getType());
                    if (list != null) {
                        mBanners.clear();
                        mBanners.addAll(list);

                        List<String> images = new ArrayList<>();
                        for (BannerBean bean : mBanners) {
                            images.add(bean.pic_url);
                        }

                        mBanner.setVisibility(View.VISIBLE);
                        // Each image becomes one page. An offscreen limit equal to the image count
                        // keeps every page loaded; with 5 images the limit is 5.
                        mBanner.setImages(images).setImageLoader(new GlideImageLoader())
                                .setIndicatorGravity(7)
                                .setDelayTime(1500)
                                .setOffscreenPageLimit(images.size())
                                .start();
                        if (mContent.getVisibility() != View.VISIBLE) {
                            mContent.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A banner that fails to parse is hidden until a later success shows it.
                        mBanner.setVisibility(View.GONE);
                        onRequestFailed();
                    }
                }
            });

            HttpUtils.getInstance().toGetAsy(HttpHelper.NEWS_CATEGORY, this, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    onRequestFailed();
                }

                @Override
                public void onResponse(String response) {
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    List<NewsCategoryBean> list = GsonUtils.fromJson(response, new TypeToken<ArrayList<NewsCategoryBean>>() {
                    }.getType());
                    if (list != null) {
                        // At most 4 columns. Fewer categories get one column each, so 3 categories
                        // fill 3 columns; none still gets one.
                        mRecyclerCategory.setLayoutManager(new GridLayoutManager(mActivity, list.size() < 4 ? Math.max(list.size(), 1) : 4));
                        mRecyclerCategory.setAdapter(new HomeNewsCategoryAdapter(mActivity, list));
                        if (mContent.getVisibility() != View.VISIBLE) {
                            mContent.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                        }
                    } else {
                        onRequestFailed();
                    }
                }
            });

            // The news list starts again at page 1 and is emptied before the request, so a refresh
            // clears the list at once.
            mPage = 1;
            mList.clear();
            mAdapter.notifyDataSetChanged();
            Map<String, String> map = HttpHelper.getNewListParams(mPage, -1, isHot);
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_GETNEWLIST, map,
                    this, new HttpUtils.ResultCallback() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            onRequestFailed();
                        }

                        @Override
                        public void onResponse(String response) {
                            if (mRefreshLayout != null) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            List<HomeNewsBean> list = GsonUtils.fromJson(response,
                                    new TypeToken<ArrayList<HomeNewsBean>>() {
                                    }.getType());
                            if (list != null) {
                                // Fewer than 10 items marks the last page and keeps the scroll
                                // gate closed.
                                mIsLoadMore = list.size() < 10;
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                                if (mContent.getVisibility() != View.VISIBLE) {
                                    mContent.setVisibility(View.VISIBLE);
                                    mEmptyLayout.setVisibility(View.GONE);
                                }
                            } else {
                                onRequestFailed();
                            }
                        }
                    });
        } else {
            // With no network, mode 1 is shown at once and the failure counter is not used.
            mEmptyLayout.setShowMode(1);
        }
    }

    /**
     * Called for each failed request or unparsable body. Mode 1 appears only at the third call.
     * For example, if the banner and categories fail but the news succeeds, the count stops at 2
     * and the content stays shown.
     */
    private void onRequestFailed() {
        mFailCount++;
        if (mFailCount >= 3) {
            mEmptyLayout.setShowMode(1);
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Clears the list and sets mPage to 0, so the increment in loadMore asks for page 1 with the
     * new sort.
     */
    private void switchHotAndComment(boolean b) {
        isHot = b;
        mPage = 0;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        loadMore(true);
        setTextColor();
    }

    private void setTextColor() {
        // The active choice is drawn in #FF3B3B and the other in #999999.
        mHot.setTextColor(Color.parseColor(isHot ? "#FF3B3B" : "#999999"));
        mComment.setTextColor(Color.parseColor(!isHot ? "#FF3B3B" : "#999999"));
    }

    /**
     * With showDialog true, a loading dialog covers the request; the switch passes true and scroll
     * paging passes false. With no network nothing is sent and mPage is left unchanged.
     */
    private void loadMore(final boolean showDialog) {
        if (NetworkUtils.isNetAvailable(mActivity)) {
            // Raised before the request. The error branch and the parse-failure branch lower it
            // again, so the same page is requested on the next scroll to the end.
            mPage++;
            Map<String, String> map = HttpHelper.getNewListParams(mPage, -1, isHot);
            if (showDialog) {
                LoadingDialog.showLoadingDialog(mActivity);
            }
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_GETNEWLIST, map,
                    this, new HttpUtils.ResultCallback() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            if (showDialog) {
                                LoadingDialog.dismissLoadingDialog();
                            }
                            // The failed page is asked for again on the next scroll to the end.
                            mPage--;
                            mIsLoadMore = false;
                        }

                        @Override
                        public void onResponse(String response) {
                            if (showDialog) {
                                LoadingDialog.dismissLoadingDialog();
                            }
                            List<HomeNewsBean> list = GsonUtils.fromJson(response,
                                    new TypeToken<ArrayList<HomeNewsBean>>() {
                                    }.getType(), false);
                            if (list != null) {
                                // A full page of 10 reopens the gate; a shorter page keeps it
                                // closed.
                                mIsLoadMore = list.size() < 10;
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // A body that does not parse is handled the same way as an error.
                                mPage--;
                                mIsLoadMore = false;
                            }
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner auto-plays only while the fragment is started.
        mBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Autoplay stops here and resumes in onStart.
        mBanner.stopAutoPlay();
    }
}
