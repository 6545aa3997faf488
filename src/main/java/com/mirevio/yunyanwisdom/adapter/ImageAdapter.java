/*
 * Shows a list of picked images in a RecyclerView, each cell with a thumbnail and a delete button.
 * Deleting removes the item from the list and redraws every cell, while tapping a thumbnail opens
 * a viewer with the whole list and the tapped position. The adapter keeps the caller's list by
 * reference, so changes on either side show only after a notify call.
 */
package com.mirevio.yunyanwisdom.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.bean.ImageBean;
import com.mirevio.yunyanwisdom.utils.GlideUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<ImageBean> mList;

    public ImageAdapter(Context context, ArrayList<ImageBean> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ImageHolder(mInflater.inflate(R.layout.item_image_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, final int index) {
        final ImageBean imageBean = mList.get(index);
        GlideUtils.load(mContext, imageBean.uri, holder.image_pic);
        // Removal goes by object, not by the bound index, and notifyDataSetChanged then rebinds
        // every cell, so each listener is set again with a current index.
        holder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.remove(imageBean);
                notifyDataSetChanged();
            }
        });
        holder.image_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is fixed at bind time; it stays right because each delete triggers a
                // full rebind.
                RouteActUtils.toImageForImageBeanActivity(mContext, mList, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of a crash.
        return mList == null ? 0 : mList.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image_pic;
        ImageView image_delete;

        ImageHolder(View itemView) {
            super(itemView);
            image_pic = itemView.findViewById(R.id.image_pic);
            image_delete = itemView.findViewById(R.id.image_delete);
        }
    }
}
