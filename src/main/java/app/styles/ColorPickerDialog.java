/*
 * Builds the whole dialog view in its constructor: twelve fixed swatches in a six-column grid, so
 * two rows, every size derived from the screen density.
 */
package app.styles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * A grid of colour swatches; a tap hands that colour to the listener and closes the dialog.
 * The swatch of the current colour has a thick frame.
 */
public class ColorPickerDialog extends AlertDialog {
    public static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, 0xFF795548};

    public ColorPickerDialog(Context context, int color, OnColorPickedListener listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Each swatch is 40 dp square in pixels; at density 2.0 that is 80 px, with 20 px grid
        // padding and 10 px margins on each side.
        int size = (int) (40 * density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(6);
        grid.setPadding(size / 4, size / 4, size / 4, size / 4);
        for (int swatchColor : COLORS) {
            View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(swatchColor);
            // The frame is 4 dp for the swatch equal to the given colour and 1 dp otherwise; a
            // colour not in COLORS leaves every frame thin.
            shape.setStroke((int) ((swatchColor == color ? 4 : 1) * density), Color.DKGRAY);
            swatch.setBackground(shape);
            // The mask drops the alpha byte, so Color.RED is described as "#FF0000".
            swatch.setContentDescription(String.format("#%06X", swatchColor & 0xFFFFFF));
            // Each click lambda captures its own swatchColor from the loop, so every swatch
            // reports its own colour.
            swatch.setOnClickListener(v -> {
                listener.onColorPicked(swatchColor);
                dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(swatch, params);
        }
        setView(grid);
    }

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }
}
