/*
 * Checks the sign-in wiring. Each Api returns its own builder from zaa and its own key from zab.
 * SignInOptions compare equal by their arguments. InternalClientBuilder throws for both kinds of
 * options passed to it.
 */
package auth.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInTest {

    @Test
    public void eachApiHasItsOwnBuilderAndKey() {
        assertSame(SignIn.signInClientBuilder, SignIn.signInApi.zaa());
        assertSame(SignIn.signInClientKey, SignIn.signInApi.zab());
        assertSame(SignIn.internalClientBuilder, SignIn.internalSignInApi.zaa());
        assertSame(SignIn.internalClientKey, SignIn.internalSignInApi.zab());
        // The two keys must be different objects.
        assertNotSame(SignIn.signInClientKey, SignIn.internalClientKey);
    }

    @Test
    public void signInOptionsKeepTheirArguments() {
        // Every argument differs from DEFAULT, so these options must not equal it, while a second
        // instance with the same arguments must.
        SignInOptions options = new SignInOptions(true, true, "id", true, "account", "type", true, 1L, 2L, null);
        assertNotEquals(SignInOptions.DEFAULT, options);
        assertEquals(new SignInOptions(true, true, "id", true, "account", "type", true, 1L, 2L, null), options);
        // equals against an unrelated type returns false rather than throwing.
        assertNotEquals(SignInOptions.DEFAULT, new Object());
    }

    @Test
    public void internalClientBuilderAlwaysFails() {
        InternalClientBuilder builder = new InternalClientBuilder();
        Application app = RuntimeEnvironment.getApplication();
        // DEFAULT is expected to raise ClassCastException, and an InternalSignInOptions with the
        // other arguments null raises NullPointerException.
        assertThrows(ClassCastException.class, () -> builder.buildClient(app, Looper.getMainLooper(), null,
                SignInOptions.DEFAULT, null, null));
        assertThrows(NullPointerException.class, () -> builder.buildClient(app, Looper.getMainLooper(), null,
                new InternalSignInOptions(), null, null));
    }
}
