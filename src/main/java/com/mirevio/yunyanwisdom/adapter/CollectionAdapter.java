/*
 * Lists saved items, or liked items when the tag is 2, choosing a single-image or a multi-image
 * row layout from the number of cover pictures. Outside edit mode a tap opens the item's news or
 * photo detail page. A long press switches the list into edit mode, where check boxes appear and
 * taps toggle the isSelected flag stored on each bean. setEdit is the only switch for that mode:
 * leaving edit mode clears every selection and informs the OnEditedChangeListener. getBatchJson
 * then collects the ids of the selected items.
 */
package com.mirevio.yunyanwisdom.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.BaseActivity;
import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.bean.BatchBean;
import com.mirevio.yunyanwisdom.bean.CollectionBean;
import com.mirevio.yunyanwisdom.utils.GlideUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 类注释 收藏
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {

    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private List<CollectionBean> mList;
    //2:点赞
    private int mTag = 0;
    //编辑状态
    private boolean mIsEdit = false;

    /**
     * The tag stays fixed for the adapter's whole life and only decides whether ll_thumbs is
     * shown.
     */
    public CollectionAdapter(BaseActivity mActivity, List<CollectionBean> mList, int tag) {
        this.mActivity = mActivity;
        this.mList = mList;
        this.mTag = tag;
        this.mInflater = LayoutInflater.from(mActivity);
    }

    @NonNull
    @Override
    public CollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 0 inflates the single-image layout. Any other value inflates the multi-image
        // layout, whose holder also looks up frame_layout, image_view2 and image_view3.
        if (viewType == 0) {
            return new CollectionViewHolder(mInflater.inflate(R.layout.item_collection_layout, parent, false), viewType);
        } else {
            return new CollectionViewHolder(mInflater.inflate(R.layout.item_collection_layout1, parent, false), viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A missing cover array, an empty array or exactly one picture gives type 0, and two or
        // more pictures give type 1. For example, an item with three pictures returns 1, so its
        // holder has the extra views that case 3 fills.
        if (mList.get(position).cover_pic == null || mList.get(position).cover_pic.length == 0 || mList.get(position).cover_pic.length == 1) {
            return 0;
        } else {
            //===多图模式===
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionViewHolder holder, int position) {
        final CollectionBean collectionBean = mList.get(position);
        // Type 0 rows only reach this branch or case 1. Cases 2, 3 and default only occur for type
        // 1 holders, which are the ones that looked up frame_layout.
        if (collectionBean.cover_pic == null || collectionBean.cover_pic.length == 0) {
            holder.image_view.setVisibility(View.GONE);
        } else {
            switch (collectionBean.cover_pic.length) {
                //===一图模式===
                case 1:
                    holder.image_view.setVisibility(View.VISIBLE);
                    GlideUtils.loadNewsList(mActivity, collectionBean.cover_pic[0], holder.image_view);
                    break;
                //===二图模式===
                case 2:
                    // The picture group is set back to VISIBLE because a recycled holder may have
                    // been hidden by the default branch.
                    holder.frame_layout.setVisibility(View.VISIBLE);
                    GlideUtils.loadNewsList(mActivity, collectionBean.cover_pic[0], holder.image_view);
                    GlideUtils.loadNewsList(mActivity, collectionBean.cover_pic[1], holder.image_view2);
                    // With two pictures the third slot is cleared, so a recycled holder does not
                    // keep its previous item's picture.
                    holder.image_view3.setImageDrawable(null);
                    break;
                //===三图模式===
                case 3:
                    holder.frame_layout.setVisibility(View.VISIBLE);
                    GlideUtils.loadNewsList(mActivity, collectionBean.cover_pic[0], holder.image_view);
                    GlideUtils.loadNewsList(mActivity, collectionBean.cover_pic[1], holder.image_view2);
                    GlideUtils.loadNewsList(mActivity, collectionBean.cover_pic[2], holder.image_view3);
                    break;
                default:
                    holder.frame_layout.setVisibility(View.GONE);
                    break;
            }
        }
        holder.tv_title.setText(collectionBean.title);
        holder.tv_time.setText(collectionBean.create_time);
        holder.tv_comment_num.setText(MessageFormat.format("{0}评", collectionBean.comment_num));
        // 点赞就显示点赞数
        holder.ll_thumbs.setVisibility(mTag == 2 ? View.VISIBLE : View.GONE);
        holder.check_box.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
        holder.check_box.setChecked(collectionBean.isSelected);
        // This listener is attached after setChecked, so setChecked can trigger the listener left
        // over from the holder's previous item. The isPressed test ignores those programmatic
        // changes, so only a user's touch writes isSelected.
        holder.check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    collectionBean.isSelected = isChecked;
                    CollectionAdapter.this.notifyDataSetChanged();
                }
            }
        });
        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsEdit) {
                    collectionBean.isSelected = !collectionBean.isSelected;
                    CollectionAdapter.this.notifyDataSetChanged();
                } else {
                    // Type 2 opens the photo detail page. Type 1 and every other type open the
                    // news detail page, all keyed by news_id.
                    switch (collectionBean.type) {
                        case 1:
                            RouteActUtils.toNewsDetailActivity(mActivity, collectionBean.news_id);
                            break;
                        case 2:
                            RouteActUtils.toPhotoDetailActivity(mActivity, collectionBean.news_id);
                            break;
                        default:
                            RouteActUtils.toNewsDetailActivity(mActivity, collectionBean.news_id);
                            break;
                    }
                }
            }
        });
        holder.item_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press returns true in both modes, which consumes the event so no click
                // follows it.
                if (!mIsEdit) {
                    setEdit(true);
                    // The flag is set after setEdit has requested a rebind. It still shows as
                    // checked because the rebind happens after this handler returns.
                    collectionBean.isSelected = true;
                }
                return true;
            }
        });
    }

    /**
     * Collects the id of each selected bean in list order. For example, if the items with ids 3
     * and 7 are selected, it returns the Gson JSON of a BatchBean whose ids list is [3, 7]. With
     * nothing selected it returns an empty string.
     */
    synchronized public String getBatchJson() {
        BatchBean bean = new BatchBean();
        List<Integer> list = new ArrayList<>();
        for (CollectionBean collectionBean : mList) {
            if (collectionBean.isSelected) {
                list.add(collectionBean.id);
            }
        }
        if (list.size() > 0) {
            bean.ids = list;
            return new Gson().toJson(bean);
        } else {
            return "";
        }
    }

    public void setEdit(boolean isEdit) {
        // An unchanged mode does nothing, so the listener only fires on a real switch.
        if (mIsEdit != isEdit) {
            mIsEdit = isEdit;
            // Leaving edit mode clears every selection, so the next edit session starts with
            // nothing checked.
            if (!mIsEdit) {
                for (CollectionBean bean : mList) {
                    bean.isSelected = false;
                }
            }
            notifyDataSetChanged();
            // The listener is optional and is told the new mode after all rows have been asked to
            // redraw.
            if (mOnEditedChangeListener != null) {
                mOnEditedChangeListener.onEditedChange(mIsEdit);
            }
        }
    }

    public boolean isEdit() {
        return mIsEdit;
    }

    private OnEditedChangeListener mOnEditedChangeListener;

    public void setOnEditedChangeListener(OnEditedChangeListener mOnEditedChangeListener) {
        this.mOnEditedChangeListener = mOnEditedChangeListener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public interface OnEditedChangeListener {
        void onEditedChange(boolean isEdit);
    }

    /**
     * Holds the views for both row layouts. The three multi-picture fields stay null in type 0
     * holders.
     */
    class CollectionViewHolder extends RecyclerView.ViewHolder {
        private View item_view;
        private ImageView image_view;
        private LinearLayout ll_thumbs;
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_comment_num;
        private CheckBox check_box;
        //==多图模式===
        private FrameLayout frame_layout;
        private ImageView image_view2;
        private ImageView image_view3;

        CollectionViewHolder(View itemView, int viewType) {
            super(itemView);
            this.item_view = itemView;
            ll_thumbs = itemView.findViewById(R.id.ll_thumbs);
            image_view = itemView.findViewById(R.id.image_view);
            check_box = itemView.findViewById(R.id.check_box);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_comment_num = itemView.findViewById(R.id.tv_comment_num);
            if (viewType == 1) {
                //===多图模式===
                frame_layout = itemView.findViewById(R.id.frame_layout);
                image_view2 = itemView.findViewById(R.id.image_view2);
                image_view3 = itemView.findViewById(R.id.image_view3);
            }
        }
    }
}
