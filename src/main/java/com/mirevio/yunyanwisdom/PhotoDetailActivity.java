/*
 * Shows one post identified by the Intent's "id" extra: it loads the post detail and the first
 * page of comments in parallel, then renders author, time, title, text and a stack of tappable
 * images, and appends later comment pages as the list is scrolled to its end. mPage, mIsLoadMore
 * and mList are shared by both loadData overloads and the scroll listener, and mPhotoDetailBean
 * gates sharing and liking until the detail has arrived. Liking, publishing a comment received as
 * a String EventBus event, and QQ/Weibo sharing each send their own request and report the outcome
 * by toast. The like button's label text doubles as the record of whether the post is liked.
 */
package com.mirevio.yunyanwisdom;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.adapter.CommentItemAdapter;
import com.mirevio.yunyanwisdom.bean.CommentItemBean;
import com.mirevio.yunyanwisdom.bean.ErrorBean;
import com.mirevio.yunyanwisdom.bean.PhotoDetailBean;
import com.mirevio.yunyanwisdom.bean.UserBean;
import com.mirevio.yunyanwisdom.fragment.InputBottomFragment;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.fragment.ShareFragment;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.BaseIUiListener;
import com.mirevio.yunyanwisdom.utils.DisplayUtils;
import com.mirevio.yunyanwisdom.utils.GlideUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.LoginUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;
import com.mirevio.yunyanwisdom.utils.ShareUtils;
import com.mirevio.yunyanwisdom.utils.ToastUtils;
import com.mirevio.yunyanwisdom.widget.EmptyFrameLayout;
import com.mirevio.yunyanwisdom.widget.RoundImageView;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click handler for the send, like and share views, and as the Weibo share
 * callback passed to the share handler in onNewIntent.
 */
