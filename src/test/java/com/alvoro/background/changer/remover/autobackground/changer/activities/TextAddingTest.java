/*
 * Checks the text entry screen that hands text, font and colour back to the editor. One test types
 * text, picks the font at grid position 2 and the red swatch from the colour dialog, presses done
 * and reads the OK result. The other presses done with no text and expects a toast while the
 * screen stays open.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextAddingTest {

    @Test
    public void doneReturnsTypedTextWithPickedFontAndColour() {
        TextAdding screen = Robolectric.buildActivity(TextAdding.class).setup().get();
        ((EditText) screen.findViewById(R.id.edittext)).setText("Hello");
        // The preview text view mirrors the edit field as the text changes.
        assertEquals("Hello", ((TextView) screen.findViewById(R.id.textview)).getText().toString());

        screen.findViewById(R.id.font).performClick();
        GridView grid = screen.findViewById(R.id.gv);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The position clicked here, 2, is what comes back as the "font" extra.
        grid.performItemClick(null, 2, 2);

        screen.findViewById(R.id.color).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ArrayList<View> swatches = new ArrayList<>();
        // Swatches are found by content description, so the red one is the view described as
        // "#FF0000".
        picker.getWindow().getDecorView().findViewsWithText(swatches, "#FF0000", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatches.get(0).performClick();
        // Picking a swatch closes the colour dialog.
        assertFalse(picker.isShowing());

        screen.findViewById(R.id.done_text).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("textvalue", false));
        assertEquals("Hello", result.getStringExtra("text"));
        // The colour comes back as the packed int for opaque red.
        assertEquals(Color.RED, result.getIntExtra("color", 0));
        assertEquals(2, result.getIntExtra("font", -1));
    }

    @Test
    public void doneWithoutTextToastsAndStays() {
        TextAdding screen = Robolectric.buildActivity(TextAdding.class).setup().get();
        screen.findViewById(R.id.done_text).performClick();
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
