package app.connect.manager;

import androidx.annotation.NonNull;

import apicommon.ConnectionStatus;
import apiutil.Checks;

/**
 * Pairs a connection status with an extra error code; the status must not be null.
 */
public final class ErrorResult {
    public final ConnectionStatus result;
    public final int errorCode;
    public ErrorResult(@NonNull ConnectionStatus result, int errorCode) {
        Checks.checkNotNull(result);
        this.result = result;
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final ConnectionStatus getResult() {
        return this.result;
    }
}
