/*
 * Runs on the manager's handler after a client reports its service binding, and turns the binding
 * result into the next step for that client's managed connection.
 */
package app.connect.manager;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionRetryTask implements Runnable {
    public final ConnectionResult result;
    public final ApiClientConnection clientConnection;

    public ConnectionRetryTask(ApiClientConnection clientConnection, ConnectionResult result) {
        this.clientConnection = clientConnection;
        this.result = result;
    }

    @Override
    public final void run() {
        ManagedConnection connection = ApiManager.getConnections(clientConnection.manager)
                .get(ApiClientConnection.getApiKey(clientConnection));
        // Does nothing if the key no longer has a managed connection.
        if (connection == null) {
            return;
        }
        if (result.isSuccess()) {
            ApiClientConnection.markRetried(clientConnection, true);
            // A client that needs sign-in waits in dispatchSignIn until sign-in has stored an
            // accessor. Other clients request the service at once, with no account.
            if (ApiClientConnection.getClient(clientConnection).requiresSignIn()) {
                ApiClientConnection.retryPendingSignIn(clientConnection);
                return;
            } else {
                try {
                    ApiClientConnection.getClient(clientConnection).getRemoteService(null,
                            ApiClientConnection.getClient(clientConnection).getScopesForConnectionlessNonSignIn());
                } catch (SecurityException e) {
                    Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                    ApiClientConnection.getClient(clientConnection).disconnect("Failed to get service from broker.");
                    connection.handleConnectionFailure(new ConnectionResult(ConnectionResult.DEVELOPER_ERROR), null);
                }
                return;
            }
        }
        // Only an unsuccessful result reaches this line, and it is passed on unchanged.
        connection.handleConnectionFailure(result, null);
    }
}
