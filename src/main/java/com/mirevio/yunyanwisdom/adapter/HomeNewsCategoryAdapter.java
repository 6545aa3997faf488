/*
 * Shows news categories as RecyclerView rows built from item_home_news_category_layout, each with
 * the category picture and name. Tapping a row opens the news list screen for that category,
 * passing both its name and its id.
 */
package com.mirevio.yunyanwisdom.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.BaseActivity;
import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.bean.NewsCategoryBean;
import com.mirevio.yunyanwisdom.utils.GlideUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;

import java.util.List;

/**
 * 类注释 新闻分类
 */
public class HomeNewsCategoryAdapter extends RecyclerView.Adapter<HomeNewsCategoryAdapter.CategoryViewHolder> {

    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private List<NewsCategoryBean> mList;

    public HomeNewsCategoryAdapter(BaseActivity mActivity, List<NewsCategoryBean> mList) {
        this.mActivity = mActivity;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mActivity);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(mInflater.inflate(R.layout.item_home_news_category_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        final NewsCategoryBean bean = mList.get(position);
        // Category pictures use GlideUtils.load rather than the news-list or avatar loaders.
        GlideUtils.load(mActivity, bean.class_pic, holder.iv_home_new);
        holder.tv_home_new.setText(bean.class_name);
        // The listener captures this position's bean, so a recycled holder opens the category it
        // currently shows.
        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteActUtils.toNewsActivity(mActivity, bean.class_name, bean.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Holds the picture and name views, looked up once when the row is inflated.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private View item_view;
        private ImageView iv_home_new;
        private TextView tv_home_new;

        CategoryViewHolder(View itemView) {
            super(itemView);
            this.item_view = itemView;
            iv_home_new = itemView.findViewById(R.id.iv_home_new);
            tv_home_new = itemView.findViewById(R.id.tv_home_new);
        }
    }
}