public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {

    /**
     * Placeholder shown instead of the content: loadData puts it in mode 1 when there is no
     * network or a request fails, and in mode 2 when the detail or the first comment page is
     * empty. Its refresh click runs loadData() again.
     */
    private EmptyFrameLayout mEmptyLayout;

    //内容布局
    private View mContent;
    //头像
    private ImageView mImageHead;
    //用户名称
    private TextView mTextUser;
    //发布时间
    private TextView mTextTime;
    //标题
    private TextView mTextTitle;
    //发表内容
    private TextView mTextContent;
    //点赞
    private TextView mFabulous;
    //图片布局
    private LinearLayout mImagesLayout;
    //列表
    private RecyclerView mRecyclerView;
    /**
     * Holds a reference to mList, so every addAll on mList must be followed by
     * notifyDataSetChanged for the list to show the new rows.
     */
    private CommentItemAdapter mAdapter;
    //发表
    private TextView mSend;
    //分享
    private ShareFragment mShareFragment;

    /**
     * Comment page requested next; starts at 1 and only loadData(boolean) moves it, stepping it
     * back when a request cannot be sent or fails.
     */
    private int mPage = 1;

    //详情
    private PhotoDetailBean mPhotoDetailBean;

    /**
     * Accumulates every comment page received; rows are only appended, never removed.
     */
    private List<CommentItemBean> mList;

    //是否加载更多
    private boolean mIsLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request starts so UserBean and String events posted while the
        // screen is open reach the subscriber methods; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_photo_detail_layout);
        backActivity();
        setTitleName("随手拍详情");

        mEmptyLayout = findViewById(R.id.empty_layout);
        mEmptyLayout.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        mContent = findViewById(R.id.sv_content);
        mImageHead = findViewById(R.id.image_head);
        mTextUser = findViewById(R.id.tv_user);
        mTextTime = findViewById(R.id.tv_time);
        mTextTitle = findViewById(R.id.tv_title);
        mTextContent = findViewById(R.id.tv_content);
        mFabulous = findViewById(R.id.tv_fabulous);
        mImagesLayout = findViewById(R.id.ll_images);
        mRecyclerView = findViewById(R.id.recycler_view);
        mSend = findViewById(R.id.tv_send);
        mSend.setOnClickListener(this);
        mFabulous.setOnClickListener(this);

        View rightView = findViewById(R.id.default_image_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        //初始化列表
        mList = new ArrayList<>();
        mAdapter = new CommentItemAdapter(this, mList);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        //设置滚动监听，滑到底部时加载更多
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // mIsLoadMore acts as a lock: it is set before the request, so the stream of
                // onScrolled calls while the last row stays visible cannot send the same page
                // twice. It is cleared only when a full page arrives or the request fails.
                if (!mIsLoadMore && (layoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1)) {
                    Log.d("PhotoDetailActivity", "RecyclerView trigger onLoadMore");
                    mIsLoadMore = true;
                    // The overload with a boolean only fetches the next comment page; the detail
                    // is not reloaded.
                    loadData(true);
                }
            }
        });

        loadData();
    }

    /**
     * 设置内容
     * @param bean 详情
     */
    private void setContent(final PhotoDetailBean bean) {
        // A null bean, for example when the response could not be parsed into PhotoDetailBean,
        // falls through to the mode 2 placeholder.
        if (bean != null) {
            //隐藏提示
            if (mEmptyLayout.getVisibility() == View.VISIBLE) {
                // Reveals the content and the send button only on the first successful render;
                // later calls, such as the reload after a UserBean event, just refresh the fields.
                mEmptyLayout.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                mSend.setVisibility(View.VISIBLE);
            }
            //加载头像
            GlideUtils.loadHead(this, bean.head_url, mImageHead);
            // Restores the like label, color and icon from the server state, so the onClick text
            // checks start out correct.
            setFabulous(bean.is_fabulous);
            mTextUser.setText(bean.user_nick);
            mTextTime.setText(bean.create_time);
            mTextTitle.setText(bean.title);
            //加载图片
            if (bean.pic_url != null) {
                //清空已有图片，避免重复加载时叠加
                mImagesLayout.removeAllViews();
                // Each URL gets its own RoundImageView, full width and 190dp high, with 16dp top
                // and 12dp side margins. dip2px converts those dp values to pixels for the current
                // screen.
                for (int i = 0; i < bean.pic_url.size(); i++) {
                    final String picUrl = bean.pic_url.get(i);
                    ImageView imageView = new RoundImageView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 190));
                    layoutParams.topMargin = DisplayUtils.dip2px(this, 16);
                    layoutParams.leftMargin = DisplayUtils.dip2px(this, 12);
                    layoutParams.rightMargin = DisplayUtils.dip2px(this, 12);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    GlideUtils.loadHead(this, bean.head_url, mImageHead);
                    GlideUtils.loadNewsDetail(this, picUrl, imageView);
                    mImagesLayout.addView(imageView);
                    // The loop index is copied into a final local so each click handler opens the
                    // preview at its own image. All handlers share the same bean.pic_url list.
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //预览图片
                            RouteActUtils.toImageForStringActivity(PhotoDetailActivity.this, bean.pic_url, index);
                        }
                    });
                }
            }
            mTextContent.setText(bean.content);
        } else {
            mEmptyLayout.setShowMode(2);
        }

    }

    /**
     * 加载详情数据
     */
    private void loadData() {
        //检查网络
        if (!NetworkUtils.isNetAvailable(this)) {
            // Mode 1 is set before any request is sent, so neither the detail nor the comments are
            // requested while offline.
            mEmptyLayout.setShowMode(1);
            return;
        }
        // Defaults to 0 when the extra is missing; the same lookup is repeated in every request
        // method rather than stored.
        int id = getIntent().getIntExtra("id", 0);
        //加载详情
        Map<String, String> params = HttpHelper.getNewDeatilParams(id, YunYanWisdomApplication.getInstance().mUserInfoBean != null ? YunYanWisdomApplication.getInstance().mUserInfoBean.user_id : -1);
        HttpUtils.getInstance().toPOSTAsy(HttpHelper.ACTIVITY_DETAIL, params, this, new HttpUtils.ResultCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                mEmptyLayout.setShowMode(1);
            }

            @Override
            public void onResponse(String response) {
                Log.v("PhotoDetailActivity", response);
                mPhotoDetailBean = GsonUtils.fromJson(response, PhotoDetailBean.class);
                setContent(mPhotoDetailBean);
            }
        });

        //加载评论
        Map<String, String> commentParams = HttpHelper.getDeatilCommentParams(id, 2, mPage);
        HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_GETCOMMENT, commentParams, this, new HttpUtils.ResultCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                mEmptyLayout.setShowMode(1);
            }

            @Override
            public void onResponse(String response) {
                Log.v("PhotoDetailActivity", response);
                Type type = new TypeToken<ArrayList<CommentItemBean>>(){}.getType();
                List<CommentItemBean> list = GsonUtils.fromJson(response, type, false);
                if (list != null && list.size() > 0) {
                    if (mContent.getVisibility() != View.VISIBLE) {
                        mContent.setVisibility(View.VISIBLE);
                        mSend.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                    }
                    // A page shorter than 10 is treated as the last one and leaves the lock set,
                    // so scrolling loads nothing more. Example: 10 rows arrive, so the flag is
                    // false and reaching the bottom asks for page 2; 4 rows come back, the flag
                    // stays true and paging stops.
                    mIsLoadMore = list.size() < 10;
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Mode 2 is applied only when the first page has no comments or cannot be
                    // parsed; the detail response handles its own visibility separately.
                    mEmptyLayout.setShowMode(2);
                }
            }
        });
    }

    /**
     * 加载更多评论列表
     * @param isLoadMore 加载更多
     */
    private void loadData(final boolean isLoadMore) {
        // The page is advanced before the network check, so every early exit or failure must step
        // it back to keep the next attempt on the same page.
        mPage++;
        //检查网络
        if (!NetworkUtils.isNetAvailable(this)) {
            mPage--;
            mIsLoadMore = false;
            return;
        }
        int id = getIntent().getIntExtra("id", 0);

        //加载评论
        Map<String, String> commentParams = HttpHelper.getDeatilCommentParams(id, 2, mPage);
        HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_GETCOMMENT, commentParams, this, new HttpUtils.ResultCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                //失败的一页在下次滑到底部时重新加载
                mPage--;
                mIsLoadMore = false;
            }

            @Override
            public void onResponse(String response) {
                Log.v("PhotoDetailActivity", response);
                Type type = new TypeToken<ArrayList<CommentItemBean>>() {
                }.getType();
                List<CommentItemBean> list = GsonUtils.fromJson(response, type, false);
                // An empty or unparsable page leaves mIsLoadMore true, so, as with a short page,
                // no further page is requested.
                if (list != null && list.size() > 0) {
                    mIsLoadMore = list.size() < 10;
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a loading dialog and share sheet left open while another screen was in front,
        // such as a share target returning control.
        LoadingDialog.dismissLoadingDialog();
        if (mShareFragment != null) {
            mShareFragment.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_image_right://分享
                // Sharing needs the loaded detail, because setShareDetail takes the whole bean,
                // and a login check.
                if (mPhotoDetailBean != null && LoginUtils.isLogin(this)) {
                    mShareFragment = new ShareFragment(this, shareListener).setShareDetail(mPhotoDetailBean);
                    mShareFragment.show();
                }
                break;
            case R.id.tv_fabulous:
                //点赞
                if (LoginUtils.isLogin(this)) {
                    // The current label decides the action: "点赞" means not yet liked, so
                    // fabulous(false) sends the like; "取消点赞" sends the unlike. Any other text does
                    // nothing.
                    if (TextUtils.equals("点赞", mFabulous.getText())) {
                        fabulous(false);
                    } else if (TextUtils.equals("取消点赞", mFabulous.getText())) {
                        fabulous(true);
                    }
                }
                break;
            case R.id.tv_send:
                //弹出输入框
                InputBottomFragment inputBottomFragment = new InputBottomFragment();
                if (!inputBottomFragment.isAdded()) {
                    inputBottomFragment.show(getSupportFragmentManager(), InputBottomFragment.class.getName());
                }
                break;
        }
    }

    /**
     * 点赞
     * @param isFabulous 是否点赞过
     */
    private void fabulous(final boolean isFabulous) {
        // Without a loaded detail there is no like state to toggle, so no request or dialog is
        // started.
        if (mPhotoDetailBean == null) {
            return;
        }
        //检查网络
        if (!NetworkUtils.isNetAvailable(this)) {
            ToastUtils.showToast(this, R.string.network_anomaly);
            return;
        }
        LoadingDialog.showLoadingDialog(this);
        int newsId = getIntent().getIntExtra("id", 0);
        // The action value is 2 when the post is already liked and 1 otherwise. Example: the label
        // reads "点赞", so isFabulous is false and 1 is sent.
        Map<String, String> params = HttpHelper.getFabulousParams(newsId, isFabulous ? 2 : 1, 2);
        HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_FABULOU, params, PhotoDetailActivity.this, new HttpUtils.ResultCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                LoadingDialog.dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dismissLoadingDialog();
                Log.v("NewsDetailActivity", response);
                ErrorBean errorBean = GsonUtils.fromJson(response, ErrorBean.class);
                if (errorBean != null) {
                    // Only error_code 200 flips the display to the opposite of the state sent. Any
                    // other code leaves the label as it was and shows the server message or a
                    // generic failure.
                    if (errorBean.error_code == 200) {
                        setFabulous(!isFabulous);
                    } else if (!TextUtils.isEmpty(errorBean.msg)) {
                        ToastUtils.showToast(PhotoDetailActivity.this, errorBean.msg);
                    } else {
                        ToastUtils.showToast(PhotoDetailActivity.this, R.string.operation_failed);
                    }
                } else {
                    ToastUtils.showToast(PhotoDetailActivity.this, R.string.operation_failed);
                }
            }
        });
    }

    /**
     * 点赞
     * @param isFabulous 是否已点赞
     */
    private void setFabulous(boolean isFabulous) {
        // These two strings must match the ones compared in onClick, since the label is the only
        // record of the like state.
        mFabulous.setText(isFabulous ? "取消点赞" : "点赞");
        mFabulous.setTextColor(Color.parseColor(isFabulous ? "#E51919" : "#666666"));
        Drawable drawable = ContextCompat.getDrawable(this, isFabulous ? R.drawable.new_praise_pressed : R.drawable.new_praise_default);
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without this the icon would have no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mFabulous.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(UserBean bean) {
        if (!NetworkUtils.isNetAvailable(this)) {
            return;
        }
        int id = getIntent().getIntExtra("id", 0);
        //加载详情
        Map<String, String> params = HttpHelper.getNewDeatilParams(id, YunYanWisdomApplication.getInstance().mUserInfoBean != null ? YunYanWisdomApplication.getInstance().mUserInfoBean.user_id : -1);
        HttpUtils.getInstance().toPOSTAsy(HttpHelper.ACTIVITY_DETAIL, params, this, new HttpUtils.ResultCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                Log.v("PhotoDetailActivity", response);
                mPhotoDetailBean = GsonUtils.fromJson(response, PhotoDetailBean.class);
                setContent(mPhotoDetailBean);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(String content) {
        // The String is sent as the comment text; when the login check fails, nothing is sent.
        if (LoginUtils.isLogin(this)) {
            //检查网络
            if (!NetworkUtils.isNetAvailable(this)) {
                ToastUtils.showToast(this, R.string.network_anomaly);
                return;
            }
            LoadingDialog.showLoadingDialog(this);
            int newsId = getIntent().getIntExtra("id", 0);
            Map<String, String> params = HttpHelper.getPublishParams(YunYanWisdomApplication.getInstance().mUserInfoBean != null ? YunYanWisdomApplication.getInstance().mUserInfoBean.user_id : -1, newsId, 2, content);
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.USER_PUBLISH, params, PhotoDetailActivity.this, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    LoadingDialog.dismissLoadingDialog();
                }

                @Override
                public void onResponse(String response) {
                    LoadingDialog.dismissLoadingDialog();
                    Log.v("PhotoDetailActivity", response);
                    ErrorBean errorBean = GsonUtils.fromJson(response, ErrorBean.class);
                    if (errorBean != null) {
                        // A 200 reply only shows a toast. A non-200 reply with an empty msg shows
                        // nothing.
                        if (errorBean.error_code == 200) {
                            ToastUtils.showToast(PhotoDetailActivity.this, "发送成功");
                        } else if (!TextUtils.isEmpty(errorBean.msg)) {
                            ToastUtils.showToast(PhotoDetailActivity.this, errorBean.msg);
                        }
                    } else {
                        ToastUtils.showToast(PhotoDetailActivity.this, R.string.operation_failed);
                    }
                }
            });
        }
    }

    /**
     * QQ分享监听器
     */
    private IUiListener shareListener = new BaseIUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            try {
                int ret = values.getInt("ret");
                // Only ret 0 counts as a completed share; other values and a missing "ret" key,
                // which throws JSONException, produce no toast.
                if (ret == 0) {
                    ToastUtils.showToast(PhotoDetailActivity.this, R.string.share_success);
                    if (mPhotoDetailBean != null) {
                        // Reports the share with the bean's own id, not the Intent extra used by
                        // the other requests.
                        ShareUtils.shareSuccess(mPhotoDetailBean.id, 2);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK results are handed to the Tencent SDK, which decodes them and calls
            // shareListener.
            Tencent.handleResultData(data, shareListener);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo result comes back as a new Intent to this activity and is decoded by the share
        // sheet's handler, which then calls onWbShareSuccess, onWbShareCancel or onWbShareFail
        // here.
        if (mShareFragment != null && mShareFragment.getWbShareHandler() != null) {
            mShareFragment.getWbShareHandler().doResultIntent(intent, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so events stop reaching this instance after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 微博分享成功
     */
    @Override
    public void onWbShareSuccess() {
        // Handled the same way as a successful QQ share: a toast, then shareSuccess when the
        // detail is loaded.
        ToastUtils.showToast(this, R.string.share_success);
        if (mPhotoDetailBean != null) {
            ShareUtils.shareSuccess(mPhotoDetailBean.id, 2);
        }
    }

    /**
     * 微博分享取消
     */
    @Override
    public void onWbShareCancel() {

    }

    /**
     * 微博分享失败
     */
    @Override
    public void onWbShareFail() {

    }
}
