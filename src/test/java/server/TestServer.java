package server;

import android.net.Uri;

import com.alvoro.background.changer.remover.autobackground.changer.R;

import java.io.IOException;
import java.net.BindException;

import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server once per test run, on the port of the app's server_url. */
public final class TestServer {
    public static void start() throws IOException {
        try {
            // server_url needs an explicit port, since Uri.getPort gives -1 when it has none.
            StandInServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        } catch (BindException alreadyRunning) {
            // an earlier test, in this or another sandbox, started it
        }
    }
}
