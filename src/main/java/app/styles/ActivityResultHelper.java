package app.styles;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Starts a screen for its result and hands the result to the callback given with that launch.
 * It registers with the activity-result API, so it is created before the screen starts
 * (a field initialiser).
 */
public class ActivityResultHelper<I, O> {
    private final ActivityResultLauncher<I> launcher;
    private ActivityResultCallback<O> callback;

    private ActivityResultHelper(ActivityResultCaller caller, ActivityResultContract<I, O> contract) {
        // registerForActivityResult throws once the caller has started, so instances are made
        // before that.
        launcher = caller.registerForActivityResult(contract, this::onResult);
    }

    public static ActivityResultHelper<Intent, ActivityResult> createDefault(ActivityResultCaller caller) {
        return new ActivityResultHelper<>(caller, new ActivityResultContracts.StartActivityForResult());
    }

    public void launch(I input, ActivityResultCallback<O> callback) {
        // Only the latest callback is kept. A second launch before the first returns takes over
        // the first one's result.
        this.callback = callback;
        launcher.launch(input);
    }

    private void onResult(O result) {
        // Null when no launch came from this instance, for example after the screen is recreated.
        // The result is then dropped.
        if (callback != null) {
            callback.onActivityResult(result);
        }
    }
}
