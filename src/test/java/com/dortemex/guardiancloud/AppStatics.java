package com.dortemex.guardiancloud;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support: Robolectric gives each test a new application but keeps the classes, so the services'
 * static context and instances would still name the previous test's app. Call from @Before of a test that
 * runs the app from its start.
 */
public final class AppStatics {

    private AppStatics() {
    }

    public static void fresh() {
        try {
            Field uf = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            uf.setAccessible(true);
            sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
            for (Class<?> c : new Class<?>[] { com.dortemex.guardiancloud.service.HealthDayService.class,
                    com.dortemex.push.PushService.class }) {
                for (Field f : c.getDeclaredFields()) {
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object base = u.staticFieldBase(f);
                    long offset = u.staticFieldOffset(f);
                    if (f.getName().equals("sContext")) {
                        u.putObject(base, offset, RuntimeEnvironment.getApplication());
                    } else if (f.getName().equals("sInstance") || f.getName().startsWith("mCurrent")) {
                        u.putObject(base, offset, null);
                    } else if (List.class.isAssignableFrom(f.getType()) && f.get(null) != null) {
                        ((List<?>) f.get(null)).clear();
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
