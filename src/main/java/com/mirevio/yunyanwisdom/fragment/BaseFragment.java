package com.mirevio.yunyanwisdom.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Lazy loading. onFirstLoading runs once, when the fragment is first visible and its view exists,
 * whichever of the two happens last.
 */
public abstract class BaseFragment extends Fragment {

    private boolean mIsFirst = true;
    private boolean mIsCreatedView = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 首次可见时修改标志位, 若UI已准备就绪则执行onFirstLoading.
        if (mIsFirst && isVisibleToUser) {

            mIsFirst = false;
            // If the view is not created yet, onViewCreated runs the load instead. mIsCreatedView
            // is reset with the view, so a recreated view loads again.
            if (mIsCreatedView) {
                onFirstLoading();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 已经可见但View刚创建完成时, 执行首次加载
        if (!mIsCreatedView && !mIsFirst) {

            onFirstLoading();
        }
        // 初始化完成, 能够查找View;
        mIsCreatedView = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsCreatedView = false;
    }

    /**
     * 第一次加载
     */
    public void onFirstLoading() {

    }
}
