/*
 * Presents six service entries, each of which opens the in-app web screen with its own fixed title
 * and address. All six views share this fragment as their click listener, and onClick tells them
 * apart by view id.
 */
package com.mirevio.yunyanwisdom.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;

public class ServiceFragment extends BaseFragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_layout, container, false);
        view.findViewById(R.id.tv_service1).setOnClickListener(this);
        view.findViewById(R.id.tv_service2).setOnClickListener(this);
        view.findViewById(R.id.tv_service3).setOnClickListener(this);
        view.findViewById(R.id.tv_service4).setOnClickListener(this);
        view.findViewById(R.id.tv_service5).setOnClickListener(this);
        view.findViewById(R.id.tv_service6).setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        // Ids other than the six service views fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.tv_service1:
                RouteActUtils.toWebActivity(getActivity(), "读报", "http://paper.gywb.cn/");
                break;
            case R.id.tv_service2:
                RouteActUtils.toWebActivity(getActivity(), "快递查询", "http://www.kuaidi100.com/");
                break;
            case R.id.tv_service3:
                RouteActUtils.toWebActivity(getActivity(), "烘焙达人", "http://www.xiachufang.com/");
                break;
            case R.id.tv_service4:
                RouteActUtils.toWebActivity(getActivity(), "航班查询", "https://flight.qunar.com/?kwid=26581568|3305304665&cooperate=baidu50");
                break;
            case R.id.tv_service5:
                RouteActUtils.toWebActivity(getActivity(), "模拟考试", "http://www.jiakaobaodian.com/mnks/");
                break;
            case R.id.tv_service6:
                RouteActUtils.toWebActivity(getActivity(), "吃客汇", "http://www.gywb.cn/cate/node_2063.htm");
                break;
        }
    }
}
