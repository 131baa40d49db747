/*
 * Shows an image through an editable matrix and turns one-finger touches into either a freehand
 * dashed outline or, in circleMode, a brush stroke, while pinch and drag gestures zoom and pan the
 * image. Each touch is converted from screen to image coordinates with the cached matrixValues: (x
 * − translateX) / scaleX. The freehand outline is stored twice, in view space in freePath and in
 * image space in mappedPath, and the image-space path has a bounding box kept in minX..maxY. A
 * 100dp preview shows the area under the finger and moves between the top-left and bottom-left
 * corners so the finger does not cover it. The caller must assign previewContainer, previewView,
 * indicatorView, strokeCanvas, historyCanvas and sourceBitmap before touch input arrives, because
 * the touch path uses them directly.
 */
package com.alvoro.background.changer.remover.autobackground.changer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Vector;

import app.styles.PaintedPath;
import t3.MoveGestureDetector;

/**
 * Custom ImageView control that draws images
 * and can handle multi-touch translation and scaling.
 * @see ImageView
 */
public class CropImageView extends AppCompatImageView{

    final public int modeNone = 0;
    final public int modeDraw = 1;
    final public int modeZoom = 2; // pinch zoom in progress

    public int touchMode = modeNone;

    public Bitmap sourceBitmap;

    /**
     * The count from the previous event; in circleMode a move that follows a multi-touch event
     * restarts the brush path.
     */
    public int previousPointerCount = 0;
    public int pointerCount = 0;
    public Context context;
    public ScaleGestureDetector scaleDetector;
    public MoveGestureDetector moveDetector;
    /**
     * lastWidth and lastHeight hold the size of the last fit, so onMeasure refits only when the
     * view size changes.
     */
    public int viewWidth,viewHeight, lastWidth, lastHeight;
    public Canvas previewCanvas;
    /**
     * The screen-space rectangle touched since the last event; it is enlarged by half the brush
     * size and then invalidated.
     */
    public final RectF cropBounds = new RectF();
    /**
     * Set to the first mapped point and cleared only in initView.
     */
    public PointF startPoint;
    public PointF touchPoint = new PointF();
    public PointF lastPoint = new PointF();

    public float imageWidth, imageHeight;

    public RelativeLayout previewContainer;
    /**
     * minX..maxY is the image-space bounding box of mappedPath, reset on the first ACTION_DOWN of
     * an outline.
     */
    public float defaultScale = 1.0f, minScale = 1.0f, maxScale = 3.0f, minX, maxX, minY, maxY;
    /**
     * zoom is the product of all pinch factors, clamped to minScale..maxScale; panX and panY hold
     * only the latest drag delta, not a running total.
     */
    public float zoom = 1.f, panX = 0.f, panY = 0.f;

    /**
     * The circle-mode brush path in image coordinates; it is drawn onto strokeCanvas and wrapped
     * by commitStroke.
     */
    public Path selectionPath;
    public Paint strokePaint, circlePaint, backgroundPaint, dashPaint, clearPaint, eraserPaint;
    public Bitmap overlayBitmap;

    /**
     * Holds at most five strokes; older ones are painted into historyCanvas by commitStroke.
     */
    public Vector<PaintedPath> recentStrokes = new Vector<PaintedPath>();
    public Vector<PaintedPath> strokeHistory = new Vector<PaintedPath>();
    public Canvas historyCanvas;
    public Canvas strokeCanvas;
    public PointF mappedPoint;
    public boolean gesturesEnabled = false;
    public Rect cropRect;
    public Path mappedPath = new Path();
    public Bitmap previewBitmap;
    public ImageView previewView;
    public boolean strokeEnabled = false, useBitmapShader = false, circleMode = false, circleActive = false, previewAtTop;
    public Path freePath;
    public int brushSize = 50;
    public PaintedPath currentStroke;
    public DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    /**
     * Cached values of imageMatrix: index 0 is scaleX, 2 is translateX, 4 is scaleY and 5 is
     * translateY, which are the only entries the mapping uses.
     */
    public float[] matrixValues = new float[9];
    public Matrix imageMatrix;
    public ImageView indicatorView;

    /**
     * Routes every touch to the gesture detectors, then to freehand or brush drawing when exactly
     * one finger is down.
     */
    public class TouchListener implements OnTouchListener{
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            previousPointerCount = pointerCount;
            pointerCount = event.getPointerCount();

            // When enabled, the detectors also see single-finger drawing events, so a one-finger
            // drag can pan through MoveListener while drawing.
            if (gesturesEnabled){
                scaleDetector.onTouchEvent(event);
                moveDetector.onTouchEvent(event);
            }

