/*
 * Options type for SignIn's internal Api; it declares no settings.
 */
package auth.signin;

import com.google.android.gms.common.api.Api;

public final class InternalSignInOptions implements Api.ApiOptions
{
	@Override
	public final  boolean equals(Object other)
	{
		throw null;
	}

	@Override
	public final int hashCode()
	{
		throw null;
	}
}
