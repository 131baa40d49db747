package app.connect.manager;

import api.ApiSpec;
import apiutil.ObjectUtils;

/**
 * Identifies a client by API, options and account name; two keys with equal parts are equal.
 */
public final class ApiKey<O extends ApiSpec.Options> {
    public final ApiSpec<O> api;

    public final String getApiName() {
        return api.getName();
    }

    public final O options;

    public final String accountName;

    /**
     * Hash is computed once in the constructor from the same three fields equals compares, so the
     * fields must not change afterward.
     */
    public final int hash;

    public static <O extends ApiSpec.Options> ApiKey<O> of(
            ApiSpec<O> api, O options, String accountName) {
        return new ApiKey<>(api, options, accountName);
    }

    @Override
    public final boolean equals(Object paramObject) {
        if (paramObject == null) {
            return false;
        }
        if (paramObject == this) {
            return true;
        }
        if (!(paramObject instanceof ApiKey)) {
            return false;
        }
        ApiKey otherKey = (ApiKey) paramObject;
        return ObjectUtils.equal(this.api, otherKey.api)
                && ObjectUtils.equal(this.options, otherKey.options)
                && ObjectUtils.equal(this.accountName, otherKey.accountName);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    public ApiKey(ApiSpec<O> api, O options, String accountName) {
        this.api = api;
        this.options = options;
        this.accountName = accountName;
        hash = ObjectUtils.hashOf(api, options, accountName);
    }
}
