/*
 * Shows one news article picked by the int "id" intent extra: a detail request fills the header
 * and a WebView with the article HTML, while a separate paged request fills a RecyclerView of
 * comments. Both requests start from loadData(), run in parallel, and either successful response
 * can swap the empty/loading layout for the content. The like and collect buttons keep their state
 * in their own label text, which onClick reads and which only a successful server reply changes.
 * Comments are sent through String events on EventBus, and share results come back through
 * onActivityResult (Tencent), onNewIntent (Weibo) and the WbShareCallback methods.
 */
package com.mirevio.yunyanwisdom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.adapter.CommentItemAdapter;
import com.mirevio.yunyanwisdom.bean.CommentItemBean;
import com.mirevio.yunyanwisdom.bean.ErrorBean;
import com.mirevio.yunyanwisdom.bean.NewsDetailBean;
import com.mirevio.yunyanwisdom.bean.UserBean;
import com.mirevio.yunyanwisdom.fragment.InputBottomFragment;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.fragment.ShareFragment;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.BaseIUiListener;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.LoginUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.ShareUtils;
import com.mirevio.yunyanwisdom.utils.ToastUtils;
import com.mirevio.yunyanwisdom.widget.EmptyFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the share, like, collect and send views, and as the Weibo share
 * callback handed to the share handler in onNewIntent.
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {

    private RecyclerView mRecyclerView;
    private CommentItemAdapter mAdapter;
    /**
     * Same list instance the adapter was built with, so pages are added with addAll followed by
     * notifyDataSetChanged; nothing in this class ever clears it.
     */
    private List<CommentItemBean> mList;
    private EmptyFrameLayout mEmptyLayout;
    private View mContent;
    private TextView mTitle, mSource, mAuthor, mCollectionNum, mFabulous, mCollection;
    private WebView mWebView;
    private TextView mSend;
    private NewsDetailBean mNewsDetailBean;
    /**
     * Last comment page requested; starts at 1 for the first load, loadData(boolean) raises it
     * before each further request and lowers it again when that request cannot be made or fails.
     */
    private int mPage = 1;
    /**
     * Gate for the scroll listener: true while a page request is in flight, and left true after a
     * short or empty page so that no further pages are asked for.
     */
    private boolean mIsLoadMore;
    private ShareFragment mShareFragment;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so both messageEventBus handlers only
        // receive events while the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_news_detail_layout);
        backActivity();
        setTitleName("新闻详情");
        // The title bar's right image is the share button, hidden by default and turned on here.
        View view = findViewById(R.id.default_image_right);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mEmptyLayout = findViewById(R.id.empty_layout);
        // Retry from the empty layout runs the full loadData() again: detail plus comments for the
        // current mPage, appending to whatever is already in mList.
        mEmptyLayout.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        mContent = findViewById(R.id.sv_content);
        mTitle = findViewById(R.id.tv_title);
        mSource = findViewById(R.id.tv_source);
        mAuthor = findViewById(R.id.tv_author);
        mCollectionNum = findViewById(R.id.tv_collection_num);
        mFabulous = findViewById(R.id.tv_fabulous);
        mCollection = findViewById(R.id.tv_collection);
        mWebView = findViewById(R.id.web_view);
        mSend = findViewById(R.id.tv_send);
        mSend.setOnClickListener(this);
        mFabulous.setOnClickListener(this);
        mCollection.setOnClickListener(this);

        mList = new ArrayList<>();
        mAdapter = new CommentItemAdapter(this, mList);

        // Final because the scroll listener below reads it to find the last visible row.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last adapter row is on screen. With no comments both sides are
                // -1, so the condition also holds on an empty list. Example: 10 comments loaded,
                // row 9 visible, flag false, so the flag is set and page 2 is requested.
                if (!mIsLoadMore && layoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1){
                    Log.d("ActiveFragment", "RecyclerView trigger onLoadMore");
                    mIsLoadMore = true;
                    loadData(true);
                }
            }
        });
        setWebView();
        loadData();
    }

    private void loadData() {
        // Mode 0 is set whenever a full load starts; the callbacks below switch to mode 1 on a
        // failure or no network and to mode 2 on an empty result.
        mEmptyLayout.setShowMode(0);
        if (NetworkUtils.isNetAvailable(this)) {
            // The article id falls back to 0 if the extra is missing, and the user id is -1 when
            // no user info is held.
            Map<String, String> params = HttpHelper.getNewDeatilParams(getIntent().getIntExtra("id", 0),
                    YunYanWisdomApplication.getInstance().mUserInfoBean != null ?
                            YunYanWisdomApplication.getInstance().mUserInfoBean.user_id :
                    -1);
            // The detail and comment requests are not chained, so their callbacks may arrive in
            // either order; each one can reveal the content on its own.
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_DETAIL, params,
                    this, new HttpUtils.ResultCallback<String>() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    mEmptyLayout.setShowMode(1);
                }

                @Override
                public void onResponse(String responseText) {
                    Log.v("NewsDetailActivity", responseText);
                    NewsDetailBean bean = GsonUtils.fromJson(responseText, NewsDetailBean.class);
                    setContent(bean);
                }
            });
            // The constant 1 is passed unchanged in every comment request here and in
            // loadData(boolean); mPage picks the page.
            params = HttpHelper.getDeatilCommentParams(getIntent().getIntExtra("id", 0),
                    1,
                    mPage);
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_GETCOMMENT, params,
                    this, new HttpUtils.ResultCallback<String>() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    mEmptyLayout.setShowMode(1);
                }

                @Override
                public void onResponse(String responseText) {
                    Log.v("NewsDetailActivity", responseText);
                    Type type = new TypeToken<ArrayList<CommentItemBean>>(){}.getType();
                    List<CommentItemBean> list = GsonUtils.fromJson(responseText, type, false);
                    if (list != null && list.size() > 0){
                        // Only the first non-empty comment page reveals the content; later pages
                        // find it already visible and skip this block.
                        if (mContent.getVisibility() != View.VISIBLE){
                            mContent.setVisibility(View.VISIBLE);
                            mSend.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                        }
                        // A page with fewer than 10 items is treated as the last: 7 comments leave
                        // the flag true and stop the scroll listener, while a full page of 10
                        // clears it and allows the next request.
                        mIsLoadMore = list.size() < 10;
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        // An empty comment list shows mode 2 even if the detail request already
                        // succeeded and filled the header.
                        mEmptyLayout.setShowMode(2);
                    }
                }
            });
        }else {
            // No network skips both requests entirely, so nothing is attempted until the user
            // retries.
            mEmptyLayout.setShowMode(1);
        }
    }

    /**
     * Requests the next comment page for infinite scroll. The page number is raised first so the
     * request uses it, and every failure path lowers it again so the same page is requested next
     * time.
     */
    private void loadData(boolean isLoadMore) {
        mPage++;
        if (NetworkUtils.isNetAvailable(this)) {
            Map<String, String> params = HttpHelper.getDeatilCommentParams(getIntent().getIntExtra("id", 0),
                    1,
                    mPage);
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_GETCOMMENT, params,
                    this, new HttpUtils.ResultCallback<String>() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            // The failed page is asked for again on the next scroll to the end.
                            mPage--;
                            mIsLoadMore = false;
                        }

                        @Override
                        public void onResponse(String responseText) {
                            Log.v("NewsDetailActivity", responseText);
                            Type type = new TypeToken<ArrayList<CommentItemBean>>(){}.getType();
                            List<CommentItemBean> list = GsonUtils.fromJson(responseText, type, false);
                            // An empty or unparsable page leaves mIsLoadMore true, so the scroll
                            // listener makes no further requests after it.
                            if (list != null && list.size() > 0){
                                mIsLoadMore = list.size() < 10;
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        } else {
            // Without a network the page step is undone and the gate reopened right away, so the
            // next scroll to the end tries the same page again.
            mPage--;
            mIsLoadMore = false;
        }
    }

    /**
     * Stores the bean even when it is null, which makes fabulous, collection and sharing do
     * nothing until a later detail load succeeds.
     */
    private void setContent(NewsDetailBean bean) {
        this.mNewsDetailBean = bean;
        if (bean != null){
            // Swaps the empty layout for the content only the first time; a refresh from
            // messageEventBus finds it already gone.
            if (mEmptyLayout.getVisibility() == View.VISIBLE) {
                mEmptyLayout.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                mSend.setVisibility(View.VISIBLE);
            }
            mTitle.setText(bean.title);
            mSource.setText(String.format("来源：%s", bean.source));
            mAuthor.setText(String.format("作者:%s", bean.author));
            // MessageFormat formats a number with grouping, so a view count of 12345 shows as
            // "12,345浏览".
            mCollectionNum.setText(MessageFormat.format("{0}浏览", bean.view_num));
            setFabulous(bean.is_fabulous);
            setCollection(bean.is_collection);
            if (!TextUtils.isEmpty(bean.content)){
                // Adds an inline style to every img tag, with max-width:100% so images shrink to
                // the WebView width. The bean's content is changed in place, so it is replaced
                // again each time setContent runs.
                bean.content = bean.content.replace("<img", "<img style=\"display:        ;max-width:100%;\"");
                // A null base URL with inline HTML; relative links in the content have no page
                // address to resolve against.
                mWebView.loadDataWithBaseURL(null, bean.content , "text/html", "utf-8", null);
            }

        }else {
            mEmptyLayout.setShowMode(2);
        }
    }

    /**
     * The label text set here doubles as the like state: onClick compares it with "点赞" and "取消点赞"
     * to decide which request to send, so changing these strings needs the same change there.
     */
    private void setFabulous(boolean isFabulous){
        mFabulous.setText(isFabulous ? "取消点赞" : "点赞");
        mFabulous.setTextColor(Color.parseColor(isFabulous ? "#E51919" : "#666666"));
        Drawable drawable = ContextCompat.getDrawable(this, isFabulous ? R.drawable.new_praise_pressed : R.drawable.new_praise_default);
        if (drawable != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first or
            // the icon is not drawn at a visible size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mFabulous.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Same pattern as setFabulous: the "收藏" and "取消收藏" labels are the collect state that onClick
     * reads.
     */
    private void setCollection(boolean isCollection){
        mCollection.setText(isCollection ? "取消收藏" : "收藏");
        mCollection.setTextColor(Color.parseColor(isCollection ? "#E51919" : "#666666"));
        Drawable drawable = ContextCompat.getDrawable(this, isCollection ? R.drawable.new_collection_pressed : R.drawable.new_collection_default);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mCollection.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an external share screen or a finished request closes the loading dialog
        // and the share sheet if they are still open.
        LoadingDialog.dismissLoadingDialog();
        if (mShareFragment != null){
            mShareFragment.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_collection:
                if (LoginUtils.isLogin(this)){
                    // The label decides the action: "收藏" sends an add (isCancel false), "取消收藏"
                    // sends a cancel; any other text does nothing.
                    if (TextUtils.equals("收藏", mCollection.getText())){
                        collection(false);
                    }else if (TextUtils.equals("取消收藏", mCollection.getText())){
                        collection(true);
                    }
                }
                break;
            case R.id.default_image_right:
                if (mNewsDetailBean != null && LoginUtils.isLogin(this)){
                    // Sharing needs both a loaded article and a logged-in user; the fragment is
                    // kept in a field so onResume and onNewIntent can reach it.
                    mShareFragment = new ShareFragment(this, shareListener).setShareDetail(mNewsDetailBean);
                    mShareFragment.show();
                }
                break;
            case R.id.tv_fabulous:
                if (LoginUtils.isLogin(this)) {
                    if (TextUtils.equals("点赞", mFabulous.getText())) {
                        fabulous(false);
                    } else if (TextUtils.equals("取消点赞", mFabulous.getText())) {
                        fabulous(true);
                    }
                }
                break;
            case R.id.tv_send:
                // The isAdded check keeps a second tap from showing the same input fragment twice
                // while it is already showing.
                InputBottomFragment input = InputBottomFragment.getInstance(0);
                if (!input.isAdded()) {
                    input.show(getSupportFragmentManager(), InputBottomFragment.class.getName());
                }
                break;
        }
    }

    /**
     * Sends a like or unlike and only changes the button after an error_code of 200, so the label
     * always matches what the server accepted; on any other reply the old label stays.
     */
    private void fabulous(final boolean isCancel) {
        if (mNewsDetailBean == null){
            return;
        }
        if (NetworkUtils.isNetAvailable(this)) {
            LoadingDialog.showLoadingDialog(this);
            // Action code 2 cancels and 1 adds; the same param builder is used for collection with
            // a different endpoint.
            Map<String, String> params = HttpHelper.getFabulousParams(mNewsDetailBean.id, isCancel ?
                    2 : 1, 1);
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_FABULOU, params,
                    this, new HttpUtils.ResultCallback<String>() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            LoadingDialog.dismissLoadingDialog();
                        }

                        @Override
                        public void onResponse(String responseText) {
                            LoadingDialog.dismissLoadingDialog();
                            Log.v("NewsDetailActivity", responseText);
                            ErrorBean errorBean = GsonUtils.fromJson(responseText, ErrorBean.class);
                            if (errorBean != null) {
                                // On 200 the new state is the opposite of the request: cancelling
                                // (true) shows "点赞", adding shows "取消点赞". Otherwise the server's
                                // msg is toasted, or a generic failure if it has none.
                                if (errorBean.error_code == 200) {
                                    setFabulous(!isCancel);
                                } else if (!TextUtils.isEmpty(errorBean.msg)){
                                    ToastUtils.showToast(NewsDetailActivity.this, errorBean.msg);
                                } else {
                                    ToastUtils.showToast(NewsDetailActivity.this, R.string.operation_failed);
                                }
                            } else {
                                ToastUtils.showToast(NewsDetailActivity.this, R.string.operation_failed);
                            }
                        }
                    });
        } else {
            ToastUtils.showToast(this, R.string.network_anomaly);
        }
    }

    /**
     * Same flow as fabulous() against the collection endpoint; only a 200 reply flips the collect
     * button.
     */
    private void collection(final boolean isCancel){
        if (mNewsDetailBean == null){
            return;
        }
        if (NetworkUtils.isNetAvailable(this)) {
            LoadingDialog.showLoadingDialog(this);
            Map<String, String> params = HttpHelper.getFabulousParams(mNewsDetailBean.id, isCancel ?
                    2 : 1, 1);
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_COLLECTION, params,
                    this, new HttpUtils.ResultCallback<String>() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            LoadingDialog.dismissLoadingDialog();
                        }

                        @Override
                        public void onResponse(String responseText) {
                            LoadingDialog.dismissLoadingDialog();
                            Log.v("NewsDetailActivity", responseText);
                            ErrorBean errorBean = GsonUtils.fromJson(responseText, ErrorBean.class);
                            if (errorBean != null) {
                                if (errorBean.error_code == 200) {
                                    setCollection(!isCancel);
                                } else if (!TextUtils.isEmpty(errorBean.msg)){
                                    ToastUtils.showToast(NewsDetailActivity.this, errorBean.msg);
                                } else {
                                    ToastUtils.showToast(NewsDetailActivity.this, R.string.operation_failed);
                                }
                            } else {
                                ToastUtils.showToast(NewsDetailActivity.this, R.string.operation_failed);
                            }
                        }
                    });
        } else {
            ToastUtils.showToast(this, R.string.network_anomaly);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The cache mode is chosen once, at setup: online uses normal caching, offline prefers
        // cached copies over the network.
        if (NetworkUtils.isNetAvailable(this)){
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);//是否可以缩放
        settings.setBuiltInZoomControls(false); //是否显示缩放按钮（true显示）
        // Single-column layout plus overview mode fit the article's HTML to the screen width,
        // matching the max-width added to images in setContent.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(UserBean userBean){
        if (NetworkUtils.isNetAvailable(this)) {
            Map<String, String> params = HttpHelper.getNewDeatilParams(getIntent().getIntExtra("id", 0),
                    YunYanWisdomApplication.getInstance().mUserInfoBean != null ?
                            YunYanWisdomApplication.getInstance().mUserInfoBean.user_id :
                            -1);
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_DETAIL, params,
                    this, new HttpUtils.ResultCallback<String>() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String responseText) {
                            Log.v("NewsDetailActivity", responseText);
                            NewsDetailBean bean = GsonUtils.fromJson(responseText, NewsDetailBean.class);
                            setContent(bean);
                        }
                    });
        }
    }

    /**
     * Receives QQ share results through onActivityResult; a "ret" of 0 counts as success and
     * reports the share for this article.
     */
    private IUiListener shareListener = new BaseIUiListener(){
        @Override
        protected void doComplete(JSONObject response) {
            try {
                // A response without an int "ret" throws JSONException, which is only logged, so
                // no toast is shown.
                if (response.getInt("ret") == 0){
                    ToastUtils.showToast(NewsDetailActivity.this, R.string.share_success);
                    if (mNewsDetailBean != null){
                        ShareUtils.shareSuccess(mNewsDetailBean.id,1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(String content){
        if (LoginUtils.isLogin(this)) {
            if (NetworkUtils.isNetAvailable(this)) {
                LoadingDialog.showLoadingDialog(NewsDetailActivity.this);
                int id = getIntent().getIntExtra("id", 0);
                // The user id falls back to -1 when no user info is held, although the login check
                // above must pass first.
                Map<String, String> params = HttpHelper.getPublishParams(YunYanWisdomApplication.getInstance().mUserInfoBean != null ?
                        YunYanWisdomApplication.getInstance().mUserInfoBean.user_id : -1, id, 1, content);
                HttpUtils.getInstance().toPOSTAsy(HttpHelper.USER_PUBLISH, params, NewsDetailActivity.this, new HttpUtils.ResultCallback<String>() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        LoadingDialog.dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(String responseText) {
                        LoadingDialog.dismissLoadingDialog();
                        Log.v("NewsDetailActivity", responseText);
                        ErrorBean errorBean = GsonUtils.fromJson(responseText, ErrorBean.class);
                        if (errorBean != null) {
                            // Success only shows a toast; the comment list is not reloaded here. A
                            // non-200 reply with an empty msg shows nothing.
                            if (errorBean.error_code == 200) {
                                ToastUtils.showToast(NewsDetailActivity.this, "发送成功");
                            } else if (!TextUtils.isEmpty(errorBean.msg)){
                                ToastUtils.showToast(NewsDetailActivity.this, errorBean.msg);
                            }
                        } else {
                            ToastUtils.showToast(NewsDetailActivity.this, R.string.operation_failed);
                        }
                    }
                });
            } else {
                ToastUtils.showToast(NewsDetailActivity.this, R.string.network_anomaly);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo share result arrives as a new intent and is handed to the share handler with
        // this activity as the callback, which then calls onWbShareSuccess, Cancel or Fail.
        if (mShareFragment != null && mShareFragment.getWbShareHandler() != null){
            mShareFragment.getWbShareHandler().doResultIntent(intent, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from holding this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are passed to Tencent, so a cancelled or failed QQ share never
        // reaches shareListener.
        if (resultCode == RESULT_OK){
            Tencent.handleResultData(data, shareListener);
        }
    }

    @Override
    public void onWbShareSuccess() {
        ToastUtils.showToast(this, R.string.share_success);
        if (mNewsDetailBean != null){
            ShareUtils.shareSuccess(mNewsDetailBean.id,1);
        }
    }

    @Override
    public void onWbShareCancel() {

    }

    @Override
    public void onWbShareFail() {

    }
}
