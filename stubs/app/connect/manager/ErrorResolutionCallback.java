package app.connect.manager;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.internal.LifecycleFragment;

/**
 * Stand-in for play-services-base's private error-resolution callback: the lifecycle fragment and
 * availability a resolution runs through, whether it is still pending, and the status it ended
 * unresolved with.
 */
public class ErrorResolutionCallback implements DialogInterface.OnCancelListener {
    public volatile boolean active = true;
    public final LifecycleFragment lifecycleFragment;
    public final GoogleApiAvailability availability;
    public ConnectionResult unresolved;

    public ErrorResolutionCallback(LifecycleFragment fragment, GoogleApiAvailability availability) {
        this.lifecycleFragment = fragment;
        this.availability = availability;
    }

    public Activity getActivity() {
        return lifecycleFragment.getLifecycleActivity();
    }

    public static void finishResolution(ErrorResolutionCallback callback) {
        callback.active = false;
    }

    public static void reportUnresolved(ErrorResolutionCallback callback, ConnectionResult result, int errorCode) {
        callback.active = false;
        callback.unresolved = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        reportUnresolved(this, new ConnectionResult(ConnectionResult.CANCELED), -1);
    }
}
