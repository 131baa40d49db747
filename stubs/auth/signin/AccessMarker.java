package auth.signin;

/**
 * Stand-in for play-services-base's private marker type of SignInOptions' unused last parameter.
 */
public final class AccessMarker {
}
