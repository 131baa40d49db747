package app.connect.manager;

import android.app.Dialog;

import apicommon.ConnectionStatus;
import apiutil.Checks;

import com.google.android.gms.common.api.GoogleApiActivity;

/**
 * Tries, in order, a resolution intent, a dialog for the status code, and the status 18 path, and
 * reports the status as unresolved when none applies.
 */
public final class ResolveErrorTask implements Runnable {
    public final ErrorResult holder;

    public final ErrorResolutionCallback callback;

    public ResolveErrorTask(ErrorResolutionCallback callback, ErrorResult holder) {
        this.callback = callback;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Skips all work once the callback is no longer active.
        if (!callback.active) {
            return;
        }
        ConnectionStatus result = holder.getResult();
        if (result.hasResolution()) {
            callback.a.startActivityForResult(GoogleApiActivity.a(callback.b(),
                    Checks.checkNotNull(result.getResolution()), holder.getErrorCode(), false), 1);
            return;
        }
        if (callback.availability.b(callback.b(), result.getErrorCode(), null) != null) {
            callback.availability.v(callback.b(), callback.a, result.getErrorCode(), 2, callback);
            return;
        }
        int statusCode = result.getErrorCode();
        int errorCode = holder.getErrorCode();
        // Status 18 shows a dialog, and the DismissDialogCallback finishes the resolution and
        // closes that dialog once its step completes.
        if (statusCode == 18) {
            Dialog dialog = callback.availability.q(callback.b(), callback);
            callback.availability.r(callback.b().getApplicationContext(), new DismissDialogCallback(this, dialog));
            return;
        }
        ErrorResolutionCallback.reportUnresolved(callback, result, errorCode);
    }
}
