package com.dortemex.guardiancloud;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.dortemex.guardiancloud.activity.InputWearerInfoActivity;
import com.dortemex.guardiancloud.activity.LoginActivity;
import com.dortemex.guardiancloud.activity.StartBindActivity;

import standin.Backend;
import standin.Watch;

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
        System.setProperty("javax.net.ssl.trustStore", backend.trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return backend;
    }

    /** What a test's watch sends before it is bound. */
    public interface Readings {
        void send(Watch watch) throws Exception;
    }

    /** Waits (up to 15 s) for the screen, then asserts it is the current one. */
    public static void waitFor(Start.Driver app, Class<?> screen) {
        for (int i = 0; i < 150 && !screen.isInstance(app.current()); i++) {
            app.apply("wait:100");
        }
        if (!screen.isInstance(app.current())) {
            app.print("waiting for " + screen.getSimpleName());
        }
        assertEquals(screen, app.current().getClass());
    }

    /** The overlays on the map view, in the order they were added, as the map stand-in keeps them. */
    @SuppressWarnings("unchecked")
    public static List<Overlay> overlays(MapView map) {
        try {
            Field f = BaiduMap.class.getDeclaredField("overlays");
            f.setAccessible(true);
            return new ArrayList<Overlay>((List<Overlay>) f.get(map.getMap()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** First boot granted, then register the phone with the code the stand-in sent; ends on StartBind. */
    public static void register(Start.Driver app, String phone) {
        Backend backend = backend();
        NoDoubleClickUtils.initLastClickTime(); // a fresh process: no tap of an earlier test's clock counts
        app.launch(WelcomeActivity.class, null);
        app.apply("swipe:boot_viewpager");
        app.apply("swipe:boot_viewpager");
        app.apply("tap:btn_boot");
        app.apply("grant");
        waitFor(app, LoginActivity.class);
        app.apply("tap:register_txt");
        app.apply("type:phone_edit=" + phone);
        app.apply("tap:verifycode_retrieve_btn");
        for (int i = 0; i < 200 && backend.verifyCode(phone) == null; i++) { // up to 20 s on a busy machine
            app.apply("wait:100");
        }
        app.apply("type:verifycode_et=" + backend.verifyCode(phone));
        app.apply("type:psw_edit=abc123");
        app.apply("wait:1000"); // the app ignores a second tap within 800 ms
        app.apply("tap:register_btn");
        waitFor(app, StartBindActivity.class);
    }

    /** On the IMEI screen: types the IMEI of a watch the stand-in knows, names the wearer (then the extra steps); ends on Home. */
    public static void bind(Start.Driver app, String imei, String wearer, String... more) {
        app.apply("type:imei_edit=" + imei);
        app.apply("tap:page_input_imei_btn");
        waitFor(app, InputWearerInfoActivity.class);
        app.apply("type:wearer_name_edit=" + wearer);
        for (String step : more) {
            app.apply(step);
        }
        app.apply("tap:page_input_wearer_btn");
        waitFor(app, HomeActivity.class);
    }

    /** Registers, lets a new watch say hello and send its readings, binds it for 奶奶; ends on Home. */
    public static Watch signIn(Start.Driver app, String phone, String imei, Readings readings) throws Exception {
        register(app, phone);
        Watch watch = new Watch(backend().httpPort, imei);
        watch.hello();
        readings.send(watch);
        app.apply("tap:boot_already_btn");
        app.apply("tap:imei_input_btn");
        bind(app, imei, "奶奶");
        return watch;
    }
}
