package app.connect.manager;

import com.google.android.gms.common.api.internal.zabw;

/**
 * Stand-in for play-services-base's private completion step: GoogleApiAvailability runs it (as
 * zabw.zaa) once Google Play services has been updated.
 */
public abstract class CompletionCallback extends zabw {
    public abstract void execute();

    @Override
    public final void zaa() {
        execute();
    }
}
