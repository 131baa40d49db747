/*
 * Tracks one API client from service binding through sign-in to requesting its remote service. It
 * sends failures to the ManagedConnection registered in the ApiManager under the same ApiKey. A
 * binding report is posted to the manager's handler as a ConnectionRetryTask, which marks this
 * connection retried and, for clients needing sign-in, calls dispatchSignIn. A successful sign-in
 * stores the accessor and scopes and also calls dispatchSignIn. The remote service is therefore
 * requested only once both the retry flag and an accessor are set, whichever of the two comes
 * second.
 */
package app.connect.manager;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class ApiClientConnection implements BaseGmsClient.ConnectionProgressReportCallbacks, SignInListener {
    public final ApiManager manager;

    public final Api.Client client;

    public final ApiKey<?> apiKey;

    public IAccountAccessor accountAccessor;

    public Set<Scope> scopes;

    public boolean retried;

    public ApiClientConnection(ApiManager manager, Api.Client client, ApiKey<?> apiKey) {
        this.manager = manager;
        accountAccessor = null;
        scopes = null;
        retried = false;
        this.client = client;
        this.apiKey = apiKey;
    }

    public static Api.Client getClient(ApiClientConnection connection) {
        return connection.client;
    }

    public static ApiKey getApiKey(ApiClientConnection connection) {
        return connection.apiKey;
    }

    // always sets the flag, whatever value is passed
    public static void markRetried(ApiClientConnection connection, boolean retried) {
        connection.retried = true;
    }

    public static void retryPendingSignIn(ApiClientConnection connection) {
        connection.dispatchSignIn();
    }

    @Override
    @WorkerThread
    public final void onSignInSuccess(@Nullable IAccountAccessor accountAccessor,
                                      @Nullable Set<Scope> scopes) {
        // A null accessor or scope set counts as a failure with SIGN_IN_REQUIRED, which goes to
        // the managed connection; nothing is stored in that case.
        if ((accountAccessor == null) || (scopes == null)) {
            Log.wtf("GoogleApiManager",
                    "Received null response from onSignInSuccess", new Exception());
            reportFailure(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            return;
        }
        this.accountAccessor = accountAccessor;
        this.scopes = scopes;
        dispatchSignIn();
    }

    @Override
    public final void reportFailure(ConnectionResult result) {
        // If no managed connection is registered under this key, the failure is dropped.
        ManagedConnection connection = ApiManager.getConnections(manager).get(apiKey);
        if (connection != null) {
            connection.handleSignInFailure(result);
        }
    }

    @Override
    @WorkerThread
    public final void onReportServiceBinding(ConnectionResult result) {
        ApiManager.getHandler(manager).post(new ConnectionRetryTask(this, result));
    }

    @WorkerThread
    public final void dispatchSignIn() {
        if ((!retried) || (accountAccessor == null)) {
            return;
        }
        client.getRemoteService(accountAccessor, scopes);
    }
}
