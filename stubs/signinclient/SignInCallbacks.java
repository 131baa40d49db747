package signinclient;

/**
 * Stand-in for play-services-base's private sign-in callbacks type, which SignInClient takes.
 */
public interface SignInCallbacks {
}
