package app.connect.manager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

/**
 * Stand-in for play-services-base's private sign-in result listener.
 */
public interface SignInListener {
    void onSignInSuccess(IAccountAccessor accountAccessor, Set<Scope> scopes);

    void reportFailure(ConnectionResult result);
}