            // Example mapping: with scale 2 and translation 40, a screen x of 140 maps to (140 −
            // 40) / 2 = 50 in the image.
            if (pointerCount == 1 && (strokeEnabled || circleMode)) {
                PointF screenPoint = new PointF(event.getX(pointerCount - 1),
                                                event.getY(pointerCount - 1));
                mappedPoint = new PointF((screenPoint.x - matrixValues[2]) / matrixValues[0],
                                         (screenPoint.y - matrixValues[5]) / matrixValues[4]);
                if (startPoint == null){
                    startPoint = new PointF(mappedPoint.x, mappedPoint.y);// remember the first mapped point
                }
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        touchPoint.set(screenPoint);

                        // A non-empty freePath means an outline already exists, so a new
                        // finger-down joins it with a line. In freehand mode nothing here resets
                        // freePath.
                        if (freePath.isEmpty()) {
                            freePath.moveTo(touchPoint.x, touchPoint.y);
                            if (!circleMode) {
                                mappedPath.moveTo(mappedPoint.x, mappedPoint.y);
                                 maxX = minX =  mappedPoint.x;
                                 maxY = minY =  mappedPoint.y;
                            } else {
                                // Rebuilds the paints so the brush width follows the current zoom.
                                // For example, a brushSize of 50 at scale 2 gives a 25-pixel
                                // stroke in the image, which appears 50 pixels wide on screen.
                                initStrokePaints();
                            }
                        } else{
                            freePath.lineTo(touchPoint.x, touchPoint.y);
                            if (!circleMode) {
                                mappedPath.lineTo(mappedPoint.x, mappedPoint.y);
                                maxX = Math.max(maxX, mappedPoint.x);
                                maxY = Math.max(maxY, mappedPoint.y);
                                minX = Math.min(minX, mappedPoint.x);
                                minY = Math.min(minY, mappedPoint.y);
                            }
                        }
                        // The brush path starts at the image-space point, and the indicator stays
                        // visible until the finger lifts.
                        if (circleMode) {
                            selectionPath.moveTo(mappedPoint.x, mappedPoint.y);
                            circleActive = true;
                            indicatorView.setVisibility(VISIBLE);
                        }

                        previewContainer.setVisibility(VISIBLE);
                        togglePreview();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // This runs before touchPoint is updated, so the dirty rectangle spans
                        // from the previous finger position to the new one.
                        updateCropBounds(screenPoint.x, screenPoint.y);
                        touchPoint.set(screenPoint);
                        if (!circleMode) {
                            // Batched historical samples are replayed, then the event's own point,
                            // so fast strokes keep every point rather than only the last one.
                            final int historySize = event.getHistorySize();
                            for (int i = 0; i <= historySize; i++) {
                                final float historicX = i < historySize ? event.getHistoricalX(i) : event.getX();
                                final float historicY = i < historySize ? event.getHistoricalY(i) : event.getY();
                                mappedPoint = new PointF((historicX - matrixValues[2]) / matrixValues[0],
                                        (historicY - matrixValues[5]) / matrixValues[4]);
                                includePoint(historicX, historicY);
                                freePath.lineTo(historicX, historicY);
                                mappedPath.lineTo(mappedPoint.x, mappedPoint.y);
                                maxX = Math.max(maxX, mappedPoint.x);
                                maxY = Math.max(maxY, mappedPoint.y);
                                minX = Math.min(minX, mappedPoint.x);
                                minY = Math.min(minY, mappedPoint.y);
                            }
                        } else  if (previousPointerCount != 1 && pointerCount == 1){
                            freePath.reset();
                            selectionPath.reset();
                        } else {
                            // Brush drawing needs the start point set on ACTION_DOWN; the whole
                            // selectionPath is redrawn onto strokeCanvas on each move.
                            if (!freePath.isEmpty()) {
                                // The last pass adds the event's own point after its history.
                                final int historySize = event.getHistorySize();
                                for (int i = 0; i <= historySize; i++) {
                                    final float historicX = i < historySize ? event.getHistoricalX(i) : event.getX();
                                    final float historicY = i < historySize ? event.getHistoricalY(i) : event.getY();
                                    includePoint(historicX, historicY);
                                    float mappedX = (historicX - matrixValues[2]) / matrixValues[0];
                                    float mappedY = (historicY - matrixValues[5]) / matrixValues[4];
                                    freePath.lineTo(historicX, historicY);
                                    selectionPath.lineTo(mappedX, mappedY);
                                }
                                strokeCanvas.drawPath(selectionPath, strokePaint);

                            }
                        }

                        togglePreview();

                        break;
                    case MotionEvent.ACTION_UP:
                        // In freehand mode the outline paths are kept when the finger lifts;
                        // circleMode commits the stroke and clears them for the next one.
                        previewContainer.setVisibility(GONE);
                        if (circleMode) {
                            circleActive = false;
                            commitStroke();
                            freePath.reset();
                            selectionPath.reset();
                            indicatorView.setVisibility(GONE);
                        }
                        break;
                    default:
                        break;
                }
            } else{
                // With several fingers, this pushes the detectors' changes to imageMatrix into the
                // view and returns before the brush-area invalidation.
                if (pointerCount != 1) {
                    setImageMatrix(imageMatrix);
                }
                return true;
            }


