package com.dortemex.guardiancloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's start on this machine (the host's part, no more): under Robolectric it creates the
 * application, launches WelcomeActivity, builds the services that the app starts (Robolectric only
 * records startService), applies the steps given on the command line and prints the foreground
 * screen after each step.
 *
 * Steps: tap:ID  type:ID=TEXT  back  wait:MS   (ID is a view id name; dialogs are searched first)
 * swipe:ID (a pager's next page), grant / deny (answers the latest permission request), and
 * watch:IMEI, which has the watch stand-in make that watch known and send its readings.
 * With no steps on the command line they are read from standard input, one a line, so a verify code
 * that the backend stand-in prints can be typed in. Without -Dhttp.proxyHost the backend stand-in is
 * started in this process and the app's traffic is sent to it.
 */
public class Start {

    public static void main(String[] args) throws java.io.IOException {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.steps", String.join("\n", args));
        if (System.getProperty("http.proxyHost") == null) {
            standin.Backend backend = standin.Backend.start(0, 0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.httpPort));
            System.setProperty("javax.net.ssl.trustStore", backend.trustStore);
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs one session inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Driver driver = new Driver();
            driver.launch(Class.forName(System.getProperty("start.activity",
                    "com.dortemex.guardiancloud.WelcomeActivity")).asSubclass(Activity.class), null);
            driver.print("start");
            String steps = System.getProperty("start.steps", "");
            java.io.BufferedReader in = steps.isEmpty()
                    ? new java.io.BufferedReader(new java.io.InputStreamReader(System.in, "UTF-8")) : null;
            java.util.Iterator<String> given = java.util.Arrays.asList(steps.split("\n")).iterator();
            for (String step = next(in, given); step != null; step = next(in, given)) {
                if (step.trim().isEmpty()) {
                    continue;
                }
                try {
                    driver.apply(step.trim());
                } catch (RuntimeException e) {
                    System.out.println("   [step failed] " + e);
                }
                driver.print(step.trim());
            }
        }

        private static String next(java.io.BufferedReader in, java.util.Iterator<String> given) throws java.io.IOException {
            return in != null ? in.readLine() : given.hasNext() ? given.next() : null;
        }
    }

    /** Drives the app as a user would and keeps the activity stack. */
    public static class Driver {
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private final Set<Class<?>> services = new HashSet<>();
        private CharSequence lastToast;

        public Application app() {
            return RuntimeEnvironment.getApplication();
        }

        public Activity current() {
            return stack.isEmpty() ? null : stack.peek().get();
        }

        public void launch(Class<? extends Activity> cls, Intent intent) {
            if (intent == null) {
                intent = new Intent(app(), cls);
            }
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.pop().destroy();
                }
            }
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            settle();
        }

        public void apply(String step) {
            if (step.equals("back")) {
                current().onBackPressed();
            } else if (step.startsWith("wait:")) {
                long ms = Long.parseLong(step.substring(5));
                for (long t = 0; t < ms; t += 100) {
                    sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    settle();
                }
            } else if (step.startsWith("swipe:")) {
                android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) find(step.substring(6));
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else if (step.equals("grant") || step.equals("deny")) {
                org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                        shadowOf(current()).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, step.equals("grant")
                        ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
                for (String permission : request.requestedPermissions) {
                    if (step.equals("grant")) {
                        shadowOf(app()).grantPermissions(permission);
                    } else {
                        // a plain denial: the system would show the rationale next time
                        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
                    }
                }
                current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } else if (step.startsWith("watch:")) {
                try {
                    standin.Watch watch = new standin.Watch(Integer.getInteger("http.proxyPort"), step.substring(6));
                    watch.hello();
                    watch.sendAll();
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            } else if (step.startsWith("tap:")) {
                View view = find(step.substring(4));
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
            } else if (step.startsWith("type:")) {
                String[] parts = step.substring(5).split("=", 2);
                ((TextView) find(parts[0])).setText(parts.length > 1 ? parts[1] : "");
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            settle();
        }

        /** Runs what is due on the main looper, and starts what the app asked to start. */
        @SuppressWarnings("unchecked")
        public void settle() {
            for (int round = 0; round < 50; round++) {
                shadowOf(Looper.getMainLooper()).idle();
                boolean changed = false;
                Intent service;
                while ((service = shadowOf(app()).getNextStartedService()) != null) {
                    Class<?> cls = classOf(service);
                    if (cls != null && services.add(cls)) {
                        Robolectric.buildService((Class<? extends Service>) cls, service).create().startCommand(0, 1);
                        changed = true;
                    }
                }
                Intent started = null;
                for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                    Intent next = shadowOf(c.get()).getNextStartedActivity();
                    if (next != null) {
                        started = next;
                    }
                }
                Intent fromApp = shadowOf(app()).getNextStartedActivity();
                if (fromApp != null) {
                    started = fromApp;
                }
                if (started != null && classOf(started) != null) {
                    launch((Class<? extends Activity>) classOf(started), started);
                    changed = true;
                }
                while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                    stack.pop().pause().stop().destroy();
                    if (!stack.isEmpty()) {
                        stack.peek().restart().start().resume();
                    }
                    changed = true;
                }
                if (!changed) {
                    return;
                }
            }
        }

        private Class<?> classOf(Intent intent) {
            if (intent.getComponent() == null) {
                return null;
            }
            try {
                return Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                return null;
            }
        }

        public View find(String idName) {
            int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
            if (id == 0) {
                id = app().getResources().getIdentifier(idName, "id", "android");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = null;
            if (dialog != null && dialog.isShowing()) {
                view = shown(dialog.getWindow().getDecorView(), id);
            }
            if (view == null && current() != null) {
                view = shown(current().getWindow().getDecorView(), id);
            }
            if (view == null) {
                throw new IllegalArgumentException("no view with id " + idName + " on screen");
            }
            return view;
        }

        /** The first view with that id that is on screen. */
        private View shown(View view, int id) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (view.getId() == id) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = shown(group.getChildAt(i), id);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** Prints the foreground activity, a showing dialog, the latest toast and their visible texts. */
        public void print(String step) {
            System.out.println("== after " + step + ": "
                    + (current() == null ? "(no activity)" : current().getClass().getName()));
            if (current() != null) {
                List<String> texts = new ArrayList<>();
                collect(current().getWindow().getDecorView(), texts);
                System.out.println("   " + String.join(" | ", texts));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                List<String> texts = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), texts);
                System.out.println("   [dialog] " + String.join(" | ", texts));
            }
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast != lastToast) {
                System.out.println("   [toast] " + toast);
                lastToast = toast;
            }
        }

        private void collect(View view, List<String> out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                String text = tv.getText().toString();
                if (text.isEmpty() && tv instanceof EditText && tv.getHint() != null) {
                    text = "(" + tv.getHint() + ")";
                }
                String name = view.getId() > 0 ? idName(view.getId()) : null;
                if (!text.isEmpty() || name != null) {
                    out.add((name != null ? name + "=" : "") + text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), out);
                }
            }
        }

        private String idName(int id) {
            try {
                return app().getResources().getResourceEntryName(id);
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
