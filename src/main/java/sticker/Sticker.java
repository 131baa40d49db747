package sticker;

import android.graphics.Canvas;

/**
 * One item placed on a StickerView. x and y are its top-left corner in the view; draw paints it
 * with its own top-left at 0,0.
 */
public abstract class Sticker {
    public float x;
    public float y;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    /**
     * Edges are inclusive, so a point exactly on the right or bottom border counts as inside.
     */
    public boolean contains(float px, float py) {
        return px >= x && px <= x + getWidth() && py >= y && py <= y + getHeight();
    }
}
