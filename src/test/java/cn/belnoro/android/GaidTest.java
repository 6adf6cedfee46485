/*
 * Tests GAID lookup against a Binder registered with Robolectric's package manager and
 * bind-service shadows, which answers calls the way the advertising-id service does. Before each
 * test the statics of GaidHelper and GaidCache are cleared by reflection and collection is
 * switched on, so each test starts as a new process would. The tests check these cases: an
 * asynchronous first lookup that answers through the main looper and persists the id in GaidStore,
 * later calls answered from the store, a missing or failing service giving "", the switch off
 * answering "" without binding, and GaidCache loading the stored id once.
 */
package cn.belnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import cn.belnoro.android.s.GaidHelper;
import cn.belnoro.android.t.GaidCache;
import cn.belnoro.android.u.GaidStore;
import cn.belnoro.android.utils.GESwitches;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The GAID from the device's advertising-id service (Robolectric stands in for the device). */
@RunWith(RobolectricTestRunner.class)
public class GaidTest {
    /**
     * The id the registered service answers; results are compared to it exactly.
     */
    private static final String GAID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every value delivered through callback, in order of arrival.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<String>());
    private final GravityEngineSDK.IGEGetDeviceInfoCallback callback = got::add;

    @Before
    public void newProcess() {
        // Clearing these makes the next getGaid behave as a first call; the no-service test calls
        // this method again partway through for the same reason.
        ReflectionHelpers.setStaticField(GaidHelper.class, "requested", false);
        ReflectionHelpers.setStaticField(GaidHelper.class, "finished", false);
        ReflectionHelpers.setStaticField(GaidHelper.class, "callback", null);
        ReflectionHelpers.setStaticField(GaidCache.class, "gaid", null);
        GESwitches.gaidEnabled = true;
    }

    /** The device has the service; it answers the id, or fails when answer is false. */
    private void deviceHasService(final boolean answer) {
        // The action and package have to match the intent the helper resolves and binds, or the
        // shadow finds no service.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.google.android.gms";
        info.serviceInfo.name = "com.google.android.gms.ads.identifier.service.AdvertisingIdService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // Checks the interface token the client writes first. The reply then
                        // follows the AIDL layout: writeException for a failure, or
                        // writeNoException followed by the id string.
                        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        if (!answer) {
                            reply.writeException(new IllegalStateException("service busy"));
                            return true;
                        }
                        reply.writeNoException();
                        reply.writeString(GAID);
                        return true;
                    }
                });
    }

    /**
     * Polls up to 500 times with 10 ms sleeps (about 5 s), idling the main looper each time so
     * posted callbacks run, then requires exactly count values, so an extra callback also fails.
     */
    private void awaitGot(int count) throws InterruptedException {
        for (int i = 0; i < 500 && got.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, got.size());
    }

    @Test
    public void firstCallLooksUpLaterCallsAnswerFromTheStore() throws Exception {
        deviceHasService(true);
        final List<String> waiting = new ArrayList<>();
        // The first call starts the lookup. A second call made 200 ms later, while the lookup
        // runs, takes over the waiting callback, so only callback receives the id and waiting
        // never does. The synchronous getGaid meanwhile returns "".
        GaidHelper.getGaid(app, waiting::add);
        Thread.sleep(200);
        GaidHelper.getGaid(app, callback);
        assertEquals("", GaidHelper.getGaid(app));
        assertTrue(waiting.isEmpty() && got.isEmpty());
        awaitGot(1);
        assertEquals(Arrays.asList(GAID), got);
        assertTrue(waiting.isEmpty());
        assertEquals(GAID, GaidStore.of(app).getGaid());
        // Once the store holds the id, the callback gets it at once without idling the looper, and
        // the synchronous form returns it too.
        GaidHelper.getGaid(app, callback);
        assertEquals(Arrays.asList(GAID, GAID), got);
        assertEquals(GAID, GaidHelper.getGaid(app));
    }

    @Test
    public void noServiceOrAFailedLookupGivesEmpty() throws Exception {
        // With no service registered the callback gets "" once, and no second value arrives 100 ms
        // later.
        GaidHelper.getGaid(app, callback);
        awaitGot(1);
        assertEquals("", got.get(0));
        Thread.sleep(100);
        assertEquals(1, got.size());

        newProcess();
        deviceHasService(false);
        GaidHelper.getGaid(app, callback);
        awaitGot(2);
        assertEquals("", got.get(1));
        // A failed lookup leaves nothing in the store.
        assertEquals(null, GaidStore.of(app).getGaid());
    }

    @Test
    public void collectionOffLooksNothingUp() {
        deviceHasService(true);
        GESwitches.gaidEnabled = false;
        GaidHelper.getGaid(app, callback);
        // With collection off the "" arrives before any looper idle, and no service connection is
        // made.
        assertEquals(Arrays.asList(""), got);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void cacheLoadsTheStoredIdOncePerProcess() {
        // An empty store reads as "". Clearing the static gaid forces a reload from the store, and
        // after that the cached value outlasts a later change to the store.
        assertEquals("", GaidCache.getGaid(app));
        ReflectionHelpers.setStaticField(GaidCache.class, "gaid", null);
        GaidStore.of(app).saveGaid(GAID);
        assertEquals(GAID, GaidCache.getGaid(app));
        GaidStore.of(app).saveGaid("changed-later");
        assertEquals(GAID, GaidCache.getGaid(app));
    }
}
