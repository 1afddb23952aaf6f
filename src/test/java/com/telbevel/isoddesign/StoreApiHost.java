package com.telbevel.isoddesign;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telbevel.isoddesign.network.DataMessenger;
import com.telbevel.isoddesign.network.MyAPI;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import storeapi.StoreApiServer;

/**
 * What hosts the app here besides Robolectric: the store API stand-in on the port that the
 * isod.api.url setting names, a JVM that accepts PATCH as Android does, and a way to let the main
 * looper run until the network has answered.
 */
public final class StoreApiHost {

    private static StoreApiServer server;

    private StoreApiHost() {
    }

    /** Starts the stand-in once, then seeds it afresh and clears what the app keeps in statics. */
    public static synchronized StoreApiServer fresh() throws Exception {
        if (server == null) {
            acceptPatch();
            server = StoreApiServer.start(URI.create(MyAPI.BASE_URL).getPort(), Paths.get("stubs/server"));
        }
        server.reset();
        for (String name : new String[]{"loginResponse", "OnUpdateUserInf"}) {
            Field field = MyAPI.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        DataMessenger.isLogin = false;
        DataMessenger.isRequestedDevicesRegistered = false;
        return server;
    }

    /** Android's HttpURLConnection sends PATCH, the JVM's refuses it; adds it to the JVM's list. */
    @SuppressWarnings("removal")
    private static void acceptPatch() throws Exception {
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        Object base = unsafe.staticFieldBase(methods);
        long offset = unsafe.staticFieldOffset(methods);
        String[] known = (String[]) unsafe.getObject(base, offset);
        if (!Arrays.asList(known).contains("PATCH")) {
            String[] more = Arrays.copyOf(known, known.length + 1);
            more[known.length] = "PATCH";
            unsafe.putObject(base, offset, more);
        }
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("the app did not get there in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
