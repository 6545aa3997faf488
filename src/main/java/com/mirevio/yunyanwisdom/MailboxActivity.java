/*
 * Feedback form where the user writes up to 500 characters and attaches up to 6 images from the
 * camera or the album, then sends it. The picked images live in mList, which is shared by the grid
 * adapter, by onActivityResult (which appends to it) and by submit (which reads it on a background
 * thread). mList and the pending camera file path are saved in onSaveInstanceState and restored in
 * onCreate, so a recreated activity keeps them. Submission base64-encodes each image into a JSON
 * array, posts it with the text through HttpUtils, and closes the screen when the reply carries
 * error_code 200.
 */
package com.mirevio.yunyanwisdom;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.mirevio.yunyanwisdom.adapter.ImageAdapter;
import com.mirevio.yunyanwisdom.bean.ImageBean;
import com.mirevio.yunyanwisdom.bean.SendBean;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.ImageUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.PermissionUtil;
import com.mirevio.yunyanwisdom.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class MailboxActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private ArrayList<ImageBean> mList;
    private ImageAdapter mAdapter;
    private Dialog mImageDialog;
    private String mPicPath;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox_layout);
        backActivity();
        setTitleName("信箱留言");
        mEditText = findViewById(R.id.edit_text);
        findViewById(R.id.tv_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.im_pic).setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        // The camera app may outlive this screen: the picked images and the photo path come back with it.
        mList = savedInstanceState != null ? savedInstanceState.<ImageBean>getParcelableArrayList("list") : new ArrayList<ImageBean>();
        // mPicPath must survive recreation, because the 1003 result reads the photo from this
        // path.
        mPicPath = savedInstanceState != null ? savedInstanceState.getString("picPath") : null;
        // The adapter gets the same list instance, so later additions show after
        // notifyDataSetChanged without a new adapter.
        mAdapter = new ImageAdapter(this, mList);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void submit() {
        final String content = mEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "请输入内容");
            return;
        }
        // length() counts UTF-16 units: 500 Chinese characters pass and 501 are rejected, while
        // some emoji count as two.
        if (content.length() > 500) {
            ToastUtils.showToast(this, "最多输入500字哦");
            return;
        }
        if (NetworkUtils.isNetAvailable(this)) {
            LoadingDialog.showLoadingDialog(this);
            // Each image is read and encoded in full before the request, so this work runs off the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = new JSONArray();
                    for (ImageBean bean : mList) {
                        // Each entry becomes a data URI string; the jpeg label is the same for
                        // every image, whatever its source format.
                        jsonArray.put("data:image/jpeg;base64," + ImageUtils.encodeUriToBase64
                                (MailboxActivity.this, bean.uri));
                    }
                    // The images go as the JSON text of the array, inside a single string
                    // parameter.
                    Map<String, String> params = HttpHelper.getFeedbackParams(content, jsonArray.toString());
                    HttpUtils.getInstance().toPOSTAsy(HttpHelper.MSG_MAILBOX, params,
                            this, new HttpUtils.ResultCallback() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            LoadingDialog.dismissLoadingDialog();
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.v("MailboxActivity", response);
                            LoadingDialog.dismissLoadingDialog();
                            //解析
                            SendBean sendBean = GsonUtils.fromJson(response, SendBean.class);
                            // A reply that parses to null shows nothing. Otherwise the server's
                            // msg is shown, falling back to the generic failure string, and only
                            // error_code 200 closes the form.
                            if (sendBean != null) {
                                if (!TextUtils.isEmpty(sendBean.msg)) {
                                    ToastUtils.showToast(MailboxActivity.this, sendBean.msg);
                                } else {
                                    ToastUtils.showToast(MailboxActivity.this, R.string.operation_failed);
                                }
                                if (sendBean.error_code == 200) {
                                    finish();
                                }
                            }
                        }
                    });
                }
            }).start();
        } else {
            ToastUtils.showToast(this, R.string.network_anomaly);
        }
    }

    /**
     * Starts ImageService once for each picked image with the same id, so n images give n service
     * starts.
     */
    private void updateImage(int id) {
        for (ImageBean bean : mList) {
            //开启服务上传图片
            ImageService.startImageService(this, bean.uri, 1, id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_pic:
                // The limit is checked before the chooser opens, so a single pick can bring the
                // list to 6 but this button refuses to go further.
                if (mList.size() >= 6) {
                    ToastUtils.showToast(this, "上传不超过6张图片");
                    return;
                }
                showImageDialog();
                break;
            // tv_camera and tv_album live in the chooser dialog, which uses this activity as their
            // click listener (see showImageDialog).
            case R.id.tv_camera:
                if (mImageDialog != null) {
                    mImageDialog.dismiss();
                }
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // toCamera runs only when the permission helper returns true; the file path it
                    // returns is kept for the 1003 result.
                    if (PermissionUtil.requestCameraPermissionFromActivity(this)) {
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

    private void showImageDialog() {
        // The dialog and its view are built once on first use and reused on later clicks.
        if (mImageDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.image_select_layout, null);
            view.findViewById(R.id.tv_camera).setOnClickListener(this);
            view.findViewById(R.id.tv_album).setOnClickListener(this);
            mImageDialog = new AlertDialog.Builder(this).setView(view).create();
        }
        mImageDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same keys that onCreate reads back, "list" and "picPath".
        outState.putParcelableArrayList("list", mList);
        outState.putString("picPath", mPicPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were cancelled or failed are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    //处理从相册选择的图片
                    if (data != null) {
                        ImageBean bean = new ImageBean();
                        bean.uri = data.getData();
                        mList.add(bean);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1003:
                    //处理相机拍摄的图片
                    File file = new File(mPicPath);
                    if (file.exists()) {
                        ImageBean bean = new ImageBean();
                        bean.uri = Uri.fromFile(file);
                        mList.add(bean);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
