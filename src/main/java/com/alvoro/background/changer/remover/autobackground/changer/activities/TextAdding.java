/*
 * Lets the user type text, pick one of the bundled fonts from a grid and pick a color, previewing
 * all three in a single TextView, then returns them to the caller as an activity result. The text
 * field and the font grid share one area, and two tab buttons swap which of them is visible. The
 * done button sends the extras textvalue, color, text and font, where font is the grid position
 * that also indexes fontPaths. A banner ad is loaded only when the network is available.
 */
package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;

import app.styles.ColorPickerDialog;
import app.styles.ImageUtils;

public class TextAdding extends AppCompatActivity {
    public EditText editText;
    public TextView previewText;
    public GridView fontGrid;
    public int selectedFont;
    public FrameLayout adContainer;

    public AdView adView;
    /**
     * Indexed by grid position, both for the preview and for the returned font value, so the order
     * here defines what each font number means to the caller.
     */
    public String[] fontPaths = {"fonts/font1.ttf", "fonts/font2.ttf", "fonts/font3.ttf", "fonts/font4.ttf", "fonts/font5.ttf", "fonts/font6.ttf", "fonts/font8.ttf", "fonts/font10.ttf", "fonts/tattoo5.ttf", "fonts/tattoo11.ttf"};
    /**
     * Initial color for the picker; the preview's starting color comes from the layout until a
     * color is picked.
     */
    public int selectedColor = Color.WHITE;
    /**
     * Its length sets how many cells the font grid shows; it must not exceed the length of
     * fontPaths, or getView would index past that array.
     */
    public String[] sampleTexts = {"ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC"};

    private void onBackButtonClick(View view) {
        finish();
    }

    private void onFontSelected(AdapterView parent, View view, int position, long id) {
        previewText.setTypeface(Typeface.createFromAsset(getAssets(), fontPaths[position]));
        selectedFont = position;
    }

    private void onTextTabClick(View view) {
        editText.setVisibility(View.VISIBLE);
        fontGrid.setVisibility(View.INVISIBLE);
    }

    private void onFontTabClick(View view) {
        editText.setVisibility(View.INVISIBLE);
        fontGrid.setVisibility(View.VISIBLE);
    }

    private void onColorClick(View view) {
        showColorDialog();
    }

    private void onDoneClick(View view) {
        // Checks the edit field but returns previewText's text, which the text watcher keeps
        // identical to it. The color is read from the preview, so it is the layout default if no
        // color was chosen.
        if (!(editText.getText().toString().length() == 0)) {
            Intent intent = new Intent();
            intent.putExtra("textvalue", true);
            intent.putExtra("color", previewText.getCurrentTextColor());
            intent.putExtra("text", previewText.getText().toString());
            intent.putExtra("font", selectedFont);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // An empty field keeps the screen open with a prompt and sets no result.
        Toast.makeText(getApplicationContext(), "Enter Text", Toast.LENGTH_LONG).show();
    }

    private void applyTextColor(int color) {
        previewText.setTextColor(color);
        selectedColor = color;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.add_text);
        findViewById(R.id.back_button).setOnClickListener(this::onBackButtonClick);
        adContainer = findViewById(R.id.frameLayout);
        if (ImageUtils.isNetworkAvailable(getApplicationContext())) {
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            // Converts the screen width to dp for the adaptive banner; for example, 1080 px at
            // density 2.75 gives 392.
            int adWidth = (int) (((float) displayMetrics.widthPixels) / displayMetrics.density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        fontGrid = findViewById(R.id.gv);
        final ArrayList arrayList = new ArrayList(Arrays.asList(this.sampleTexts));
        fontGrid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
                textView.setText((CharSequence) arrayList.get(position));
                // Each cell renders its sample in the font at the same position, so the grid
                // previews what selecting that cell applies.
                textView.setTypeface(Typeface.createFromAsset(TextAdding.this.getAssets(), TextAdding.this.fontPaths[position]));
                textView.setTextColor(Color.parseColor("#ff4081"));
                textView.setBackgroundColor(Color.parseColor("#ffffff"));
                return textView;
            }
        });
        fontGrid.setOnItemClickListener(this::onFontSelected);
        editText = findViewById(R.id.edittext);
        previewText = findViewById(R.id.textview);

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Mirrors every edit into the preview, which is the text that onDoneClick later
            // returns.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                previewText.setText(charSequence);
            }
        });
        findViewById(R.id.text).setOnClickListener(this::onTextTabClick);
        findViewById(R.id.font).setOnClickListener(this::onFontTabClick);
        findViewById(R.id.color).setOnClickListener(this::onColorClick);
        findViewById(R.id.done_text).setOnClickListener(this::onDoneClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView exists only if the network was available during onCreate.
        if (adView != null) {
            adView.destroy();
            this.adContainer.removeAllViews();
        }
    }

    public final void showColorDialog() {
        // Opens on the last chosen color; applyTextColor updates both the preview and
        // selectedColor, so the next dialog starts from that color.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, selectedColor, this::applyTextColor);

        colorPickerDialog.show();
    }
}
