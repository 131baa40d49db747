/*
 * Tries one way to resolve a connection error for the callback's activity, checking the options in
 * order. First it starts the result's own resolution. Next it hands off to the availability helper
 * if that helper has a resolution intent for the code. Then it shows a dialog for
 * SERVICE_UPDATING. If none applies, it reports the error as unresolved.
 */
package app.connect.manager;

import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.api.GoogleApiActivity;

public final class ResolveErrorTask implements Runnable {
    public final ErrorResult holder;

    public final ErrorResolutionCallback callback;

    public ResolveErrorTask(ErrorResolutionCallback callback, ErrorResult holder) {
        this.callback = callback;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Does nothing once the callback is no longer active.
        if (!callback.active) {
            return;
        }
        ConnectionResult result = holder.getResult();
        if (result.hasResolution()) {
            callback.lifecycleFragment.startActivityForResult(GoogleApiActivity.zaa(callback.getActivity(),
                    Preconditions.checkNotNull(result.getResolution()), holder.getErrorCode(), false), 1);
            return;
        }
        if (callback.availability.getErrorResolutionIntent(callback.getActivity(), result.getErrorCode(), null) != null) {
            callback.availability.zag(callback.getActivity(), callback.lifecycleFragment, result.getErrorCode(), 2, callback);
            return;
        }
        int statusCode = result.getErrorCode();
        int errorCode = holder.getErrorCode();
        if (statusCode == ConnectionResult.SERVICE_UPDATING) {
            Dialog dialog = callback.availability.zab(callback.getActivity(), callback);
            // Registers a DismissDialogCallback that, when executed, finishes the resolution and
            // closes this dialog.
            callback.availability.zac(callback.getActivity().getApplicationContext(), new DismissDialogCallback(this, dialog));
            return;
        }
        // Reached only when none of the three routes applies. Both the result and the holder's
        // error code are reported.
        ErrorResolutionCallback.reportUnresolved(callback, result, errorCode);
    }
}
