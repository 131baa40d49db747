/*
 * Lets the user paint over or erase a mask bitmap, shown translucent on top of the source image,
 * and keeps undo and redo stacks of strokes. Each frame clears an offscreen bitmap sized in
 * onSizeChanged, copies MyApplication.maskBitmap into it, and replays every committed stroke and
 * then the in-progress one. The result is drawn through blurPaint, whose alpha is the overlay
 * opacity. Touch events extend currentStroke; on up or cancel a copy of it goes onto undoStack.
 * While the finger moves, pushToPreview copies the area under it into resultView, so overlayLayout
 * and resultView must be assigned before any touch arrives.
 */
package com.alvoro.background.changer.remover.autobackground.changer.eraserView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alvoro.background.changer.remover.autobackground.changer.MyApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DrawingView extends View {

    /**
     * Shared by all PAINT strokes; drawStroke overwrites its color, width and mask filter for each
     * stroke it draws.
     */
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The CLEAR mode punches transparent holes in the strokes bitmap, which removes mask pixels,
     * and the blur softens the edges of each hole.
     */
    public Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int previousPointerCount;
    public int pointerCount;

    /**
     * Its alpha sets how opaque the whole mask overlay is; it starts at 100 of 255.
     */
    public Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Canvas strokesCanvas = new Canvas();
    /**
     * Created in onSizeChanged at the view's size and fully rebuilt on every onDraw.
     */
    public Bitmap strokesBitmap;

    /**
     * Committed strokes, oldest first; replaying them in order lets a later erase remove earlier
     * paint.
     */
    public ArrayList<Stroke> undoStack = new ArrayList<Stroke>();
    /**
     * Reused for every gesture; only its path is cleared between strokes, so type, width and color
     * carry over to the next one.
     */
    public Stroke currentStroke = new Stroke();
    /**
     * Strokes taken off undoStack, with the most recently undone one last.
     */
    public ArrayList<Stroke> redoStack = new ArrayList<Stroke>();

    public boolean eraseMode;
    /**
     * Also sets the diameter of the cursor circle. currentStroke.width changes only in
     * setDrawingStroke.
     */
    public int strokeSize = 50;
    public boolean touching;
    public PointF touchPoint = new PointF();
    public Paint circlePaint;
    public int viewHeight;
    public int viewWidth;
    public Paint bitmapPaint;
    public Canvas cacheCanvas;
    public Paint fillPaint;
    public Bitmap cacheBitmap;
    public Matrix matrix;
    public Rect cacheRect;
    public DisplayMetrics metrics;
    public CircleImageView resultView;
    public FrameLayout overlayLayout;


    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(5f);
        circlePaint.setColor(Color.BLUE);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        metrics = getResources().getDisplayMetrics();
        // A square magnifier buffer of 100dp; at density 2 it is 200x200 px.
        cacheBitmap = Bitmap.createBitmap((int) (100.0F * metrics.density), (int) (100.0F * metrics.density), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        matrix = new Matrix();
        cacheRect = new Rect(0, 0, (int) (100.0F * metrics.density), (int) (100.0F * metrics.density));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.set(strokePaint);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setMaskFilter(new BlurMaskFilter(3.0F * getResources().getDisplayMetrics().density, BlurMaskFilter.Blur.NORMAL));
        blurPaint.setAlpha(100);
        blurPaint.setMaskFilter(new BlurMaskFilter(3.0F * getResources().getDisplayMetrics().density, BlurMaskFilter.Blur.NORMAL));
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    /**
     * The stroke type follows eraseMode, and any path in progress is discarded.
     */
    public void setDrawingStroke(int strokeSize) {
        this.strokeSize = strokeSize;
        this.currentStroke.reset();
        Stroke stroke = this.currentStroke;
        Stroke.StrokeType strokeType;
        if (this.eraseMode) {
            strokeType = Stroke.StrokeType.ERASE;
        } else {
            strokeType = Stroke.StrokeType.PAINT;
        }
        stroke.type = strokeType;
        this.currentStroke.width = strokeSize;
    }

    public void usePaintMode() {
        this.eraseMode = false;
        this.currentStroke.reset();
        this.currentStroke.type = Stroke.StrokeType.PAINT;
    }

    /**
     * Forces PAINT but leaves eraseMode unchanged, so a later setDrawingStroke call picks ERASE
     * again if erase mode is on.
     */
    public void setDrawingColor(int color) {
        this.currentStroke.reset();
        this.currentStroke.type = Stroke.StrokeType.PAINT;
        this.currentStroke.color = color;
    }

    public static class Stroke {
        public final Path path = new Path();
        public StrokeType type;
        public int width;
        // Red matches the segmentation mask; setDrawingColor picks another.
        public int color = Color.RED;

        public enum StrokeType {
            PAINT, ERASE
        }

        public Stroke() {

        }

        /**
         * Copies the path contents so that resetting currentStroke afterwards leaves the stored
         * stroke intact.
         */
        public Stroke(Stroke s) {
            path.set(s.path);
            type = s.type;
            color = s.color;
            width = s.width;
        }

        /**
         * Clears only the geometry; type, width and color are kept.
         */
        public void reset() {
            path.reset();
        }
    }

    public void setOpacity(int alpha) {
        this.blurPaint.setAlpha(alpha);
    }

    /**
     * Drops all stroke history; the mask itself still shows because onDraw redraws maskBitmap
     * every frame.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        currentStroke.reset();
        invalidate();
    }

    public void useEraseMode() {
        eraseMode = true;
        currentStroke.reset();
        currentStroke.type = Stroke.StrokeType.ERASE;
    }

    public final void drawStroke(Canvas canvas, Stroke s) {
        if (s.path.isEmpty()) {
            return;
        }
        Paint paint;
        if (s.type == Stroke.StrokeType.PAINT) {
            paint = strokePaint;
            paint.setColor(s.color);
            paint.setStrokeWidth(s.width);
            // PAINT strokes get a 4dp blur, while erase strokes keep the 3dp blur set in the
            // constructor.
            paint.setMaskFilter(new BlurMaskFilter(4.0F * getResources().getDisplayMetrics().density, BlurMaskFilter.Blur.NORMAL));
            canvas.drawPath(s.path, paint);
        } else {
            paint = erasePaint;
            paint.setStrokeWidth(s.width);
            canvas.drawPath(s.path, paint);
        }
    }

    /**
     * Does nothing when the stack is empty; the same rule holds in undo.
     */
    public void redo() {
        if (redoStack.size() > 0) {
            Stroke last = redoStack.remove(redoStack.size() - 1);
            undoStack.add(last);
            invalidate();
        }
    }

    public void undo() {
        if (undoStack.size() > 0) {
            Stroke last = undoStack.remove(undoStack.size() - 1);
            redoStack.add(last);
            invalidate();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the MyApplication bitmaps, which the layout editor does not have.
        if (isInEditMode()) {
            return;
        }
        if (touching) {
            // While touching, the source image is stretched to the view's size and drawn
            // underneath the overlay.
            canvas.drawBitmap(MyApplication.sourceBitmap, null, new Rect(0, 0, this.viewWidth, this.viewHeight), null);
        }
        // Wipes the previous frame, then the unscaled mask drawn at the origin becomes the base
        // that strokes paint onto or erase.
        strokesCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        strokesCanvas.drawBitmap(MyApplication.maskBitmap, 0.0F, 0.0F, null);
        for (Stroke s : undoStack) {
            drawStroke(strokesCanvas, s);
        }
        drawStroke(strokesCanvas, currentStroke);
        canvas.drawBitmap(strokesBitmap, 0.0F, 0.0F, blurPaint);
        if (touching) {
            // The radius is half the stroke size, so a size of 50 gives a circle 25 px in radius.
            canvas.drawCircle(touchPoint.x, touchPoint.y, (float) strokeSize / 2.0F, circlePaint);
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        strokesBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        strokesCanvas.setBitmap(strokesBitmap);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The path follows the first pointer, while newPoint tracks the last one for the cursor;
        // with two fingers down, the line follows finger 0 and the circle follows finger 1.
        float x = event.getX();
        float y = event.getY();
        previousPointerCount = pointerCount;
        pointerCount = event.getPointerCount();
        PointF newPoint = new PointF(event.getX(pointerCount - 1), event.getY(pointerCount - 1));
        touching = true;
        // getAction is compared without masking, so secondary-pointer down and up events fall
        // through to default and only trigger a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                overlayLayout.setVisibility(View.VISIBLE);
                touchPoint.set(newPoint);
                // Starting a new stroke makes any undone strokes unreachable.
                redoStack.clear();
                currentStroke.path.moveTo(x, y);
                pushToPreview();
                break;
            case MotionEvent.ACTION_MOVE:
                overlayLayout.setVisibility(View.VISIBLE);
                touchPoint.set(newPoint.x, newPoint.y);
                // Adds the points batched since the last event, so a fast swipe follows the finger
                // instead of cutting a straight chord.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    currentStroke.path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                currentStroke.path.lineTo(x, y);
                pushToPreview();
                break;
            case MotionEvent.ACTION_UP:
                overlayLayout.setVisibility(View.GONE);
                currentStroke.path.lineTo(x, y);
                // Stores a snapshot, then clears the live path so the next gesture starts empty.
                undoStack.add(new Stroke(currentStroke));
                currentStroke.path.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                overlayLayout.setVisibility(View.GONE);
                currentStroke.path.lineTo(x, y);
                undoStack.add(new Stroke(currentStroke));
                currentStroke.path.reset();
                pushToPreview();
                break;
            default:
                break;
        }
        // Every event redraws the view, and returning true keeps the rest of the gesture coming to
        // this view.
        invalidate();
        return true;
    }

    // Copies the area around the touch point into the magnifier preview.
    public void pushToPreview() {
        // Takes a snapshot of the view as currently drawn and copies it into its own bitmap.
        buildDrawingCache();
        Bitmap circleBitmap = Bitmap.createBitmap(getDrawingCache());
        // White fill becomes the background of the preview wherever the copied area has nothing
        // drawn.
        cacheCanvas.drawRect(cacheRect, fillPaint);
        // The source is a 100dp square centred on the touch point and cacheRect is also 100dp, so
        // the preview is shown at 1:1 scale.
        cacheCanvas.drawBitmap(circleBitmap,
                new Rect(
                        (int) (touchPoint.x - 50.0F * metrics.density),
                        (int) (touchPoint.y - 50.0F * metrics.density),
                        (int) (touchPoint.x + 50.0F * metrics.density),
                        (int) (touchPoint.y + 50.0F * metrics.density)),
                cacheRect, bitmapPaint);
        resultView.setImageBitmap(cacheBitmap);
        // Sets an identity matrix so the preview is not scaled or shifted by the image view.
        resultView.setImageMatrix(new Matrix());
        destroyDrawingCache();
    }
}
