package com.dortemex.guardiancloud;

import java.io.IOException;

import standin.Backend;

/**
 * Test support: the backend stand-in started in this JVM on free loopback ports, with the app's traffic
 * pointed at it through the JVM proxy properties (as the start class does). Call it before the app's
 * first request, e.g. in @Before.
 */
public final class StandIns {

    private static Backend backend;

    private StandIns() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(0, 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.httpPort));
        return backend;
    }
}
