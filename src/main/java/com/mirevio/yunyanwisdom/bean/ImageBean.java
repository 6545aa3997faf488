package com.mirevio.yunyanwisdom.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的本地图片；Parcelable，ImageShowActivity 用 getParcelableArrayListExtra 读回
 */
public class ImageBean implements Parcelable {
    public Uri uri;

    public ImageBean() {
    }

    protected ImageBean(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
