/*
 * Shows the current user's avatar and nickname and routes taps on the profile and menu entries to
 * other screens, with every entry except settings guarded by a login check. User state lives on
 * the application object, and setUserInfo renders either the default head with "未登录" or the stored
 * avatar and nick. Between onCreateView and onDestroyView the fragment is on the EventBus. There
 * it takes UserBean events, which update the application state and saved token. It also takes the
 * Integer 666, which fetches user info over HTTP and feeds the parsed result back through the
 * UserBean handler.
 */
package com.mirevio.yunyanwisdom.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.YunYanWisdomApplication;
import com.mirevio.yunyanwisdom.bean.UserBean;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GlideUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.LoginUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;
import com.mirevio.yunyanwisdom.utils.SharedPreferencesUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private TextView mName;
    private ImageView mHead;
    private CardView mCardView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_layout, container, false);
        mCardView = view.findViewById(R.id.card_view);
        mCardView.setRadius(8);//设置卡片圆角的半径大小
        mCardView.setCardElevation(1);//设置卡片阴影高度
        mName = view.findViewById(R.id.tv_name);
        mHead = view.findViewById(R.id.iv_head);
        view.findViewById(R.id.tv_collection).setOnClickListener(this);
        view.findViewById(R.id.tv_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_share).setOnClickListener(this);
        view.findViewById(R.id.tv_comment).setOnClickListener(this);
        view.findViewById(R.id.tv_thumbs).setOnClickListener(this);
        view.findViewById(R.id.tv_mailbox).setOnClickListener(this);
        view.findViewById(R.id.tv_setting).setOnClickListener(this);
        mName.setOnClickListener(this);
        mHead.setOnClickListener(this);
        // Only a stored user is rendered here; with none, the layout's own text and image stay
        // until a UserBean event calls setUserInfo.
        if (YunYanWisdomApplication.getInstance().mUserInfoBean != null) {
            setUserInfo();
        }
        // Registered here and unregistered in onDestroyView; EventBus refuses a second
        // registration of the same subscriber, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                // The profile editor opens only when isLogin with false returns true; the same
                // call guards the name entry below.
                if (LoginUtils.isLogin(getContext(), false)) {
                    RouteActUtils.toEditUserInfoActivity(getActivity());
                }
                break;
            case R.id.tv_collection:
                if (LoginUtils.isLogin(getContext())) {
                    RouteActUtils.toCollectionActivity(getActivity());
                }
                break;
            case R.id.tv_comment:
                if (LoginUtils.isLogin(getContext())) {
                    RouteActUtils.toCommentActivity(getActivity());
                }
                break;
            case R.id.tv_mailbox:
                if (LoginUtils.isLogin(getContext())) {
                    RouteActUtils.toMailboxActivity(getActivity());
                }
                break;
            case R.id.tv_name:
                if (LoginUtils.isLogin(getContext(),false)) {
                    RouteActUtils.toEditUserInfoActivity(getActivity());
                }
                break;
            case R.id.tv_photo:
                if (LoginUtils.isLogin(getContext())) {
                    RouteActUtils.toMyPhotoActivity(getActivity());
                }
                break;
            // Settings is the one entry opened without a login check.
            case R.id.tv_setting:
                RouteActUtils.toSettingActivity(getActivity());
                break;
            case R.id.tv_share:
                if (LoginUtils.isLogin(getContext())) {
                    RouteActUtils.toShareActivity(getActivity());
                }
                break;
            case R.id.tv_thumbs:
                if (LoginUtils.isLogin(getContext())) {
                    RouteActUtils.toThumbsActivity(getActivity());
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(UserBean bean) {
        // A bean with both info and token null only re-renders from the current application state.
        // Any other bean overwrites both fields and the saved token, so a bean with info but a
        // null token also replaces the held token with null.
        if (bean.info == null && bean.token == null) {
            setUserInfo();
        } else {
            YunYanWisdomApplication.getInstance().mUserInfoBean = bean.info;
            YunYanWisdomApplication.getInstance().mToken = bean.token;
            SharedPreferencesUtils.getInstance().setToken(bean.token);
            setUserInfo();
        }
    }

    public void setUserInfo() {
        // Reads the application-wide field, so the view reflects whatever value was stored last.
        UserBean.InfoBean userInfo = YunYanWisdomApplication.getInstance().mUserInfoBean;
        if (userInfo == null) {
            GlideUtils.loadHead(this, R.drawable.icon_head, mHead);
            mName.setText("未登录");
        } else {
            GlideUtils.loadHead(this, userInfo.head_url, mHead);
            mName.setText(userInfo.user_nick);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(Integer i) {
        // Other integers, and 666 without an available network, are ignored.
        if (i == 666 && NetworkUtils.isNetAvailable(getContext())) {
            Map<String, String> userInfoParams = HttpHelper.getUserInfoParams();
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.USER_INFO, userInfoParams, this, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response) {
                    Log.v("MineFragment", response);
                    // A response that parses to null leaves the user state unchanged.
                    UserBean.InfoBean info = GsonUtils.fromJson(response, UserBean.InfoBean.class);
                    if (info != null) {
                        UserBean userBean = new UserBean();
                        userBean.info = info;
                        // The current token is carried over; since info is non-null, the bean
                        // takes the updating branch of messageEventBus and writes the same token
                        // back.
                        userBean.token = YunYanWisdomApplication.getInstance().mToken;
                        messageEventBus(userBean);
                    }
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
