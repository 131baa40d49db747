/*
 * Builds the two sign-in Api descriptors once, at class load. Each descriptor pairs a name with
 * its own client builder and client key, and the class also builds the profile and email scopes.
 */
package auth.signin;

import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.internal.SignInClientImpl;

public final class SignIn {

	public static final Api.ClientKey<SignInClientImpl> signInClientKey;
	public static final Api.ClientKey<SignInClientImpl> internalClientKey;
	/**
	 * These initializers run before the static block because they come first in the class, so the
	 * Api constructors below get non-null builders. Moving them after the block would pass null.
	 */
	public static final Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> signInClientBuilder = new SignInClientBuilder();
	public static final Api.AbstractClientBuilder<SignInClientImpl, InternalSignInOptions> internalClientBuilder = new InternalClientBuilder();
	public static final Scope profileScope;
	public static final Scope emailScope;
	public static final Api<SignInOptions> signInApi;
	public static final Api<InternalSignInOptions> internalSignInApi;

	static {
		// Each Api gets its own key object.
		signInClientKey = new Api.ClientKey<>();
		internalClientKey = new Api.ClientKey<>();
		profileScope = new Scope("profile");
		emailScope = new Scope("email");
		signInApi = new Api<>("SignIn.API", signInClientBuilder, signInClientKey);
		internalSignInApi = new Api<>("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
	}

}
