package app.connect.manager;

/**
 * Stand-in for play-services-base's private marker type of ApiFeatureKey's unused parameter.
 */
public final class KeyMarker {
}
