package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A text sticker. Text, colour, typeface and alignment take effect on the next resizeText, which
 * lays the text out and makes the sticker as large as the text.
 */
public class TextSticker extends Sticker {
    public TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public String text = "";
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    public StaticLayout layout;

    public TextSticker(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, context.getResources().getDisplayMetrics()));
        // Lays out the empty text at once so getWidth and getHeight work before any setText.
        resizeText();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * The width is that of the widest line, so each line breaks only where the text has a line
     * break.
     */
    public void resizeText() {
        // Rounded up so the layout is never narrower than the measured text; rounding down, say
        // 120.3 to 120, could wrap the last glyph onto a new line.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        // Multiplier 1 and extra 0 keep the font's own line spacing; includePad false leaves the
        // extra top and bottom padding out of the height.
        layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
    }

    @Override
    public int getWidth() {
        return layout.getWidth();
    }

    @Override
    public int getHeight() {
        return layout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        layout.draw(canvas);
    }
}
