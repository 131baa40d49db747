/*
 * Immutable set of sign-in settings with value equality. equals compares all nine fields and
 * hashCode combines the same nine, so two options built from the same values compare equal and
 * hash alike. Strings and Long values that are both null count as equal.
 */
package auth.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class SignInOptions implements Api.ApiOptions {
  /**
   * DEFAULT holds all-false and all-null values.
   */
  public static final SignInOptions DEFAULT =
          new SignInOptions(false, false, null, false, null, null, false,
                  null, null, null);
  public final boolean serverAuthRequested;
  public final boolean idTokenRequested;
  public final String serverClientId;
  public final boolean forceCodeForRefreshToken;
  public final boolean forceAccountSelection;
  public final String accountName;
  public final String accountType;
  /**
   * Boxed Long, so an unset value can be null, as in DEFAULT.
   */
  public final Long expirationTime;
  public final Long refreshWindow;

  // Each argument is stored in its field; the marker is not kept.
  public SignInOptions(boolean serverAuthRequested, boolean idTokenRequested, String serverClientId, boolean forceCodeForRefreshToken, String accountName,
                       String accountType, boolean forceAccountSelection, Long expirationTime, Long refreshWindow, AccessMarker marker) {
    // Parameter order differs from field order: accountName and accountType come before
    // forceAccountSelection, so positional callers must follow the signature, not the field list.
    this.serverAuthRequested = serverAuthRequested;
    this.idTokenRequested = idTokenRequested;
    this.serverClientId = serverClientId;
    this.forceCodeForRefreshToken = forceCodeForRefreshToken;
    this.forceAccountSelection = forceAccountSelection;
    this.accountName = accountName;
    this.accountType = accountType;
    this.expirationTime = expirationTime;
    this.refreshWindow = refreshWindow;
  }

  @Override
  public final boolean equals(Object other) {
    // Identity shortcut; the instanceof check below also returns false for null.
    if (other == this) {
      return true;
    } else if (!(other instanceof SignInOptions)) {
      return false;
    } else {
      SignInOptions options = (SignInOptions)other;
      boolean result;
      // Strings and Long values are compared through Objects.equal so that two null fields
      // count as equal. This set of fields must match the set hashed in hashCode.
      if (this.serverAuthRequested == options.serverAuthRequested && this.idTokenRequested == options.idTokenRequested && Objects.equal(this.serverClientId, options.serverClientId) && this.forceCodeForRefreshToken == options.forceCodeForRefreshToken && this.forceAccountSelection == options.forceAccountSelection && Objects.equal(this.accountName, options.accountName) && Objects.equal(this.accountType, options.accountType) && Objects.equal(this.expirationTime, options.expirationTime) && Objects.equal(this.refreshWindow, options.refreshWindow)) {
        result = true;
      } else {
        result = false;
      }

      return result;
    }
  }

  @Override
  public final int hashCode() {
    // Slots follow field order. Any field hashed here must also be compared in equals, or equal
    // options could get different hash codes.
    Object[] values = new Object[9];
    // Booleans are autoboxed into the Object array.
    values[0] = this.serverAuthRequested;
    values[1] = this.idTokenRequested;
    values[2] = this.serverClientId;
    values[3] = this.forceCodeForRefreshToken;
    values[4] = this.forceAccountSelection;
    values[5] = this.accountName;
    values[6] = this.accountType;
    values[7] = this.expirationTime;
    values[8] = this.refreshWindow;

    // Example: DEFAULT and a new instance built from the same false and null arguments are equal
    // and yield the same hash.
    return Objects.hashCode(values);
  }
}
