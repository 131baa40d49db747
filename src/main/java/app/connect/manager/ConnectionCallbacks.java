/*
 * Callbacks for a connection becoming available or being suspended.
 */
package app.connect.manager;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface ConnectionCallbacks {
    void onConnected(@Nullable Bundle bundle);

    void onConnectionSuspended(int i);
}
