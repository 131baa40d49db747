package auth.signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import common.ClientSettings;
import signinclient.SignInClientImpl;

public final class InternalClientBuilder extends Api.ClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failedListener) {
        // The cast still checks the type, so a wrong options object fails with ClassCastException
        // before the NullPointerException below.
        InternalSignInOptions internalOptions = (InternalSignInOptions)options;
        // Reading the field initializes SignInClientImpl before failing
        int initMarker = SignInClientImpl.INIT_MARKER;
        // Throwing null raises a NullPointerException, so building a client for this API always
        // fails.
        throw null;
    }
}
