/*
 * Identifies an API client by its Api, its options and an account name. It serves as a map key,
 * for example in the ApiManager's connection lookup.
 */
package app.connect.manager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class ApiKey<O extends Api.ApiOptions> {
    public final Api<O> api;

    public final String getApiName() {
        return api.zad();
    }

    public final O options;

    public final String accountName;

    /**
     * Computed once in the constructor from the same three fields that equals compares. Equal keys
     * therefore share a hash, and hashCode does no work per call.
     */
    public final int hash;

    public static <O extends Api.ApiOptions> ApiKey<O> of(
            Api<O> api, O options, String accountName) {
        return new ApiKey<>(api, options, accountName);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof ApiKey)) {
            return false;
        }
        // The raw cast accepts a key of any options type; any mismatch shows up in the field
        // comparisons.
        ApiKey otherKey = (ApiKey) other;
        return Objects.equal(this.api, otherKey.api)
                && Objects.equal(this.options, otherKey.options)
                && Objects.equal(this.accountName, otherKey.accountName);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    public ApiKey(Api<O> api, O options, String accountName) {
        this.api = api;
        this.options = options;
        this.accountName = accountName;
        hash = Objects.hashCode(api, options, accountName);
    }
}
