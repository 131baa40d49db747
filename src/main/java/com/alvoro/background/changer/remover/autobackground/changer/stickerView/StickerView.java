package com.alvoro.background.changer.remover.autobackground.changer.stickerView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.util.ArrayList;
import java.util.List;

import sticker.Sticker;

/**
 * Holds the text and picture stickers over an edited picture. A touch on a sticker selects it and
 * brings it to the top, and moving the finger drags it. A touch on empty space only clears the
 * selection and is left to the views below. The selected sticker is drawn with a border.
 */
public class StickerView extends View {
    /**
     * In drawing order, so the last one is on top.
     */
    public List<Sticker> stickers = new ArrayList<>();
    /**
     * Null when nothing is selected. Otherwise it is always one of stickers.
     */
    public Sticker selected;
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float lastX;
    public float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Places the sticker in the middle of the view and selects it.
     */
    public void addSticker(Sticker sticker) {
        // Centres the sticker in the view's current size. For a 1000x800 view and a 200x100
        // sticker, x = 400 and y = 350.
        sticker.x = (getWidth() - sticker.getWidth()) / 2f;
        sticker.y = (getHeight() - sticker.getHeight()) / 2f;
        stickers.add(sticker);
        selected = sticker;
        invalidate();
    }

    public void deselect() {
        selected = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : stickers) {
            canvas.save();
            // A sticker draws from 0,0 in its own space. save and restore keep this shift from
            // reaching the next sticker.
            canvas.translate(sticker.x, sticker.y);
            sticker.draw(canvas);
            if (sticker == selected) {
                canvas.drawRect(0, 0, sticker.getWidth(), sticker.getHeight(), borderPaint);
            }
            canvas.restore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = null;
                // Searches from the end, so the topmost sticker under the finger wins, and stops
                // at the first hit.
                for (int i = stickers.size() - 1; i >= 0 && selected == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        // Moving the sticker to the end draws it on top. Changing the list inside
                        // the loop is fine because the loop stops once selected is set.
                        selected = stickers.remove(i);
                        stickers.add(selected);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    // Moves by the distance since the last event, so the sticker keeps its offset
                    // from the finger.
                    selected.x += event.getX() - lastX;
                    selected.y += event.getY() - lastY;
                    invalidate();
                }
                break;
        }
        // Stored for every event, DOWN included, so the first MOVE measures from the touch point.
        lastX = event.getX();
        lastY = event.getY();
        // Returning false on a DOWN that hits nothing means the view gets no more events of that
        // gesture, so the touch passes to the views below.
        return selected != null;
    }
}
