package com.dortemex.guardiancloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start on this machine (the host's part, no more): under Robolectric it creates the
 * application, launches WelcomeActivity, builds the services that the app starts (Robolectric only
 * records startService), applies the steps given on the command line and prints the foreground
 * screen after each step.
 *
 * Steps: tap:ID  hold:ID  type:ID=TEXT  back  wait:MS   (ID is a view id name, ID#N the Nth shown
 * view with it; dialogs are searched first; a tap or hold in a list row picks that row)
 * press:ID=MS (a touch held MS ms), key:ID=ENTER (a key in that view), select:ID=N (a spinner's item,
 * or a seek bar dragged to N), menu:ID or menu:N (an item, by id name or number, of the showing popup or
 * context menu, else of the options menu), swipe:ID (a pager's next page, a list's next screen),
 * marker:N (taps the Nth marker of the screen's map), install:PACKAGE (that app is on the phone),
 * grant / deny (answers the latest permission request),
 * pick:FILE (answers the latest picker, camera or crop the screen started for a result with that
 * file), net (the connectivity broadcast again), notify (taps the latest notification), alarm (the
 * clock reaches the next alarm the app set, which fires), restart (opens WelcomeActivity again, prefs
 * and database kept), and watch:IMEI, which has the watch stand-in make that watch known and send
 * its readings.
 * As a phone: a screen started for a result hands it back when it finishes, back is a key press, a
 * service started again gets onStartCommand again, the network is up (the start's HealthDayService
 * gets the connectivity broadcast when built), the external storage is mounted, a notification
 * sound is set and any sound plays. Each toast, each activity intent that names no class (a
 * chooser) and a shown WebView's URL are printed.
 * With no steps on the command line they are read from standard input, one a line, so a verify code
 * that the backend stand-in prints can be typed in. Without -Dhttp.proxyHost the backend stand-in is
 * started in this process and the app's traffic is sent to it. -Dstart.activity=CLASS opens that screen
 * first, with the extras of -Dstart.extras=KEY=VALUE,... (a double, an int or a string).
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
            Class<? extends Activity> first = Class.forName(System.getProperty("start.activity",
                    "com.dortemex.guardiancloud.WelcomeActivity")).asSubclass(Activity.class);
            Intent intent = new Intent(driver.app(), first);
            for (String extra : System.getProperty("start.extras", "").split(",")) { // KEY=VALUE: a double, an int or a string
                String[] kv = extra.split("=", 2);
                if (kv.length < 2) {
                    continue;
                } else if (kv[1].matches("-?\\d+\\.\\d*")) {
                    intent.putExtra(kv[0], Double.parseDouble(kv[1]));
                } else if (kv[1].matches("-?\\d+")) {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
            driver.launch(first, intent);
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
        private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
        /** A screen started for a result: its requester and the intent that started it. */
        private final Map<Activity, Object[]> requests = new HashMap<>();
        private final List<String> shown = new ArrayList<>();
        private final List<String> toastTexts = new ArrayList<>();
        private IntentForResult picker;
        private Activity pickerFor;
        private int toasts;
        private Activity launched;
        private int startId = 1;

        public Driver() {
            // The app's provider is installed at the start, as Android does before the app runs: Robolectric would
            // make it on first use with the asking context, and a thread left from an earlier test could ask first.
            org.robolectric.Robolectric.setupContentProvider(com.dortemex.guardiancloud.healthdb.HealthProvider.class,
                    com.dortemex.guardiancloud.healthdb.HealthProvider.AUTHORITY);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Uri sound = Uri.parse("content://media/internal/audio/media/1");
            Settings.System.putString(app().getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
            // a phone plays any sound it has: a second at least, a file by its size (AMR at 12.2 kbit/s, 1600 bytes a second)
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(
                    (int) Math.max(1000, new java.io.File(ReflectionHelpers.<String>getField(source, "dataSource")).length() * 1000 / 1600), 0));
        }

        public Application app() {
            return RuntimeEnvironment.getApplication();
        }

        public Activity current() {
            return stack.isEmpty() ? null : stack.peek().get();
        }

        public void launch(Class<? extends Activity> cls, Intent intent) {
            launch(cls, intent, null);
        }

        private void launch(Class<? extends Activity> cls, Intent intent, Activity requester) {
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
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            launched = controller.get();
            if (requester != null) {
                requests.put(controller.get(), new Object[] {requester, intent});
            }
            stack.push(controller.setup());
            settle();
        }

        public void apply(String step) {
            String arg = step.substring(step.indexOf(':') + 1);
            String[] parts = arg.split("=", 2);
            if (step.equals("back")) {
                Activity activity = current();
                boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                handled |= activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                if (!handled) {
                    activity.onBackPressed();
                }
            } else if (step.startsWith("wait:")) {
                long ms = Long.parseLong(step.substring(5));
                for (long t = 0; t < ms; t += 100) {
                    sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    settle();
                }
            } else if (step.startsWith("swipe:")) {
                View view = find(arg);
                if (view instanceof AbsListView) { // a list scrolls on by a screen
                    ((AbsListView) view).scrollListBy(view.getHeight());
                } else {
                    android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view;
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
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
            } else if (step.startsWith("tap:") || step.startsWith("hold:")) {
                boolean hold = step.startsWith("hold:");
                View view = find(arg);
                View row = view; // the touch goes to the innermost view that takes it, or picks the list row
                while (!(hold ? row.isLongClickable() : row.isClickable()) && row.getParent() instanceof View
                        && !(row.getParent() instanceof AdapterView)) {
                    row = (View) row.getParent();
                }
                if (!(hold ? row.isLongClickable() : row.isClickable()) && row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    if (!hold) {
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    } else if (list instanceof AbsListView) {
                        ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "performLongPress",
                                ReflectionHelpers.ClassParameter.from(View.class, row),
                                ReflectionHelpers.ClassParameter.from(int.class, position),
                                ReflectionHelpers.ClassParameter.from(long.class, list.getItemIdAtPosition(position)));
                    } else {
                        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                    }
                } else if (!(hold ? row.isLongClickable() : row.isClickable())) {
                    view.performClick(); // nothing takes it: as before, to the view itself
                } else if (hold) {
                    row.performLongClick();
                } else {
                    row.performClick();
                }
            } else if (step.startsWith("press:")) {
                View view = find(parts[0]);
                long down = SystemClock.uptimeMillis();
                float x = view.getWidth() / 2f;
                float y = view.getHeight() / 2f;
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                apply("wait:" + parts[1]);
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            } else if (step.startsWith("key:")) {
                View view = find(parts[0]);
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + parts[1]);
                view.requestFocus();
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            } else if (step.startsWith("select:")) {
                View view = find(parts[0]);
                if (view instanceof android.widget.SeekBar) { // a drag that ends there
                    ReflectionHelpers.callInstanceMethod(android.widget.AbsSeekBar.class, view, "onStartTrackingTouch");
                    ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, view, "setProgressInternal",
                            ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(parts[1])),
                            ReflectionHelpers.ClassParameter.from(boolean.class, true), ReflectionHelpers.ClassParameter.from(boolean.class, false));
                    ReflectionHelpers.callInstanceMethod(android.widget.AbsSeekBar.class, view, "onStopTrackingTouch");
                } else {
                    ((AdapterView<?>) view).setSelection(Integer.parseInt(parts[1]));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays it out
                }
            } else if (step.startsWith("menu:")) {
                int id = arg.matches("\\d+") ? Integer.parseInt(arg) : app().getResources().getIdentifier(arg, "id", app().getPackageName());
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                android.view.Menu context = ReflectionHelpers.getField(current().getWindow(), "mContextMenu");
                if (popup != null && shadowOf(popup).isShowing()) {
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
                    popup.dismiss();
                } else if (context != null && context.findItem(id) != null) {
                    context.performIdentifierAction(id, 0);
                } else {
                    shadowOf(current()).clickMenuItem(id);
                }
            } else if (step.startsWith("pick:")) {
                java.io.File file = new java.io.File(arg);
                Intent data = new Intent().setData(Uri.fromFile(file)).putStringArrayListExtra("select_result",
                        new ArrayList<>(java.util.Collections.singletonList(file.getAbsolutePath())));
                if (picker != null && pickerFor == current()) {
                    Uri out = picker.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    if (out != null && "file".equals(out.getScheme())) { // the camera or crop writes there
                        try {
                            new java.io.File(out.getPath()).getParentFile().mkdirs();
                            java.nio.file.Files.copy(file.toPath(), new java.io.File(out.getPath()).toPath(),
                                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        } catch (java.io.IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    IntentForResult asked = picker;
                    picker = null;
                    shadowOf(current()).receiveResult(asked.intent, Activity.RESULT_OK, data);
                } else if (requests.containsKey(current())) { // the screen is the app's own picker
                    current().setResult(Activity.RESULT_OK, data);
                    current().finish();
                } else {
                    throw new IllegalStateException("the screen asked for no file");
                }
            } else if (step.startsWith("install:")) {
                android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
                info.packageName = arg;
                info.applicationInfo = new android.content.pm.ApplicationInfo();
                info.applicationInfo.packageName = arg;
                shadowOf(app().getPackageManager()).installPackage(info);
            } else if (step.startsWith("marker:")) { // the user taps the Nth marker of the screen's map
                com.baidu.mapapi.map.MapView view = map(current().getWindow().getDecorView());
                List<com.baidu.mapapi.map.Marker> markers = new ArrayList<>();
                for (Object overlay : StandIns.overlays(view)) {
                    if (overlay instanceof com.baidu.mapapi.map.Marker) {
                        markers.add((com.baidu.mapapi.map.Marker) overlay);
                    }
                }
                ReflectionHelpers.<com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener>getField(view.getMap(), "markerListener")
                        .onMarkerClick(markers.get(Integer.parseInt(arg) - 1));
            } else if (step.equals("net")) {
                app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            } else if (step.equals("notify")) {
                android.app.Notification latest = null;
                for (android.app.Notification n : shadowOf((android.app.NotificationManager)
                        app().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                    latest = latest == null || n.when >= latest.when ? n : latest;
                }
                if (latest != null && latest.contentIntent != null) { // one without does nothing when tapped
                    send(latest.contentIntent);
                }
            } else if (step.equals("alarm")) {
                ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager)
                        app().getSystemService(android.content.Context.ALARM_SERVICE));
                ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
                if (next.operation != null) {
                    shown.add("[alarm] " + describe(shadowOf(next.operation).getSavedIntent()));
                }
                long due = next.triggerAtTime - (next.type == android.app.AlarmManager.RTC
                        || next.type == android.app.AlarmManager.RTC_WAKEUP ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
                if (due > 0) { // the clock reaches it, as on the phone
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due));
                }
                if (alarms.getScheduledAlarms().contains(next)) {
                    alarms.fireAlarm(next);
                }
            } else if (step.equals("restart")) {
                if (!stack.isEmpty()) {
                    stack.peek().pause().stop();
                }
                while (!stack.isEmpty()) {
                    stack.pop().destroy();
                }
                requests.clear();
                picker = null;
                launch(WelcomeActivity.class, null);
            } else if (step.startsWith("type:")) {
                ((TextView) find(parts[0])).setText(parts.length > 1 ? parts[1] : "");
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            settle();
        }

        private void send(PendingIntent intent) {
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Runs what is due on the main looper, and starts what the app asked to start. */
        @SuppressWarnings("unchecked")
        public void settle() {
            for (int round = 0; round < 50; round++) {
                org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
                while (!main.isIdle()) { // task by task: a toast shown again with a new text is seen each time
                    main.runOneTask();
                    noteToasts();
                }
                main.idle();
                noteToasts();
                boolean changed = false;
                Intent service;
                while ((service = shadowOf(app()).getNextStartedService()) != null) {
                    Class<?> cls = classOf(service);
                    if (cls == null) {
                        continue;
                    }
                    ServiceController<? extends Service> running = services.get(cls);
                    if (running == null) {
                        services.put(cls, running = Robolectric.buildService((Class<? extends Service>) cls, service).create());
                        running.startCommand(0, startId++);
                        if (cls == com.dortemex.guardiancloud.service.HealthDayService.class) { // the network is up
                            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                        }
                    } else {
                        running.withIntent(service).startCommand(0, startId++);
                    }
                    changed = true;
                }
                // Robolectric keeps the starts twice: with their request codes (newest first), and plainly
                List<IntentForResult> starts = new ArrayList<>();
                for (IntentForResult next; launched != null
                        && (next = shadowOf(launched).getNextStartedActivityForResult()) != null; ) {
                    starts.add(0, next);
                }
                while (shadowOf(app()).getNextStartedActivity() != null) {
                    continue;
                }
                IntentForResult started = null;
                for (IntentForResult next : starts) {
                    if (classOf(next.intent) != null) {
                        started = next;
                    } else {
                        shown.add("[intent] " + describe(next.intent));
                        if (next.requestCode >= 0) {
                            picker = next;
                            pickerFor = current();
                        }
                    }
                }
                if (started != null) {
                    launch((Class<? extends Activity>) classOf(started.intent), started.intent,
                            started.requestCode >= 0 ? current() : null);
                    changed = true;
                }
                while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                    Activity done = stack.pop().pause().stop().destroy().get();
                    Object[] request = requests.remove(done);
                    if (!stack.isEmpty()) {
                        stack.peek().restart().start();
                        if (request != null && request[0] == current()) {
                            shadowOf(current()).receiveResult((Intent) request[1], shadowOf(done).getResultCode(),
                                    shadowOf(done).getResultIntent());
                        }
                        stack.peek().resume();
                    }
                    changed = true;
                }
                if (!changed) {
                    return;
                }
            }
        }

        private void noteToasts() {
            List<Toast> all = shadowOf(app()).getShownToasts();
            while (toastTexts.size() < all.size()) {
                Toast toast = all.get(toastTexts.size());
                Object text = ReflectionHelpers.getField(shadowOf(toast), "text");
                List<String> texts = new ArrayList<>();
                if (text == null && toast.getView() != null) {
                    collect(toast.getView(), texts);
                }
                toastTexts.add(text != null ? text.toString() : String.join(" | ", texts));
            }
        }

        /** An intent as a chooser shows it: its action and the texts (and file) it carries. */
        private static String describe(Intent intent) {
            StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
            Bundle extras = intent.getExtras();
            for (String key : extras == null ? java.util.Collections.<String>emptySet() : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Intent || value instanceof CharSequence || value instanceof Uri) {
                    out.append(" | ").append(value instanceof Intent ? describe((Intent) value) : value);
                }
            }
            return out.toString();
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

        /** The shown view with that id name, or with ID#N the Nth of them. */
        public View find(String idName) {
            String[] parts = idName.split("#");
            int id = app().getResources().getIdentifier(parts[0], "id", app().getPackageName());
            int framework = app().getResources().getIdentifier(parts[0], "id", "android"); // the same name may be both
            Dialog dialog = ShadowDialog.getLatestDialog();
            List<View> views = new ArrayList<>();
            if (onScreen(dialog)) {
                shown(dialog.getWindow().getDecorView(), id, framework, views);
            }
            if (current() != null) {
                shown(current().getWindow().getDecorView(), id, framework, views);
            }
            int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            if (views.size() < n) {
                throw new IllegalArgumentException("no view with id " + idName + " on screen");
            }
            return views.get(n - 1);
        }

        /** The shown map view in that view, or null. */
        private static com.baidu.mapapi.map.MapView map(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (view instanceof com.baidu.mapapi.map.MapView) {
                return (com.baidu.mapapi.map.MapView) view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                com.baidu.mapapi.map.MapView map = map(((ViewGroup) view).getChildAt(i));
                if (map != null) {
                    return map;
                }
            }
            return null;
        }

        /** A showing dialog of the foreground activity (or of no activity). */
        private boolean onScreen(Dialog dialog) {
            android.content.Context context = dialog == null || !dialog.isShowing() ? null : dialog.getContext();
            while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            return dialog != null && dialog.isShowing() && (!(context instanceof Activity) || context == current());
        }

        /** The views with either id that are on screen. */
        private void shown(View view, int id, int framework, List<View> out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view.getId() != 0 && (view.getId() == id || view.getId() == framework)) {
                out.add(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    shown(group.getChildAt(i), id, framework, out);
                }
            }
        }

        /** Prints the foreground activity, a showing dialog or popup menu, the new toasts and their visible texts. */
        public void print(String step) {
            System.out.println("== after " + step + ": "
                    + (current() == null ? "(no activity)" : current().getClass().getName()));
            if (current() != null) {
                List<String> texts = new ArrayList<>();
                collect(current().getWindow().getDecorView(), texts);
                System.out.println("   " + String.join(" | ", texts));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (onScreen(dialog)) {
                List<String> texts = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), texts);
                System.out.println("   [dialog] " + String.join(" | ", texts));
            }
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            if (popup != null && shadowOf(popup).isShowing()) {
                List<String> items = new ArrayList<>();
                for (int i = 0; i < popup.getMenu().size(); i++) {
                    items.add(idName(popup.getMenu().getItem(i).getItemId()) + "=" + popup.getMenu().getItem(i).getTitle());
                }
                System.out.println("   [menu] " + String.join(" | ", items));
            }
            for (String line : shown) {
                System.out.println("   " + line);
            }
            shown.clear();
            noteToasts();
            for (; toasts < toastTexts.size(); toasts++) {
                System.out.println("   [toast] " + toastTexts.get(toasts));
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
            if (view instanceof WebView) {
                out.add("[web] " + shadowOf((WebView) view).getLastLoadedUrl());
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
