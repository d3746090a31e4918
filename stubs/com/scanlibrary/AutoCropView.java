// Stand-in for the scan library's AutoCropView: shows the image given as base64 at the given width
// and height. The library's edge detection and cropping are not rebuilt.
package com.scanlibrary;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

public class AutoCropView extends ImageView {
    private int mWidth = -1;
    private int mHeight = -1;

    public AutoCropView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public void setWidthAndHeight(double width, double height) {
        mWidth = (int) width;
        mHeight = (int) height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(mWidth, mHeight);
        }
    }
}
