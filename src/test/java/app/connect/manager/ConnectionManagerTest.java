/*
 * Tests connection handling around a Play services client without a real service. A dynamic-proxy
 * Api.Client records the calls ApiClientConnection makes, and failures are read back from the
 * ManagedConnection registered under the key. It covers key equality, the sign-in result path,
 * ConnectionRetryTask outcomes, and how ErrorResolutionCallback reacts to each kind of
 * ConnectionResult in a real FragmentActivity. Work posted to the main looper runs only when a
 * test idles it.
 */
package app.connect.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import auth.signin.SignIn;
import auth.signin.SignInOptions;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionManagerTest {

    private final Set<Scope> scopes = Collections.singleton(new Scope("profile"));
    private final Set<Scope> defaultScopes = Collections.singleton(new Scope("email"));
    /**
     * Each entry is the argument array of one getRemoteService call: index 0 is the account
     * accessor and index 1 the scopes.
     */
    private final List<Object[]> remoteCalls = new ArrayList<>();
    /**
     * The proxy client reads these on every call, so a test sets them before acting:
     * requiresSignIn is returned as is, and refuse makes getRemoteService throw.
     */
    private boolean requiresSignIn, refuse;
    /**
     * Holds the reason string last passed to the client's disconnect, or null if disconnect was
     * never called.
     */
    private String disconnected;
    private final ApiKey<SignInOptions> key = ApiKey.of(SignIn.signInApi, SignInOptions.DEFAULT, "a");
    private final ManagedConnection managed = new ManagedConnection();
    private ApiClientConnection connection;

    /**
     * Builds an instance of an interface whose every call goes to handler; type must be an
     * interface, as Proxy requires.
     */
    private static <T> T fake(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    @Before
    public void setUp() {
        // Any method not named here throws UnsupportedOperationException, so a test fails if the
        // connection calls something unexpected on the client.
        Api.Client client = fake(Api.Client.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "requiresSignIn": return requiresSignIn;
                case "getScopesForConnectionlessNonSignIn": return defaultScopes;
                case "disconnect": disconnected = (String) args[0]; return null;
                case "getRemoteService":
                    if (refuse) throw new SecurityException("refused");
                    remoteCalls.add(args);
                    return null;
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
        ApiManager manager = new ApiManager(Looper.getMainLooper());
        // Registering managed under the connection's key lets each test read managed.failure after
        // the connection reports a failure.
        manager.connections.put(key, managed);
        connection = new ApiClientConnection(manager, client, key);
    }

    @Test
    public void keysAreEqualByTheirParts() {
        ApiKey<SignInOptions> same = new ApiKey<>(SignIn.signInApi, SignInOptions.DEFAULT, "a");
        assertEquals(key, same);
        assertEquals(key.hashCode(), same.hashCode());
        assertNotEquals(key, ApiKey.of(SignIn.signInApi, SignInOptions.DEFAULT, "b"));
        assertNotEquals(key, ApiKey.of(SignIn.internalSignInApi, null, "a"));

        ApiFeatureKey featureKey = new ApiFeatureKey(key, new Feature("f", 1), null);
        ApiFeatureKey sameFeature = new ApiFeatureKey(same, new Feature("f", 1), null);
        assertEquals(featureKey, sameFeature);
        assertEquals(featureKey.hashCode(), sameFeature.hashCode());
        assertNotEquals(featureKey, new ApiFeatureKey(key, new Feature("f", 2), null));
        assertNotEquals(featureKey, new ApiFeatureKey(ApiKey.of(SignIn.signInApi, null, "a"), new Feature("f", 1), null));
    }

    @Test
    public void nullSignInResultReportsStatusFour() {
        // A null account accessor is reported as a failure with error code 4, and no remote
        // service is requested.
        connection.onSignInSuccess(null, scopes);
        assertEquals(4, managed.failure.getErrorCode());
        assertTrue(remoteCalls.isEmpty());
    }

    @Test
    public void signInDispatchesOnlyAfterSuccessfulRetry() {
        requiresSignIn = true;
        IAccountAccessor accessor = fake(IAccountAccessor.class, (proxy, method, args) -> null);
        connection.onSignInSuccess(accessor, scopes);
        // A successful binding report does not reach the client at once; the service request waits
        // for the main looper to run the posted work.
        connection.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
        assertTrue(remoteCalls.isEmpty());

        // Running the posted work performs the request with the very accessor and scope set that
        // were passed to onSignInSuccess.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(accessor, remoteCalls.get(0)[0]);
        assertSame(scopes, remoteCalls.get(0)[1]);
    }

    @Test
    public void retryWithoutSignInRequestsServiceWithDefaultScopes() {
        // Run directly, a successful retry on a client that does not require sign-in asks for the
        // service with a null accessor and the client's default scopes, and records no failure.
        new ConnectionRetryTask(connection, ConnectionResult.RESULT_SUCCESS).run();
        assertNull(remoteCalls.get(0)[0]);
        assertSame(defaultScopes, remoteCalls.get(0)[1]);
        assertNull(managed.failure);
    }

    @Test
    public void refusedServiceDisconnectsAndReportsStatusTen() {
        refuse = true;
        // A SecurityException from getRemoteService makes the connection disconnect the client
        // with the asserted message and report error code 10.
        new ConnectionRetryTask(connection, ConnectionResult.RESULT_SUCCESS).run();
        assertEquals("Failed to get service from broker.", disconnected);
        assertEquals(10, managed.failure.getErrorCode());
    }

    @Test
    public void failedRetryGoesToFailureHandling() {
        ConnectionResult failed = new ConnectionResult(ConnectionResult.NETWORK_ERROR);
        // The failed result is passed on as the same object; retried stays false and no service is
        // requested.
        new ConnectionRetryTask(connection, failed).run();
        assertSame(failed, managed.failure);
        assertFalse(connection.retried);
        assertTrue(remoteCalls.isEmpty());
    }

    /**
     * Builds a resumed FragmentActivity, attaches the callback to its lifecycle fragment and runs
     * ResolveErrorTask for result. Idling the main looper before and after lets posted lifecycle
     * and dialog work finish before the caller checks anything.
     */
    private ErrorResolutionCallback resolve(ConnectionResult result) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ErrorResolutionCallback callback = new ErrorResolutionCallback(
                LifecycleCallback.getFragment(activity), GoogleApiAvailability.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        new ResolveErrorTask(callback, new ErrorResult(result, 5)).run();
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    @Test
    public void resolutionStartsGoogleApiActivity() {
        // An immutable PendingIntent around an empty Intent is enough to give the result a
        // resolution.
        PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent(), PendingIntent.FLAG_IMMUTABLE);
        ErrorResolutionCallback callback = resolve(new ConnectionResult(ConnectionResult.RESOLUTION_REQUIRED, resolution));
        // A result with a resolution starts GoogleApiActivity rather than showing a dialog, and
        // the callback stays active meanwhile.
        Intent started = shadowOf(callback.getActivity()).getNextStartedActivity();
        assertEquals(GoogleApiActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(callback.active);
    }

    @Test
    public void resolvableCodeShowsErrorDialog() {
        // SERVICE_MISSING carries no PendingIntent, yet a showing dialog is expected and no
        // activity is started.
        ErrorResolutionCallback callback = resolve(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(callback.getActivity()).getNextStartedActivity());
        assertTrue(callback.active);
    }

    @Test
    public void updatingServiceShowsDialogUntilPlayServicesIsAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An open install session is set up for the Play services package before resolving
        // SERVICE_UPDATING; a showing dialog and an active callback are then expected.
        PackageInstaller.SessionParams update = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        update.setAppPackageName("com.google.android.gms");
        app.getPackageManager().getPackageInstaller().createSession(update);
        ErrorResolutionCallback callback = resolve(new ConnectionResult(ConnectionResult.SERVICE_UPDATING));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(callback.active);

        // The package-added broadcast for that package ends the wait: after idling, the callback
        // is inactive, the dialog is dismissed and no result is left unresolved.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.google.android.gms")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(callback.active);
        assertFalse(dialog.isShowing());
        assertNull(callback.unresolved);
    }

    @Test
    public void otherCodesAreReportedUnresolved() {
        // INTERNAL_ERROR gets neither an activity nor a dialog here; it is kept as the unresolved
        // result and the callback ends inactive.
        ConnectionResult result = new ConnectionResult(ConnectionResult.INTERNAL_ERROR);
        ErrorResolutionCallback callback = resolve(result);
        assertSame(result, callback.unresolved);
        assertFalse(callback.active);
    }
}
