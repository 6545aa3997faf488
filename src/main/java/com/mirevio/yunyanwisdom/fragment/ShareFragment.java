/*
 * A bottom sheet that shares one news or photo item to Weibo, WeChat (with the flag false or true)
 * or QQ. The caller constructs it with a context and a QQ listener and then calls a setShareDetail
 * overload. That call fills the title, description, share address and image, and sets the static
 * type and id. Each platform tap shows the loading dialog and passes those fields to ShareUtils,
 * and a Weibo tap also keeps the returned handler for getWbShareHandler.
 */
package com.mirevio.yunyanwisdom.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.mirevio.yunyanwisdom.BaseActivity;
import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.bean.NewsDetailBean;
import com.mirevio.yunyanwisdom.bean.PhotoDetailBean;
import com.mirevio.yunyanwisdom.utils.ShareUtils;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareFragment extends BottomSheetDialog implements View.OnClickListener {

    private BaseActivity mActivity;
    private String mTitle;
    private String mDescription;
    private String mShareUrl;
    private String mImageUrl;
    private WbShareHandler mWbShareHandler;

    /**
     * Static, so type and id are shared by all instances and hold the values from the last
     * setShareDetail call: 2 for a photo, 1 for news.
     */
    public static int type;
    public static int id;
    private View mContentView;
    private IUiListener mIUiListener;

    public ShareFragment(@NonNull Context context, IUiListener listener) {
        super(context, R.style.share_dialog);
        // Any other context leaves mActivity null, and that null is what the loading dialog and
        // ShareUtils then receive.
        if (context instanceof BaseActivity) {
            this.mActivity = (BaseActivity) context;
        }
        this.mIUiListener = listener;
        mContentView = View.inflate(context, R.layout.fragment_share, null);
        setContentView(mContentView);
        mContentView.findViewById(R.id.tv_share_sina).setOnClickListener(this);
        mContentView.findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        mContentView.findViewById(R.id.tv_share_wechat_friend).setOnClickListener(this);
        mContentView.findViewById(R.id.tv_share_qq).setOnClickListener(this);
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public ShareFragment setShareDetail(PhotoDetailBean detailBean) {
        type = 2;
        id = detailBean.id;
        this.mTitle = detailBean.title;
        this.mDescription = detailBean.content;
        this.mShareUrl = detailBean.share_url;
        // The first picture becomes the share image; a null or empty list gives null.
        if (detailBean.pic_url != null && detailBean.pic_url.size() > 0) {
            this.mImageUrl = detailBean.pic_url.get(0);
        } else {
            this.mImageUrl = null;
        }
        return this;
    }

    public ShareFragment setShareDetail(NewsDetailBean detailBean) {
        type = 1;
        id = detailBean.id;
        this.mTitle = detailBean.title;
        List<String> htmlImageSrcList = getHtmlImageSrcList(detailBean.content);
        if (htmlImageSrcList != null && htmlImageSrcList.size() > 0) {
            this.mImageUrl = htmlImageSrcList.get(0);
        } else {
            this.mImageUrl = null;
        }
        // Tags are stripped by a non-greedy class, so "<p>Hi <b>there</b></p>" becomes "Hi there",
        // while entities such as &amp; stay. content must be non-null, since getHtmlImageSrcList
        // above already matches on it.
        this.mDescription = detailBean.content.replaceAll("<[^>]*>", "");
        this.mShareUrl = detailBean.share_url;
        return this;
    }

    public WbShareHandler getWbShareHandler() {
        return mWbShareHandler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_sina:
                // Each platform button shows the shared loading dialog first; this class never
                // dismisses it.
                LoadingDialog.showLoadingDialog(mActivity);
                // Kept so getWbShareHandler can return it; it stays null until Weibo is chosen.
                mWbShareHandler = ShareUtils.shareToWeiBo(mActivity, mShareUrl, mTitle, mDescription, mImageUrl);
                break;
            case R.id.tv_share_wechat:
                LoadingDialog.showLoadingDialog(mActivity);
                ShareUtils.shareToWeChat(mActivity, mShareUrl, mTitle, mDescription, mImageUrl, false);
                break;
            case R.id.tv_share_qq:
                LoadingDialog.showLoadingDialog(mActivity);
                ShareUtils.shareToQQ(mActivity, mShareUrl, mTitle, mDescription, mImageUrl, mIUiListener);
                break;
            case R.id.tv_share_wechat_friend:
                LoadingDialog.showLoadingDialog(mActivity);
                ShareUtils.shareToWeChat(mActivity, mShareUrl, mTitle, mDescription, mImageUrl, true);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public static List<String> getHtmlImageSrcList(String htmlCode) {
        List<String> imageSrcList = new ArrayList<>();
        // Group 1 is the text after src= up to a quote, a > or whitespace: src="a.jpg" gives
        // a.jpg, and src=b.png> gives b.png. Any src attribute matches, including data-src or a
        // script tag, and results come in document order.
        String regex = "src=\"?(.*?)(\"|>|\\s+)";
        Matcher matcherSrc = Pattern.compile(regex).matcher(htmlCode);
        while (matcherSrc.find()) {
            imageSrcList.add(matcherSrc.group(1));
        }
        // Returns an empty list, never null, when nothing matches.
        return imageSrcList;
    }

}
