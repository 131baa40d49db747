package app.connect.manager;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for play-services-base's private managed connection of one key: keeps the failure it
 * was last told of; a sign-in failure is a connection failure.
 */
public class ManagedConnection {
    public ConnectionResult failure;

    public void handleSignInFailure(ConnectionResult result) {
        handleConnectionFailure(result, null);
    }

    public void handleConnectionFailure(ConnectionResult result, Exception exception) {
        failure = result;
    }
}
