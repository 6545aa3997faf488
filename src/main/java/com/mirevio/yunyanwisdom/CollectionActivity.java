/*
 * Shows one of three user lists, chosen by the "tag" extra: tag 0 is collections, tag 1 is shares
 * and tag 2 is likes. Each is fetched by POST into a RecyclerView. Only tag 0 pages, through a
 * scroll listener that shares mPage and mIsLoadMore with loadData. The title-right button toggles
 * the adapter's edit mode, and onEditedChange mirrors that state in the title text and the delete
 * button. Delete posts the adapter's batch JSON to the tag's delete URL, and on success it leaves
 * edit mode and reloads from the first page.
 */
package com.mirevio.yunyanwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.adapter.CollectionAdapter;
import com.mirevio.yunyanwisdom.bean.CollectionBean;
import com.mirevio.yunyanwisdom.bean.ErrorBean;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.ToastUtils;
import com.mirevio.yunyanwisdom.widget.EmptyFrameLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的点赞，我的收藏，分享记录
 */
public class CollectionActivity extends BaseActivity implements View.OnClickListener, CollectionAdapter.OnEditedChangeListener {

    private RecyclerView mRecyclerView;
    private TextView mDelete;
    private TextView mTitleRight;
    private EmptyFrameLayout mEmptyLayout;

