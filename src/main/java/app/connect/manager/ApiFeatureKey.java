/*
 * Pairs an ApiKey with a Feature as one value, so the two can be compared together or used
 * together as a map key. equals and hashCode use the same two fields, which keeps them consistent.
 * The marker passed to the constructor is not stored.
 */
package app.connect.manager;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.Objects;

public final class ApiFeatureKey {

    public final ApiKey<?> key;

    public final Feature feature;

    @Override
    public final boolean equals(Object other) {
        // Both fields must match. Through Objects.equal, a null field is equal only to a null
        // field.
        if (other != null && other instanceof ApiFeatureKey) {
            ApiFeatureKey apiFeatureKey = (ApiFeatureKey) other;
            if (Objects.equal(this.key, apiFeatureKey.key) && Objects.equal(this.feature, apiFeatureKey.feature)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.key, this.feature);
    }

    @Override
    public final String toString() {
        return Objects.toStringHelper(this).add("key", this.key).add("feature", this.feature).toString();
    }

    public ApiFeatureKey(ApiKey key, Feature feature, KeyMarker marker) {
        this.key = key;
        this.feature = feature;
    }

    public static Feature getFeature(ApiFeatureKey featureKey) {
        return featureKey.feature;
    }

    public static ApiKey getKey(ApiFeatureKey featureKey) {
        return featureKey.key;
    }
}
