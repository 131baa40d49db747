package auth.signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import common.ClientSettings;
import signinclient.SignInClientImpl;

public final class SignInClientBuilder extends Api.ClientBuilder {
  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failedListener) {
    // The cast throws ClassCastException for any other options type. The resulting value is then
    // unused, because the client options come from settings instead.
    SignInOptions signInOptions = (SignInOptions)options;
    // The true argument is passed unconditionally for this API.
    return new SignInClientImpl(context, looper, true, settings, SignInClientImpl.optionsFromSettings(settings), callbacks, failedListener);
  }
}