    /**
     * Tag 0, 1 or 2 picks the URL, parameters and title in loadData and deleteData. Any other
     * value leaves the URL empty.
     */
    private int mTag;
    private List<CollectionBean> mList;
    private CollectionAdapter mAdapter;
    /**
     * Only tag 0 reads or changes the page number.
     */
    private int mPage = 1; //页码
    /**
     * When true, the scroll listener stops asking for pages. It is set after a page request starts
     * and stays true once a reply holds fewer than 10 items.
     */
    private boolean mIsLoadMore; //是否加载下拉

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives -1, and the activity closes before it inflates any layout.
        mTag = intent.getIntExtra("tag", -1);
        if (mTag == -1) {
            finish();
            return;
        }
        setContentView(R.layout.activity_collection_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mDelete = findViewById(R.id.tv_delete);
        mTitleRight = findViewById(R.id.default_title_right);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mEmptyLayout.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(false);
            }
        });

        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        backActivity();

        mList = new ArrayList<>();
        // The adapter is built on mList itself, so the later clear and addAll calls followed by
        // notifyDataSetChanged are what refresh the rows.
        mAdapter = new CollectionAdapter(this, mList, mTag);
        mAdapter.setOnEditedChangeListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        //我的收藏需要上拉下拉
        if (mTag == 0) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    //如果是滑动到最底部并且正在加载,不再加载下一页
                    if (mIsLoadMore) {
                        return;
                    }
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // With 10 items loaded, reaching position 9 (itemCount 10 minus 1) requests
                    // the next page.
                    if (lastVisibleItemPosition == mAdapter.getItemCount() - 1) {
                        Log.d("ActiveFragment", "RecyclerView trigger onLoadMore");
                        loadData(true);
                        // This flag blocks repeat requests from further scroll events until a
                        // reply or an error resets it.
                        mIsLoadMore = true;
                    }
                }
            });
        }

        loadData(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.default_title_right:
                if (mAdapter != null) {
                    mAdapter.setEdit(!mAdapter.isEdit());
                }
                break;
            case R.id.tv_delete:
                // An empty batch string means nothing is checked, so a toast is shown and no
                // request is sent.
                String batchJson = mAdapter.getBatchJson();
                if (TextUtils.isEmpty(batchJson)) {
                    ToastUtils.showToast(this, "请勾选要删除的条目");
                    return;
                }
                deleteData(batchJson);
                break;
        }
    }

    @Override
    public void onEditedChange(boolean isEdit) {
        // This reads the adapter's current state rather than the isEdit argument.
        mTitleRight.setText(mAdapter.isEdit() ? "取消" : "编辑");
        mDelete.setVisibility(mAdapter.isEdit() ? View.VISIBLE : View.GONE);
    }

    private void deleteData(String batch) {
        // An unknown tag leaves the URL empty, which falls through to the network-anomaly toast.
        String url = "";
        if (mTag == 0) {
            url = HttpHelper.USER_DELCOLLECTION; //取消收藏的url
        } else if (mTag == 1) {
            url = HttpHelper.USER_DELSHARE;
        } else if (mTag == 2) {
            url = HttpHelper.USER_DELFABULOUS;
        }
        if (!TextUtils.isEmpty(url) && NetworkUtils.isNetAvailable(this)) {
            LoadingDialog.showLoadingDialog(this);
            Map<String, String> params = HttpHelper.getDelCollectionParams(batch);
            HttpUtils.getInstance().toPOSTAsy(url, params, this, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    // On a request error only the dialog is closed and no toast is shown.
                    LoadingDialog.dismissLoadingDialog();
                }

                @Override
                public void onResponse(String response) {
                    LoadingDialog.dismissLoadingDialog();
                    ErrorBean errorBean = GsonUtils.fromJson(response, ErrorBean.class);
                    if (errorBean != null) {
                        // Only error_code 200 counts as success. Any other code shows the server's
                        // msg when it is not empty.
                        if (errorBean.error_code == 200) {
                            ToastUtils.showToast(CollectionActivity.this, "删除成功");
                            // The adapter leaves edit mode before the list is reloaded from page
                            // 1.
                            mAdapter.setEdit(false);
                            loadData(false); //刷新数据
                        } else if (!TextUtils.isEmpty(errorBean.msg)) {
                            ToastUtils.showToast(CollectionActivity.this, errorBean.msg);
                        }
                    } else {
                        ToastUtils.showToast(CollectionActivity.this, R.string.operation_failed);
                    }
                }
            });
        } else {
            ToastUtils.showToast(this, R.string.network_anomaly);
        }
    }

    private void loadData(final boolean isLoadMore) {
        mEmptyLayout.setShowMode(0);
        // A fresh load empties the backing list at once. For tag 0 it is cleared again when the
        // reply arrives.
        if (!isLoadMore)
            mList.clear();
        String title = "";
        String url = "";
        Map<String, String> params = null;
        if (mTag == 0) {
            title = "我的收藏";
            url = HttpHelper.USER_COLLECTION;
            // On the first load mPage is 1, and the first scroll to the end raises it to 2. If
            // that request fails, onError lowers it back to 1.
            if (isLoadMore) {
                mPage++;
            } else {
                mPage = 1;
            }
            params = HttpHelper.getCollectionParams(mPage);
        } else if (mTag == 1) {
            title = "分享记录";
            url = HttpHelper.USER_SHARE;
            params = HttpHelper.getUserInfoParams();
        } else if (mTag == 2) {
            title = "我的点赞";
            url = HttpHelper.USER_FABULOUS;
            params = HttpHelper.getUserInfoParams();
        }
        setTitleName(title);

        // Params stay null for an unknown tag, so that case shows mode 1 like a lost connection.
        if (!TextUtils.isEmpty(url) && params != null && NetworkUtils.isNetAvailable(this)) {
            HttpUtils.getInstance().toPOSTAsy(url, params, this, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    mEmptyLayout.setShowMode(1);
                    if (isLoadMore) {
                        // The failed page is asked for again on the next scroll to the end.
                        mPage--;
                        mIsLoadMore = false;
                    }
                }

                @Override
                public void onResponse(String response) {
                    Log.v("CollectionActivity", response);
                    List<CollectionBean> list = GsonUtils.fromJson(response, new TypeToken<ArrayList<CollectionBean>>() {
                    }.getType(), false);
                    if (list != null && list.size() > 0) {
                        if (mTag == 0) {
                            if (!isLoadMore)
                                mList.clear();
                            //当加载到每页数目少于10，即最后一页时，是否加载下拉置为true
                            mIsLoadMore = list.size() < 10;
                        }
                        // Pages are appended, so a load-more reply adds to the rows already on
                        // screen.
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        // The list is swapped in for the empty layout only when it is not already
                        // visible.
                        if (mRecyclerView.getVisibility() != View.VISIBLE) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                        }
                    } else if (!isLoadMore) {
                        if (mEmptyLayout.getVisibility() != View.VISIBLE) {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                        mEmptyLayout.setShowMode(2);
                    }
                }
            });
        } else {
            // No network, an empty URL or null params all end here with mode 1.
            mEmptyLayout.setShowMode(1);
        }
    }
}
