package com.alvoro.background.changer.remover.autobackground.changer.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.alvoro.background.changer.remover.autobackground.changer.eraserView.EraserActivity;

import app.styles.ActivityResultHelper;

/**
 * The home screen: each button opens one of the app's screens; the photo screens get a picked
 * photo first.
 */
public class StartActivity extends AppCompatActivity {
    /**
     * A field initialiser, so registration happens before the activity starts.
     */
    public ActivityResultHelper<Intent, ActivityResult> activityLauncher = ActivityResultHelper.createDefault(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Only this path passes startPage as true.
        findViewById(R.id.change_background).setOnClickListener(v -> pickPhotoFor(EraserActivity.class, true));
        findViewById(R.id.saved_crops).setOnClickListener(v ->
                startActivity(new Intent(getApplicationContext(), CropImagesActivity.class).putExtra("start", true)));
        findViewById(R.id.color_splash).setOnClickListener(v -> pickPhotoFor(ColorFilterActivity.class, false));
        findViewById(R.id.drip).setOnClickListener(v -> pickPhotoFor(DripEditorActivity.class, false));
        findViewById(R.id.creations).setOnClickListener(v ->
                startActivity(new Intent(getApplicationContext(), CreationsActivity.class)));
        findViewById(R.id.settings).setOnClickListener(v ->
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class)));
    }

    /**
     * Picks a photo and opens the screen with it under "photo"; the eraser opened from here also
     * gets "startPage", so it goes on to the background changer instead of returning.
     */
    private void pickPhotoFor(Class<?> screen, boolean startPage) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // The screen class and the flag are captured with each launch, so the result goes to the
        // screen that asked for it.
        activityLauncher.launch(pick, result -> {
            // A cancelled pick, or one without a URI, opens nothing.
            if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                Intent intent = new Intent(getApplicationContext(), screen);
                // The URI is passed as its string form under "photo".
                intent.putExtra("photo", result.getData().getData().toString());
                if (startPage) {
                    intent.putExtra("startPage", true);
                }
                startActivity(intent);
            }
        });
    }
}
