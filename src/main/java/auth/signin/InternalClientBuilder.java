package auth.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

public final class InternalClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        // The cast still checks the type, so a wrong options object fails with ClassCastException
        // before the NullPointerException below.
        InternalSignInOptions internalOptions = (InternalSignInOptions)options;
        // Calling its static method initializes SignInClientImpl before failing (its static int
        // field is synthetic in 18.1.0, out of the source's reach)
        SignInClientImpl.createBundleFromClientSettings(settings);
        // Throwing null raises a NullPointerException, so building a client for this API always
        // fails.
        throw null;
    }
}