            // Enlarges the dirty rectangle by half the brush. For example, bounds of 100..180 with
            // brushSize 50 invalidate 75..205.
            invalidate((int) (cropBounds.left - brushSize / 2.0f),
                    (int) (cropBounds.top - brushSize / 2.0f),
                    (int) (cropBounds.right + brushSize / 2.0f),
                    (int) (cropBounds.bottom + brushSize / 2.0f));

            return true;
        }
    }

    public CropImageView(Context context) {
        super(context);
        initView(context);
    }

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }
    public CropImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * strokePaint is sized in image units for drawing on strokeCanvas; eraserPaint keeps screen
     * units and its shader follows the view matrix. In shader mode both paint the source bitmap
     * back; otherwise both clear pixels.
     */
    public void initStrokePaints(){
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // The copy is taken before the widths are set, so both paints share style, join and cap
        // but get different widths.
        eraserPaint = new Paint(strokePaint);
        strokePaint.setStrokeWidth(brushSize / matrixValues[0]);
        eraserPaint.setStrokeWidth(brushSize);
        if (useBitmapShader){
            strokePaint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            eraserPaint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            eraserPaint.getShader().setLocalMatrix(getImageMatrix());
        } else{
            strokePaint.setColor(Color.TRANSPARENT);
            eraserPaint.setColor(Color.TRANSPARENT);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    /**
     * Grows cropBounds to include a history sample that lies outside the span set by
     * updateCropBounds.
     */
    public final void includePoint(final float x, final float y) {
        if (x < cropBounds.left) {
            cropBounds.left = x;
        } else if (x > cropBounds.right) {
            cropBounds.right = x;
        }
        if (y < cropBounds.top) {
            cropBounds.top = y;
        } else if (y > cropBounds.bottom) {
            cropBounds.bottom = y;
        }
    }

    /**
     * Must follow every change to imageMatrix, because touch mapping reads matrixValues rather
     * than the matrix itself.
     */
    public void refreshMatrixValues(){
        imageMatrix.getValues(matrixValues);
    }

    public void initView(Context context) {
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleListener());
        moveDetector = new MoveGestureDetector(context, new MoveListener());
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        // MATRIX scale type makes the ImageView draw with imageMatrix, which the fit, pan and zoom
        // code edits.
        setScaleType(ScaleType.MATRIX);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        previewAtTop = true;
        // The drawing cache supplies the view snapshot that updatePreviewBitmap copies in freehand
        // mode.
        setDrawingCacheEnabled(true);
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.WHITE);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.STROKE); // default: FILL
        circlePaint.setStrokeWidth(5);
        circlePaint.setColor(Color.parseColor("#FFE61125"));
        clearPaint = new Paint();
        // The preview bitmap is first filled with opaque white, so SRC_IN keeps the source's
        // colours scaled by that full destination alpha.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The preview is a 100dp square; at density 2 it is 200 by 200 pixels, and cropRect covers
        // the same area.
        previewBitmap = Bitmap.createBitmap((int)(100 * displayMetrics.density), (int)(100 * displayMetrics.density), Bitmap.Config.ARGB_8888);
        previewCanvas = new Canvas(previewBitmap);
        cropRect = new Rect(0, 0, (int)(100 * displayMetrics.density), (int)(100 * displayMetrics.density));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint = new Paint(strokePaint);
        strokePaint.setStrokeWidth(brushSize / matrixValues[0]);
        eraserPaint.setStrokeWidth(brushSize);

        startPoint = null;
        freePath = new Path();
        selectionPath = new Path();

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE); // default: FILL
        dashPaint.setColor(Color.parseColor("#FFE61125"));
        dashPaint.setStrokeWidth(4);
        dashPaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0)); // dashes and gaps of 10, no phase offset
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);

        setOnTouchListener(new TouchListener());
    }

    /**
     * Refreshes the preview image, then moves the preview to the other corner if the finger has
     * entered the corner the preview occupies.
     */
    public void togglePreview(){
        if (previewContainer.getVisibility() == VISIBLE){
            Animation animation;
            updatePreviewBitmap();

            // The preview moves away once the finger comes within 1.3 times the preview width of
            // its corner. It moves from the top-left to the bottom-left and back, and previewAtTop
            // records which corner it is in.
            int actualPreviewSize = (int) (previewView.getWidth() * 1.3);
            // Example: with a 200-pixel preview the threshold is 260, so a touch at (100, 150)
            // while the preview is at the top sends it down by viewHeight − 200.
            if (touchPoint.x  <= actualPreviewSize && touchPoint.y <= actualPreviewSize && previewAtTop ) {
                previewAtTop = false;
                animation = new TranslateAnimation(0,0, 0, viewHeight - previewView.getWidth());
                animation.setDuration(500);
                animation.setFillAfter(false);
                // fillAfter is false, so the view would snap back when the animation ends; the
                // listener then sets layout margins at the new corner.
                animation.setAnimationListener(new PreviewAnimationListener());
                previewContainer.startAnimation(animation);
            }else if (touchPoint.x  <= actualPreviewSize && touchPoint.y >= (viewHeight - actualPreviewSize) && !previewAtTop){
                previewAtTop = true;
                animation = new TranslateAnimation(0,0, 0, -(viewHeight - previewView.getWidth()));
                animation.setDuration(500);
                animation.setFillAfter(false);
                animation.setAnimationListener(new PreviewAnimationListener());
                previewContainer.startAnimation(animation);
            }
        }
    }

    /**
     * Replaces the bounds with the box spanned by the old touchPoint and the new point.
     */
    public final void updateCropBounds(float tempX, float tempY){
        cropBounds.left = Math.min(touchPoint.x, tempX) ;
        cropBounds.right = Math.max(touchPoint.x, tempX) ;
        cropBounds.top = Math.min(touchPoint.y, tempY);
        cropBounds.bottom = Math.max(touchPoint.y, tempY) ;


    }

    public class PreviewAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) { }

        @Override
        public void onAnimationEnd(Animation animation) {
            RelativeLayout.LayoutParams layoutParams;
            if (previewAtTop){
                layoutParams = new RelativeLayout.LayoutParams(previewView.getWidth(), previewView.getHeight());
                layoutParams.setMargins(0,0,0,0);
            } else{
                layoutParams = new RelativeLayout.LayoutParams(previewView.getWidth(), previewView.getHeight());
                // The preview is square, so its width also serves as its height when placing it at
                // the bottom edge.
                layoutParams.setMargins(0, viewHeight - previewView.getWidth(),0,0);
            }
            previewContainer.setLayoutParams(layoutParams);
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }

    }

    /**
     * In circleMode this shifts a copy of the image matrix so the touched point lands at the 50dp
     * centre of the preview. For example, at density 2 a touch at (300, 400) adds a translation of
     * (100 − 300, 100 − 400). In freehand mode it copies a 100dp window around the finger from the
     * view snapshot at 1:1, so the dashed outline shows too.
     */
    public void updatePreviewBitmap() {
        if (circleMode){
            Matrix previewMatrix = new Matrix(imageMatrix);
            previewMatrix.postTranslate(50 * displayMetrics.density - touchPoint.x, 50 * displayMetrics.density - touchPoint.y);
            previewView.setImageMatrix(previewMatrix);
        } else {
            buildDrawingCache();
            Bitmap previewSource = Bitmap.createBitmap(getDrawingCache());
            previewCanvas.drawRect(cropRect, backgroundPaint);
            Rect srcRect = new Rect((int) (touchPoint.x - (50 * displayMetrics.density)), (int) (touchPoint.y - (50 * displayMetrics.density)),
                    (int) (touchPoint.x + (50 * displayMetrics.density)), (int) (touchPoint.y + (50 * displayMetrics.density)));
            previewCanvas.drawBitmap(previewSource, srcRect, cropRect, clearPaint);
            previewView.setImageBitmap(previewBitmap);
            previewView.setImageMatrix(new Matrix());
            destroyDrawingCache();
        }
    }

    /**
     * Each call moves the stroke held from the previous call into both lists and then holds a new
     * stroke built from the current path and paint. A stroke therefore enters the lists on the
     * next commit.
     */
    public void commitStroke(){
        if (currentStroke != null){
            recentStrokes.add(currentStroke);
            strokeHistory.add(new PaintedPath(currentStroke));
        }
        currentStroke = new PaintedPath(selectionPath, strokePaint);
        // The sixth entry causes the oldest stroke to be painted permanently into historyCanvas
        // and removed, so five remain.
        if (recentStrokes.size() > 5){
            historyCanvas.drawPath(recentStrokes.elementAt(0).path, recentStrokes.elementAt(0).paint);
            recentStrokes.removeElementAt(0);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        imageMatrix.getValues(matrixValues);
        if (overlayBitmap != null){
             // Limits drawing to the overlay's screen extent. For example, with translation 40,
             // scale 0.5 and a 500-pixel-wide overlay, x is clipped to 40..290.
             canvas.clipRect(matrixValues[2], matrixValues[5],
                     matrixValues[2]+ (overlayBitmap.getWidth() * matrixValues[0]),
                     matrixValues[5] + (overlayBitmap.getHeight() * matrixValues[4]));
        }

        if (!circleMode){
            canvas.drawPath(freePath, dashPaint);
        } else{
            if (circleActive){
                // The circle's diameter is brushSize in screen pixels, which matches the on-screen
                // width of strokePaint.
                canvas.drawCircle(touchPoint.x, touchPoint.y, brushSize / 2.0f, circlePaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if( (lastWidth != viewWidth || lastHeight != viewHeight)
                && (viewWidth != 0 && viewHeight != 0)){
            lastHeight = viewHeight;
            lastWidth = viewWidth;
            // The view is refitted only when the image is not zoomed, so a size change keeps the
            // user's pinch and pan.
            if( zoom == 1 ) {
                final Drawable drawable = getDrawable();
                if( drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0 )
                    return;     // nothing to do
                final int bmWidth = drawable.getIntrinsicWidth();
                final int bmHeight = drawable.getIntrinsicHeight();

                // Fits the image inside the view and centres it. For example, a 1080×1920 view and
                // a 2000×1000 bitmap give scale min(0.54, 1.92) = 0.54, an image of 1080×540,
                // offsetX 0 and offsetY (1920 − 540) / 2 = 690.
                final float scale = Math.min((float) viewWidth / (float) bmWidth, (float) viewHeight / (float) bmHeight);

                imageMatrix.setScale(scale, scale);

                float offsetY = viewHeight - (scale * (float)bmHeight)  ;
                float offsetX = viewWidth - (scale * (float)bmWidth) ;

                // Center the image

                offsetY /= 2;

                offsetX /= 2;

                imageMatrix.postTranslate(offsetX, offsetY);
                // The fitted on-screen image size, which onScale compares with the view to choose
                // its pivot.
                imageWidth = viewWidth - (offsetX * 2);
                imageHeight = viewHeight - (offsetY * 2);
                setImageMatrix(imageMatrix);
            }
            refreshMatrixValues();
        }

    }

    public class MoveListener extends MoveGestureDetector.MoveGestureListener {

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // The detector reports the focus movement since its previous event, so each callback
            // adds only that step to the matrix.
            panX = detector.getFocusDeltaX();
            panY = detector.getFocusDeltaY();
            imageMatrix.postTranslate(panX, panY);

            refreshMatrixValues();
            return true;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            circleActive = false;
            previewContainer.setVisibility(INVISIBLE);
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {

        }

    }

    //-----------------------------------------------------
    // Listeners
    //-----------------------------------------------------
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            touchMode = modeZoom;
            circleActive = false;
            previewContainer.setVisibility(INVISIBLE);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Example of clamping: at zoom 2.8 a factor of 1.2 gives 3.36, which is clamped to 3,
            // and the matrix is scaled by 3 / 2.8 ≈ 1.071, so it stops exactly at maxScale.
            float newZoom = detector.getScaleFactor();
            float previousZoom = zoom;
            zoom *= newZoom;

            if (zoom > maxScale) {
                zoom = maxScale;
                newZoom = maxScale / previousZoom;
            } else if (zoom < minScale) {
                zoom = minScale;
                newZoom = minScale / previousZoom;
            }

            // While the scaled image still fits the view in either dimension, scaling pivots on
            // the view centre to keep it centred; otherwise it pivots on the fingers.
            if (imageWidth * zoom <= viewWidth || imageHeight * zoom <= viewHeight){
                imageMatrix.postScale(newZoom, newZoom, viewWidth / 2, viewHeight / 2);
            } else{
                imageMatrix.postScale(newZoom, newZoom, detector.getFocusX(), detector.getFocusY());
            }
            refreshMatrixValues();
            return true;
        }
    }

}
