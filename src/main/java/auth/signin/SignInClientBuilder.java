/*
 * Builds the client for SignIn.signInApi. The library passes in the client settings, which go to
 * SignInClientImpl both directly and as a Bundle made from them. The connection callbacks and
 * failure listener are forwarded unchanged.
 */
package auth.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

public final class SignInClientBuilder extends Api.AbstractClientBuilder {
  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
    SignInOptions signInOptions = (SignInOptions)options;
    // The Bundle is derived from the same settings passed beside it.
    return new SignInClientImpl(context, looper, true, settings, SignInClientImpl.createBundleFromClientSettings(settings), callbacks, failedListener);
  }
}
