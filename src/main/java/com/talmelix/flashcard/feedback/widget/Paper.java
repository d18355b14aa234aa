package com.talmelix.flashcard.feedback.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing surface of DrawActivity: shows a picture fitted into the view and lets the finger
 * draw strokes on it with one of two brushes, a thin red pen to mark things and a thick white
 * brush to hide private data. Strokes are kept in the picture's own pixels, so {@link #capture()}
 * gives the picture at its full size with the strokes on it.
 */
public class Paper extends View {

    /** Stroke widths as parts of the picture's longer side. */
    private static final float THIN_WIDTH = 1 / 150f;
    private static final float THICK_WIDTH = 1 / 25f;

    private final List<Path> mPaths = new ArrayList<>();
    private final List<Paint> mPaints = new ArrayList<>();
    /** Picture to view coordinates, and back. */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();

    @Nullable
    private Bitmap mBitmap;
    /** The stroke under the finger, null between strokes. */
    @Nullable
    private Path mPath;
    private boolean mThinBrush = true;

    public Paper(@NonNull Context context) {
        this(context, null);
    }

    public Paper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the picture and drops the strokes drawn so far. */
    public void setImageBitmap(@Nullable Bitmap bitmap) {
        mBitmap = bitmap;
        updateMatrix();
        clear();
    }

    public void clear() {
        mPaths.clear();
        mPaints.clear();
        mPath = null;
        invalidate();
    }

    /** Removes the last stroke. */
    public void undo() {
        if (!mPaths.isEmpty()) {
            mPaths.remove(mPaths.size() - 1);
            mPaints.remove(mPaints.size() - 1);
        }
        mPath = null;
        invalidate();
    }

    /** Switches between the thin pen and the thick white brush for the next strokes. */
    public void toggleBrush() {
        mThinBrush = !mThinBrush;
    }

    public boolean isThinBrush() {
        return mThinBrush;
    }

    /**
     * @return a new bitmap of the picture's size with the strokes drawn on it; null without a
     * picture or when there is no memory for it
     */
    @Nullable
    public Bitmap capture() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return null;
        }
        try {
            final Bitmap result = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawPicture(new Canvas(result));
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.save();
            canvas.concat(mMatrix);
            drawPicture(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        final float[] point = {event.getX(), event.getY()};
        mInverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mPath.moveTo(point[0], point[1]);
                mPaths.add(mPath);
                mPaints.add(createPaint());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (mPath != null) {
                    mPath.lineTo(point[0], point[1]);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mPath = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPath = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void drawPicture(@NonNull Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        for (int i = 0; i < mPaths.size(); i++) {
            canvas.drawPath(mPaths.get(i), mPaints.get(i));
        }
    }

    @NonNull
    private Paint createPaint() {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(mThinBrush ? Color.RED : Color.WHITE);
        paint.setStrokeWidth(Math.max(mBitmap.getWidth(), mBitmap.getHeight()) * (mThinBrush ? THIN_WIDTH : THICK_WIDTH));
        return paint;
    }

    /** Fits the picture into the view, centred, keeping its proportions. */
    private void updateMatrix() {
        mMatrix.reset();
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        mMatrix.invert(mInverse);
    }
}
