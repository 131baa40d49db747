/*
 * Api client contract that adds sign-in callback registration and logout.
 */
package auth.signin;

import com.google.android.gms.common.api.Api;
import signinclient.SignInCallbacks;

public interface SignInClient extends Api.Client
{
	void setSignInCallbacks(SignInCallbacks callbacks);
	void logOut();
}
