package app.connect.manager;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

/**
 * Posted to the manager's handler to act on a connection status for the connection's key.
 */
public final class ConnectionRetryTask implements Runnable {
    public final ConnectionResult result;
    public final ApiClientConnection manager;

    public ConnectionRetryTask(ApiClientConnection manager, ConnectionResult result) {
        this.manager = manager;
        this.result = result;
    }

    @Override
    public final void run() {
        ManagedConnection connection = (ManagedConnection) ApiManager.getConnections(manager.manager)
                .get(ApiClientConnection.getApiKey(manager));
        // Does nothing if no connection is registered for the key anymore.
        if (connection == null) {
            return;
        }
        if (result.isSuccess()) {
            // A success marks the connection as retried, so a later dispatchSignIn can go ahead.
            ApiClientConnection.markRetried(manager, true);
            if (ApiClientConnection.getClient(manager).requiresSignIn()) {
                ApiClientConnection.retryPendingSignIn(manager);
                return;
            } else {
                try {
                    // Without sign-in, requests the service with no accessor and the default
                    // scopes.
                    ApiClientConnection.getClient(manager).getRemoteService(null,
                            ApiClientConnection.getClient(manager).getScopesForConnectionlessNonSignIn());
                } catch (SecurityException e) {
                    Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                    ApiClientConnection.getClient(manager).disconnect("Failed to get service from broker.");
                    // A SecurityException disconnects the client and reports status 10 as a
                    // connection failure.
                    connection.handleConnectionFailure(new ConnectionResult(10), null);
                }
                return;
            }
        }
        // A non-success status goes straight to the connection's failure handling.
        connection.handleConnectionFailure(result, null);
    }
}
