/*
 * Loads the signed-in user's profile over HTTP and lets the user change avatar, nickname, sex and
 * birthday, then posts the edits when the title-bar "完成" is tapped. Nickname, sex and birthday
 * live only in their TextViews: pickers, the nickname sheet and EventBus messages write the text,
 * and submit reads it back. The avatar takes a separate path: the image dialog leads to camera or
 * album, then a crop, then an immediate upload through ImageService, apart from submit. The screen
 * is on the default EventBus from onCreate until onDestroy.
 */
package com.mirevio.yunyanwisdom;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.mirevio.yunyanwisdom.bean.ErrorBean;
import com.mirevio.yunyanwisdom.bean.UserBean;
import com.mirevio.yunyanwisdom.fragment.InputBottomFragment;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GlideUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.ImageUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.PermissionUtil;
import com.mirevio.yunyanwisdom.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mImageHead;
    private TextView mTextUserNick, mTextPhone, mTextUserSex, mTextBirthday;

    /**
     * Crop output target returned by ImageUtils.cutPhoto; it is read when the crop result (request
     * 1001) arrives and is saved across recreation with mPicPath.
     */
    private Uri mImageUri;

    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * mLoading stays visible until the first parsed profile response swaps it for mContent.
     */
    private View mLoading, mContent;

    private TextView mTitleRight;

    /**
     * 拍照返回的图片路径
     */
    private String mPicPath;

    /**
     * 图片弹窗
     */
    private Dialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera or crop app may outlive this screen: the photo path and the crop target come back with it.
        if (savedInstanceState != null) {
            mPicPath = savedInstanceState.getString("picPath");
            mImageUri = savedInstanceState.getParcelable("imageUri");
        }
        // Paired with unregister in onDestroy; while registered, messageEventBus receives String
        // events.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_edit_layout);
        mTitleRight = findViewById(R.id.default_title_right);
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setText("完成");
        mTitleRight.setOnClickListener(this);
        backActivity();
        setTitleName("修改个人资料");
        mLoading = findViewById(R.id.ll_loading);
        mContent = findViewById(R.id.ll_content);
        mImageHead = findViewById(R.id.iv_head);
        mTextUserNick = findViewById(R.id.tv_user_nick);
        mTextUserSex = findViewById(R.id.tv_sex);
        mTextPhone = findViewById(R.id.tv_phone);
        mTextBirthday = findViewById(R.id.tv_birthday);
        findViewById(R.id.ll_phone).setOnClickListener(this);
        findViewById(R.id.ll_edit_head).setOnClickListener(this);
        findViewById(R.id.ll_nick).setOnClickListener(this);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        findViewById(R.id.ll_date).setOnClickListener(this);
        // With no network no request is made and no toast is shown here, so the loading view stays
        // up.
        if (NetworkUtils.isNetAvailable(this)) {
            Map<String, String> params = HttpHelper.getUserInfoParams();
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.USER_INFO, params, this, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(EditUserInfoActivity.this, R.string.network_anomaly);
                }

                @Override
                public void onResponse(String result) {
                    Log.v("EditUserInfoActivity", result);
                    // The body is parsed straight into InfoBean; an unparseable body gives null
                    // and the screen is left as is.
                    UserBean.InfoBean infoBean = GsonUtils.fromJson(result, UserBean.InfoBean.class);
                    if (infoBean != null) {
                        // Only the first successful response toggles the views; later ones just
                        // refresh the fields.
                        if (mLoading.getVisibility() == View.VISIBLE) {
                            mLoading.setVisibility(View.GONE);
                            mContent.setVisibility(View.VISIBLE);
                        }
                        GlideUtils.loadHead(EditUserInfoActivity.this, infoBean.head_url, mImageHead);
                        mTextUserNick.setText(infoBean.user_nick);
                        // Only 0 maps to "女"; any other value, e.g. 1 or 2, shows "男".
                        mTextUserSex.setText(infoBean.user_sex == 0 ? "女" : "男");
                        mTextPhone.setText(infoBean.mobile);
                        mTextBirthday.setText(infoBean.birthday);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_edit_head:
                /* 编辑头像 */
                showImageDialog();
                break;
            case R.id.ll_nick:
                /* 修改用户昵称 */
                InputBottomFragment fragment = InputBottomFragment.getInstance(1);
                // Shows the sheet only when this instance is not already attached, so a repeated
                // tap does not add it twice.
                if (!fragment.isAdded()) {
                    fragment.show(getSupportFragmentManager(), InputBottomFragment.class.getName());
                }
                break;
            case R.id.ll_sex:
                /* 修改性别 */
                onOptionPicker();
                break;
            case R.id.ll_date:
                /* 修改出生年月日 */
                onYearMonthDayPicker();
                break;
            // tv_camera and tv_album sit in the dialog view, whose clicks are routed here by
            // showImageDialog.
            case R.id.tv_camera:
                /* 相机 */
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                /*调用系统相机*/
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    //判断是否有相机权限
                    if (PermissionUtil.requestCameraPermissionFromActivity(this)) {
                        // The returned path is kept so the 1003 result can locate the photo file.
                        mPicPath = ImageUtils.toCamera(this);
                    }
                } else {
                    ToastUtils.showToast(this, "SD卡不可用");
                }
                break;
            case R.id.tv_album:
                /* 相册 */
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ImageUtils.toImage(this);
                break;
            case R.id.default_title_right:
                /* 提交保存 */
                submit();
                break;
        }
    }

    /**
     * 提交保存修改后的用户信息
     */
    private void submit() {
        if (NetworkUtils.isNetAvailable(this)) {
            LoadingDialog.showLoadingDialog(this);
            // Values are read back from the TextViews in the order birthday, nickname, sex; sex is
            // sent as the displayed label "男" or "女", not as the numeric user_sex.
            Map<String, String> params = HttpHelper.getEditUserInfoParams(mTextBirthday.getText().toString(), mTextUserNick.getText().toString(), mTextUserSex.getText().toString());
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.USER_EDIT, params, this, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    LoadingDialog.dismissLoadingDialog();
                    ToastUtils.showToast(EditUserInfoActivity.this, R.string.network_anomaly);
                }

                @Override
                public void onResponse(String result) {
                    // Dismissed before parsing so the loading dialog closes on every response,
                    // including unparseable ones.
                    LoadingDialog.dismissLoadingDialog();
                    Log.v("EditUserInfoActivity", result);
                    ErrorBean bean = GsonUtils.fromJson(result, ErrorBean.class);
                    if (bean != null) {
                        // On 200 an Integer 666 is posted on the bus before finishing; a non-200
                        // code with an empty msg shows nothing and keeps the screen open.
                        if (bean.error_code == 200) {
                            ToastUtils.showToast(EditUserInfoActivity.this, "修改成功");
                            EventBus.getDefault().post(666);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(bean.msg)) {
                                ToastUtils.showToast(EditUserInfoActivity.this, bean.msg);
                            }
                        }
                    } else {
                        ToastUtils.showToast(EditUserInfoActivity.this, R.string.operation_failed);
                    }
                }
            });
        } else {
            ToastUtils.showToast(this, R.string.network_anomaly);
        }
    }

    private void onOptionPicker() {
        OptionPicker picker = new OptionPicker(this, new String[]{
                "男", "女"
        });
        picker.setCanceledOnTouchOutside(true);
        // Index 1 ("女") is preselected each time, whatever the current text shows.
        picker.setSelectedIndex(1);
        picker.setCycleDisable(true);
        picker.setTextSize(15);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                mTextUserSex.setText(item);
            }
        });
        picker.show();
    }

    private void onYearMonthDayPicker() {
        final DatePicker picker = new DatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(this, 10));
        // Selectable range is 1960-01-01 to 2018-04-01, and the wheel starts on 1990-01-01
        // regardless of the birthday already shown.
        picker.setRangeEnd(2018, 4, 1);
        picker.setRangeStart(1960, 1, 1);
        picker.setSelectedItem(1990, 1, 1);
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The three picker strings are joined with '-', and this text is what submit sends
                // as the birthday.
                mTextBirthday.setText(year + "-" + month + "-" + day);
            }
        });
        // Keeps the title in step with the wheels: each callback takes the value that just changed
        // plus the other two current selections, e.g. rolling the year to 1991 with 1 and 1
        // selected gives "1991-1-1" built from the picker's strings.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });
        picker.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(String message) {
        mTextUserNick.setText(message);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示修改头像的 dialog
     */
    private void showImageDialog() {
        // The dialog is built once and reused, so the camera and album listeners are set only on
        // first use.
        if (mDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.image_select_layout, null);
            view.findViewById(R.id.tv_camera).setOnClickListener(this);
            view.findViewById(R.id.tv_album).setOnClickListener(this);
            mDialog = new AlertDialog.Builder(this).setView(view).create();
        }
        mDialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /* 相机权限请求 */
        if (requestCode == PermissionUtil.REQUEST_CODE_CAMERA) {
            // Checks the current permission state rather than reading grantResults.
            if (!PermissionUtil.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                ToastUtils.showToast(this, "拒绝授权");
            } else {
                ToastUtils.showToast(this, "授权成功");
                mPicPath = ImageUtils.toCamera(this);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera path and crop target so results arriving after recreation can still be
        // handled.
        outState.putString("picPath", mPicPath);
        outState.putParcelable("imageUri", mImageUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    /*相册*/
                    if (data != null) {
                        // Starts the crop with request code 1001; the Uri it returns is where the
                        // cropped image is read from later.
                        mImageUri = ImageUtils.cutPhoto(this, 1001, data.getData(), 400, false);
                    }
                    break;
                case 1003:
                    /*相机*/
                    File picFile = new File(mPicPath);
                    if (picFile.exists()) {
                        // Crop runs only if the camera actually wrote the file at the saved path.
                        mImageUri = ImageUtils.cutPhoto(this, 1001, Uri.fromFile(picFile), 400, false);
                    }
                    break;
                case 1001:
                    /*裁剪后结果*/
                    GlideUtils.loadHead(this, mImageUri, mImageHead);
                    // Upload starts right away with type 3 and id 0; id 0 makes ImageService post
                    // 666 on success, independent of the submit button.
                    ImageService.startImageService(this, mImageUri, 3, 0);
                    break;
                default:
                    break;
            }
        }
    }
}
