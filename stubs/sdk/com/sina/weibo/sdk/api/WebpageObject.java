// Stand-in for the old Weibo SDK's WebpageObject: the web page a share points to.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    private Bitmap mThumb;

    public void setThumbImage(Bitmap bitmap) {
        mThumb = bitmap;
    }

    public Bitmap getThumbImage() {
        return mThumb;
    }
}
