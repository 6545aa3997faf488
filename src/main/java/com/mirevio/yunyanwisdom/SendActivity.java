/*
 * Collects a title, body text and up to six images, then sends them as one publish request. Images
 * arrive through onActivityResult, either as a Uri returned in the result Intent or as the file at
 * mPicPath written after a camera launch. They are held in mList, which the three-column grid
 * shows and which is saved with mPicPath across recreation. Publishing validates input on the UI
 * thread, Base64-encodes the images into a JSON array on a worker thread, and lets the server
 * response choose a success or failure dialog. Dismissing the success dialog finishes the screen
 * and posts an EventBus event.
 */
package com.mirevio.yunyanwisdom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.adapter.ImageAdapter;
import com.mirevio.yunyanwisdom.bean.ImageBean;
import com.mirevio.yunyanwisdom.bean.SendBean;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.DisplayUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.ImageUtils;
import com.mirevio.yunyanwisdom.utils.MainController;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.PermissionUtil;
import com.mirevio.yunyanwisdom.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class SendActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Images shown in the grid and encoded on publish. The adapter is given this same list, so
     * every add is followed by notifyDataSetChanged.
     */
    private ArrayList<ImageBean> mList;
    private ImageAdapter mAdapter;
    private EditText mTitle;
    private EditText mContent;
    /**
     * Path returned by ImageUtils.toCamera. It is read back when result 1003 arrives, which is why
     * it is also put into the saved state.
     */
    private String mPicPath;
    /**
     * Publish result dialog, built anew on each showSendDialog call. Its click listeners dismiss
     * whichever instance is current.
     */
    private Dialog mDialog;
    /**
     * Camera/album chooser, created on first use and then reused.
     */
    private Dialog mImageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_layout);
        backActivity();
        setTitleName("发布详情");
        findViewById(R.id.tv_button).setOnClickListener(this);
        findViewById(R.id.im_pic).setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mTitle = findViewById(R.id.et_title);
        mContent = findViewById(R.id.et_content);
        // The camera app may outlive this screen: the picked images and the photo path come back with it.
        mList = savedInstanceState != null ? savedInstanceState.<ImageBean>getParcelableArrayList("list") : new ArrayList<ImageBean>();
        mPicPath = savedInstanceState != null ? savedInstanceState.getString("picPath") : null;
        mAdapter = new ImageAdapter(this, mList);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_button://发布按钮
                // Checks run in order: title present, title at most 30 chars, content present,
                // content at most 1000 chars, at least one image. The first failure toasts and
                // returns before any loading dialog appears. For example, a 31-character title
                // stops here.
                final String title = mTitle.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showToast(this, "请输入标题");
                    return;
                }

                if (title.length() > 30) {
                    ToastUtils.showToast(this, "标题不能超过30个字");
                    return;
                }

                final String content = mContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(this, "请输入内容");
                    return;
                }


                if (content.length() > 1000) {
                    ToastUtils.showToast(this, "内容不能超过1000个字");
                    return;
                }

                if (mList.size() <= 0) {
                    ToastUtils.showToast(this, "至少上传一张图片");
                    return;
                }

                // Shown before the worker starts. Every branch below, online or offline, success
                // or failure, dismisses it.
                LoadingDialog.showLoadingDialog(this);

                // Reading and Base64-encoding up to six images can be slow, so it runs off the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final JSONArray array = new JSONArray();
                        for (ImageBean imageBean : mList) {
                            // Each entry becomes a data URI with a JPEG prefix, whatever format
                            // the source image had.
                            array.put("data:image/jpeg;base64," + ImageUtils.encodeUriToBase64(SendActivity.this, imageBean.uri));
                        }

                        // Connectivity is checked only after encoding, so the encoding work is
                        // done even when offline.
                        if (NetworkUtils.isNetAvailable(SendActivity.this)) {
                            // The whole image array is serialized into a single JSON string
                            // parameter alongside title and content.
                            Map<String, String> photoSendParams = HttpHelper.getPhotoSendParams(title, content, array.toString());
                            HttpUtils.getInstance().toPOSTAsy(HttpHelper.ACTIVITY_RELEASE, photoSendParams, this, new HttpUtils.ResultCallback() {
                                @Override
                                public void onError(Exception e) {
                                    e.printStackTrace();
                                    LoadingDialog.dismissLoadingDialog();
                                    showSendDialog(false);
                                }

                                @Override
                                public void onResponse(String response) {
                                    Log.v("SendActivity", response);
                                    SendBean sendBean = GsonUtils.fromJson(response, SendBean.class);
                                    if (sendBean != null) {
                                        // Only error_code 200 counts as success. Any other code
                                        // shows the failure dialog, toasting the server's msg
                                        // first when it is non-empty. A response that parses to
                                        // null also fails.
                                        if (sendBean.error_code == 200) {
                                            LoadingDialog.dismissLoadingDialog();
                                            showSendDialog(true);
                                        } else  {
                                            if (!TextUtils.isEmpty(sendBean.msg)) {
                                                ToastUtils.showToast(SendActivity.this, sendBean.msg);
                                            }
                                            LoadingDialog.dismissLoadingDialog();
                                            showSendDialog(false);
                                        }
                                    } else {
                                        LoadingDialog.dismissLoadingDialog();
                                        showSendDialog(false);
                                    }
                                }
                            });
                        } else {
                            // This branch is still on the worker thread, so the dialog and toast
                            // are moved to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismissLoadingDialog();
                                    ToastUtils.showToast(SendActivity.this, R.string.network_anomaly);
                                }
                            });
                        }
                    }
                }).start();
                break;
            case R.id.im_pic://图片
                // The six-image cap is checked only before the chooser opens. Each returned result
                // then adds one image.
                if (mList.size() >= 6) {
                    ToastUtils.showToast(this, "上传不超过6张图片");
                } else {
                    showImageDialog();
                }
                break;
            // tv_camera and tv_album live in the chooser layout. showImageDialog registers this
            // activity as their listener, so their clicks land here.
            case R.id.tv_camera:
                if (mImageDialog != null) {
                    mImageDialog.dismiss();
                }
                // The camera starts only when external storage is mounted and the permission
                // helper returns true. Otherwise mPicPath keeps its old value.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if (PermissionUtil.requestCameraPermissionFromActivity(SendActivity.this)) {
                        mPicPath = ImageUtils.toCamera(this);
                    }
                } else {
                    ToastUtils.showToast(this, "SD卡不可用");
                }
                break;
            case R.id.tv_album:
                if (mImageDialog != null) {
                    mImageDialog.dismiss();
                }
                ImageUtils.toImage(this);

                break;
        }
    }

    /**
     * 更新图片
     */
    private void updateImage(int id) {
        for (ImageBean imageBean : mList) {
            ImageService.startImageService(this, imageBean.uri, 2, id);
        }
    }

    private void showImageDialog() {
        // Inflated and wired once; later calls just show the same dialog.
        if (mImageDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.image_select_layout, null);
            view.findViewById(R.id.tv_camera).setOnClickListener(this);
            view.findViewById(R.id.tv_album).setOnClickListener(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            mImageDialog = builder.setView(view).create();
        }

        mImageDialog.show();
    }

    /**
     * On success the layout keeps its own texts and tv_content_2 leads to main page 3. On failure
     * the title and message are rewritten and the two extra lines are hidden.
     */
    private void showSendDialog(final boolean isSuccess) {
        View view = getLayoutInflater().inflate(R.layout.send_dialog_layout, null);
        if (!isSuccess) {
            TextView title = view.findViewById(R.id.tv_title);
            title.setText("发布失败");
            title.setTextColor(Color.parseColor("#333333"));
            TextView message = view.findViewById(R.id.tv_content_1);
            message.setText("抱歉！发布失败！");
            view.findViewById(R.id.tv_content_2).setVisibility(View.GONE);
            view.findViewById(R.id.tv_content_3).setVisibility(View.GONE);

        } else {
            view.findViewById(R.id.tv_content_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    MainController.toMainPage(3);
                }
            });
        }
        view.findViewById(R.id.im_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mDialog = builder.setView(view).create();
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            // A negative y moves the dialog up from its default position by 74dp converted to
            // pixels.
            lp.y = -DisplayUtils.dip2px(this, 74);
            window.setAttributes(lp);
        }

        // On success, any dismissal finishes the activity and posts Boolean true on the EventBus.
        // This includes the close button, tv_content_2 and back. After a failure the screen stays
        // open so the user can retry.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isSuccess) {
                    finish();
                    EventBus.getDefault().post(true);
                }
            }
        });
        mDialog.show();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the picked images and pending photo path when the activity is recreated, for
        // example while the camera app is in front.
        outState.putParcelableArrayList("list", mList);
        outState.putString("picPath", mPicPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so nothing is added.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    // Result 1002 takes the Uri carried by the returned Intent. A null Intent adds
                    // nothing.
                    if (data != null) {
                        ImageBean imageBean = new ImageBean();
                        imageBean.uri = data.getData();
                        mList.add(imageBean);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1003:
                    // Result 1003 uses the path stored at launch. The image is added only if that
                    // file now exists.
                    File file = new File(mPicPath);
                    if (file.exists()) {
                        ImageBean imageBean = new ImageBean();
                        imageBean.uri = Uri.fromFile(file);
                        mList.add(imageBean);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }
    }
}
