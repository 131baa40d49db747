/*
 * Checks four ad binder pieces under Robolectric. A click stub answers only transaction code 1. A
 * metadata proxy sends code 1 under its interface descriptor. A forwarder turns a result parcel
 * into an AdResult, or drops it when there is no callback. An app-open loader logs an
 * IllegalStateException for an empty ad unit id instead of throwing.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.adapi.AdResult;
import app.ads.loader.AppOpenAdLoader;

@RunWith(RobolectricTestRunner.class)
public class AdsBinderTest {

    @Test
    public void clickStubHandlesCodeOneOnlyAndWritesNoException() {
        // A one-element array lets the anonymous stub count clicks, since a captured local must be
        // effectively final.
        int[] clicks = {0};
        AdClickListenerStub stub = new AdClickListenerStub() {
            @Override
            public void onAdClicked() {
                clicks[0]++;
            }
        };
        Parcel reply = Parcel.obtain();
        // Code 2 is not handled: dispatch returns false, onAdClicked is not called and nothing is
        // written to the reply.
        assertFalse(stub.dispatchTransaction(2, Parcel.obtain(), reply, 0));
        assertEquals(0, clicks[0]);
        assertEquals(0, reply.dataSize());

        assertTrue(stub.dispatchTransaction(1, Parcel.obtain(), reply, 0));
        assertEquals(1, clicks[0]);
        // Rewinding lets readException read the header that the code 1 dispatch wrote.
        // readException throws if that header records an exception, so passing means none was
        // written.
        reply.setDataPosition(0);
        reply.readException();
    }

    @Test
    public void metadataProxySendsCodeOneUnderItsDescriptor() {
        List<Integer> codes = new ArrayList<>();
        String descriptor = "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener";
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface compares the token the proxy wrote with this descriptor and
                // throws on a mismatch, so a recorded code also proves the descriptor was sent.
                data.enforceInterface(descriptor);
                codes.add(code);
                return true;
            }
        };
        new AdMetadataListenerProxy(remote).onMetadataChanged();
        assertEquals(List.of(1), codes);
    }

    @Test
    public void resultForwarderWrapsParcelAndDropsItWithoutCallback() {
        List<AdResult> results = new ArrayList<>();
        new AdResultForwarder(results::add).deliverResult(new AdResultParcel(2, "USD", 1500L));
        assertEquals(1, results.size());
        assertEquals(2, results.get(0).kind);
        assertEquals("USD", results.get(0).name);
        assertEquals(1500L, results.get(0).value);

        // With a null callback the same parcel must be dropped without throwing.
        new AdResultForwarder(null).deliverResult(new AdResultParcel(2, "USD", 1500L));
    }

    @Test
    public void appOpenLoaderReportsIllegalStateInsteadOfThrowing() {
        List<AppOpenAd> loaded = new ArrayList<>();
        AppOpenAd.AppOpenAdLoadCallback callback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                loaded.add(ad);
            }
        };
        // With an empty ad unit id, run is still expected to return normally, having logged the
        // exception instead of delivering an ad.
        new AppOpenAdLoader(RuntimeEnvironment.getApplication(), "", new AdRequest.Builder().build(), 1, callback).run();
        assertTrue(loaded.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Ads").stream()
                .anyMatch(log -> "AppOpenAd.load".equals(log.msg) && log.throwable instanceof IllegalStateException));

        // With a non-empty id, the same callback gets exactly one ad.
        new AppOpenAdLoader(RuntimeEnvironment.getApplication(), "unit", new AdRequest.Builder().build(), 1, callback).run();
        assertEquals(1, loaded.size());
    }
}
