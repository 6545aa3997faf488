/*
 * A WeChat user profile that can pass between Android components as a Parcelable. writeToParcel
 * writes the nine fields in a fixed order, and the Parcel constructor, called by CREATOR, reads
 * them back in that same order.
 */
package com.mirevio.yunyanwisdom.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WeChatUserInfo implements Parcelable {
    public String openid;//: 普通用户的标识，对当前开发者帐号唯一
    public String nickname;//: 普通用户昵称
    public int sex;//: 普通用户性别，1为男性，2为女性
    public String province;//: 普通用户个人资料填写的省份
    public String city;//: 普通用户个人资料填写的城市
    public String country;
    /**
     * For objects built with the no-arg constructor, headimgurl starts empty rather than null; an
     * object read from a parcel can still get null back.
     */
    public String headimgurl = "";//: 用户头像，最后一个数值代表正方形头像大小（有0、46、64、96、132数值可选，0代表640*640正方形头像），用户没有头像时该项为空。若用户更换头像，原有头像URL将失效。
    public String unionid;
    public String language;


    public WeChatUserInfo() {
    }

    /**
     * Reads must match writeToParcel field for field and type for type. A new field must go in the
     * same place in both, or the later values land in the wrong fields.
     */
    protected WeChatUserInfo(Parcel in) {
        openid = in.readString();
        nickname = in.readString();
        sex = in.readInt();
        province = in.readString();
        city = in.readString();
        country = in.readString();
        headimgurl = in.readString();
        unionid = in.readString();
        language = in.readString();
    }

    public static final Creator<WeChatUserInfo> CREATOR = new Creator<WeChatUserInfo>() {
        @Override
        public WeChatUserInfo createFromParcel(Parcel in) {
            return new WeChatUserInfo(in);
        }

        @Override
        public WeChatUserInfo[] newArray(int size) {
            // The framework uses this to build typed arrays of this class.
            return new WeChatUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here sets the parcel layout that the Parcel constructor reads back.
        dest.writeString(openid);
        dest.writeString(nickname);
        dest.writeInt(sex);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(headimgurl);
        dest.writeString(unionid);
        dest.writeString(language);
    }
}
