/*
 * Collects free-text feedback, checks it is non-empty and at most 500 characters, and posts it to
 * the feedback endpoint. The server's msg is shown whenever present, and the screen closes only on
 * error_code 200.
 */
package com.mirevio.yunyanwisdom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mirevio.yunyanwisdom.bean.ErrorBean;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.ToastUtils;

import java.util.Map;

public class FeedbackActivity extends BaseActivity {

    private EditText mEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_layout);
        backActivity();
        setTitleName("意见反馈");
        mEditText = findViewById(R.id.edit_text);
        findViewById(R.id.tv_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * 提交反馈意见
     */
    private void submit() {
        String content = mEditText.getText().toString();
        // Empty input stops here before any network check.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "请输入内容");
            return;
        }
        // length() counts UTF-16 chars: 500 passes, 501 is rejected with a toast.
        if (content.length() > 500) {
            ToastUtils.showToast(this, "最多输入500字哦");
            return;
        }
        if (NetworkUtils.isNetAvailable(this)) {
            LoadingDialog.showLoadingDialog(this);
            // The second parameter is always sent as an empty string.
            Map<String, String> params = HttpHelper.getFeedbackParams(content, "");
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.MSG_FEEDBACK, params, this, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    // A transport error only closes the loading dialog; no message is shown and
                    // the text stays for a retry.
                    LoadingDialog.dismissLoadingDialog();
                }

                @Override
                public void onResponse(String result) {
                    LoadingDialog.dismissLoadingDialog();
                    ErrorBean errorBean = GsonUtils.fromJson(result, ErrorBean.class);
                    if (errorBean != null) {
                        // The server message is shown on success and on failure alike, before the
                        // code is checked.
                        if (!TextUtils.isEmpty(errorBean.msg)) {
                            ToastUtils.showToast(FeedbackActivity.this, errorBean.msg);
                        }
                        if (errorBean.error_code == 200) {
                            /* 成功提交 */
                            finish();
                        }
                    } else {
                        // A body that does not parse as ErrorBean gets the generic failure toast.
                        ToastUtils.showToast(FeedbackActivity.this, R.string.operation_failed);
                    }
                }
            });
        } else {
            ToastUtils.showToast(this, R.string.network_anomaly);
        }
    }

}
