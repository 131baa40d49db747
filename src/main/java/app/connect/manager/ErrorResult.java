/*
 * Pairs a ConnectionResult with a separate int error code, and both are passed on to resolution.
 * The result is checked for null at construction, so getResult never returns null.
 */
package app.connect.manager;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

public final class ErrorResult {
    public final ConnectionResult result;
    public final int errorCode;
    public ErrorResult(@NonNull ConnectionResult result, int errorCode) {
        Preconditions.checkNotNull(result);
        this.result = result;
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final ConnectionResult getResult() {
        return this.result;
    }
}
