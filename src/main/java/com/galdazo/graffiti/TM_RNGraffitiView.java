/*
 * Displays a decoded photo scaled to fit the view and records finger strokes in the photo's pixel
 * coordinates. photoToView maps photo pixels to view pixels and viewToPhoto is its inverse;
 * fitPhoto recomputes both whenever the photo or the view size changes. onTouchEvent maps each
 * touch back through viewToPhoto into the strokes path. onDraw draws that same path under the
 * forward mapping, and save draws it unmapped onto a full-size copy.
 */
package com.galdazo.graffiti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

/**
 * Shows a photo fitted into the view and draws the finger's strokes over it. The strokes are kept
 * in the photo's own pixels, so save renders them onto the photo at its full size.
 */
public class TM_RNGraffitiView extends View {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path strokes = new Path();
    /**
     * Stays the identity until a photo and a non-zero size are both known; viewToPhoto has to stay
     * its inverse.
     */
    private final Matrix photoToView = new Matrix();
    private final Matrix viewToPhoto = new Matrix();
    private Bitmap photo;
    private String watermark;

    public TM_RNGraffitiView(Context context) {
        super(context);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // The width is in photo pixels, because strokes are drawn under photoToView; on screen it
        // therefore scales with the fit. At density 2 it is 8 photo pixels.
        strokePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setImagePath(String imagePath) {
        // decodeFile gives null for a path it can't decode; then onDraw draws nothing and touches
        // are refused.
        photo = BitmapFactory.decodeFile(imagePath);
        // Old strokes are cleared because their coordinates belong to the previous photo.
        strokes.reset();
        fitPhoto();
        invalidate();
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    private void fitPhoto() {
        if (photo != null) {
            // CENTER keeps the aspect ratio and centres the result. For example, a 2000x1000 photo
            // in a 500x500 view scales by 0.25 to 500x250 and is shifted 125 pixels down.
            photoToView.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // While the view has zero size the scale is zero and the matrix can't be inverted;
            // invert then leaves viewToPhoto at its previous value.
            photoToView.invert(viewToPhoto);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout getWidth and getHeight are zero, so the fit made in setImagePath
        // is redone here with the real size.
        fitPhoto();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photo != null) {
            // Concatenating the matrix lets both the bitmap and the path be drawn in photo
            // coordinates.
            canvas.concat(photoToView);
            canvas.drawBitmap(photo, 0, 0, null);
            canvas.drawPath(strokes, strokePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // Points arrive in view pixels and are stored in photo pixels, so the path needs no
        // rescaling when it is saved.
        viewToPhoto.mapPoints(point);
        // getAction is compared as a whole, so secondary-pointer and cancel events match neither
        // branch and add nothing to the path.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            strokes.moveTo(point[0], point[1]);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            strokes.lineTo(point[0], point[1]);
        }
        invalidate();
        return true;
    }

    /**
     * Writes the photo with the strokes, and the watermark strip below it, as a JPEG to filePath.
     */
    public void save(String filePath) throws Exception {
        // The copy is mutable so a canvas can draw on it, while photo itself stays unmarked for
        // further drawing. A null photo throws here, and the manager reports that as an error.
        Bitmap drawn = photo.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(drawn).drawPath(strokes, strokePaint);
        WaterMakeTool.saveBitmapToFile(new File(filePath), WaterMakeTool.createWatermarkTM(getContext(), drawn, watermark));
    }
}
