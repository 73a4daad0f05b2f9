/*
 * Runs the app under Robolectric as a single JUnit test and drives it with commands read from
 * standard input, printing what the app does to standard output. main runs the test, and run
 * starts the app through start, then passes each line to command and calls settle after it. The
 * static stack of activity controllers, the set of printed dialogs, and the toast and log marks
 * are shared by start, settle, open and closeFinished. settle prints only what lies past those
 * marks, while open and closeFinished keep the stack in launch order with the top activity last.
 * command passes im, ble and page lines to ImServer, BleDevicePlayer and WebPage.
 */
package com.cydalin.hugeroad.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydalin.hugeroad.activity.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The start: plays React Native's part. It starts the app under Robolectric (MainApplication, then
 * MainActivity from the launcher intent) and runs the commands read from standard input, one a line
 * (see README). Not a unit test: Surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /**
     * Controllers of the open activities, oldest first; current() is the last one.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Dialogs already printed as shown, so each showing prints once, and its closing prints once.
     */
    private static final Set<Dialog> dialogs = new HashSet<>();
    /**
     * Toast count and log size already printed. settle prints only past these marks, and start
     * resets them to the current totals so output from earlier runs is not repeated.
     */
    private static int toasts;
    private static int logs;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Running through JUnit lets RobolectricTestRunner set up the Android environment; the
        // exit code is 0 only if run() passed.
        boolean ok = new JUnitCore().run(Host.class).wasSuccessful();
        System.out.flush();
        System.exit(ok ? 0 : 1); // Robolectric leaves a non-daemon main thread behind
    }

    @Test
    public void run() throws Exception {
        // Every event the app sends toward JavaScript is printed as "event NAME DATA".
        ReactApplicationContext.jsEvents = (name, data) -> out("event " + name + " " + data);
        MainActivity main = start();
        // setAccessible lets the reflective call reach getMainComponentName whatever its access
        // modifier.
        Method name = MainActivity.class.getDeclaredMethod("getMainComponentName");
        name.setAccessible(true);
        out("started " + app().getClass().getName() + ", component " + name.invoke(main));
        // Finishes the startup work and prints what it showed before the first command is read.
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines and lines starting with # are neither echoed nor run.
            if (!line.isBlank() && !line.startsWith("#")) {
                out("> " + line.trim());
                // A failing command prints its cause (or itself if it has none), and reading goes
                // on; settle is skipped for that line.
                try {
                    command(line.trim());
                    settle();
                } catch (Throwable t) {
                    out("error: " + (t.getCause() != null ? t.getCause() : t));
                }
            }
        }
        out("end of input");
    }

    /** The device as a phone would have it, then MainActivity from the launcher. */
    public static MainActivity start() {
        for (ActivityController<? extends Activity> controller : stack) {
            // Errors are swallowed so that one controller in a bad state does not stop the others
            // from being torn down.
            try {
                controller.pause().stop().destroy(); // a test's earlier app leaves no listener behind
            } catch (Throwable ignored) {
            }
        }
        stack.clear();
        dialogs.clear();
        // Takes the current totals as the marks, so settle prints only toasts and logs from this
        // start on.
        toasts = ShadowToast.shownToastCount();
        logs = ShadowLog.getLogs().size();
        // With checkActivities on, startActivity throws when no installed activity resolves the
        // intent, as on a device.
        shadowOf(app()).checkActivities(true);
        // The system apps a phone would have, so the app's dial, notification settings, chooser,
        // browser and package-installer intents resolve.
        systemApp("com.android.dialer", Intent.ACTION_DIAL, "tel");
        systemApp("com.android.dialer", Intent.ACTION_VIEW, "tel");
        systemApp("com.android.settings", Settings.ACTION_APP_NOTIFICATION_SETTINGS, null);
        systemApp("android", Intent.ACTION_CHOOSER, null);
        systemApp("com.android.browser", Intent.ACTION_VIEW, "http");
        systemApp("com.android.browser", Intent.ACTION_VIEW, "https");
        systemApp("com.android.packageinstaller", Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        try { // Android creates the manifest's providers (Picasso's among them) as the app starts
            for (ProviderInfo provider : app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // Acquiring and closing a client for each authority is what makes each provider
                // get created.
                app().getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup takes MainActivity through create, start and resume until it is visible; it
        // becomes the first and only entry on the stack.
        stack.add(Robolectric.buildActivity(MainActivity.class, launcher).setup());
        return (MainActivity) current();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ReactNativeHost reactHost() {
        return ((ReactApplication) app()).getReactNativeHost();
    }

    public static NativeModule module(String name) {
        // Throws when no module has the name; run prints the error and goes on.
        return reactHost().getNativeModules().stream().filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
    }

    /** An installed app whose activity handles the action, for the scheme or MIME type if given. */
    public static void systemApp(String pkg, String action, String scheme) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // The class name is the package plus the action's last segment: com.android.dialer with
        // android.intent.action.DIAL gives com.android.dialer.DIAL.
        ComponentName component = new ComponentName(pkg, pkg + "." + action.substring(action.lastIndexOf('.') + 1));
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity intents are resolved with CATEGORY_DEFAULT, so a filter without
        // it would match nothing.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A value containing "/" is a MIME type: the package-archive type becomes a data type,
            // "tel" becomes a data scheme, and null adds no data rule.
            if (scheme != null && scheme.contains("/")) {
                filter.addDataType(scheme);
            } else if (scheme != null) {
                filter.addDataScheme(scheme);
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    /** The top activity that is still open. */
    public static Activity current() {
        // Returns null when the stack is empty.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public static void out(String line) {
        System.out.println(line);
    }

    public static void idle() {
        // Runs the main-looper tasks that are due now without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs what is due on the main thread (background work gets a moment to post its result),
     * brings up the activities the app started, closes finished ones and prints what the app showed.
     */
    public static void settle() {
        // Five rounds, each with a 40 ms real sleep, give background threads about 200 ms to post
        // their results to the main thread.
        for (int round = 0; round < 5; round++) {
            idle();
            // The looper idles after each opened intent, because a newly created activity can
            // start another.
            for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; idle()) {
                open(intent);
            }
            closeFinished();
            // Only the latest toast's text is printed, so several toasts in one round print as one
            // line with the last text.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                out("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // add returns false for a dialog already printed, so each showing prints once.
                if (dialog.isShowing() && dialogs.add(dialog)) {
                    out("dialog: " + texts(dialog.getWindow().getDecorView()));
                }
            }
            // Closed dialogs are printed and dropped, so a dialog shown again prints again.
            dialogs.removeIf(dialog -> {
                if (!dialog.isShowing()) {
                    out("dialog closed: " + texts(dialog.getWindow().getDecorView()));
                }
                return !dialog.isShowing();
            });
            // logs moves past every entry, printed or not. Only INFO and above are printed, and
            // WindowOnBackDispatcher entries are skipped.
            for (List<ShadowLog.LogItem> items = ShadowLog.getLogs(); logs < items.size(); logs++) {
                if (items.get(logs).type >= Log.INFO && !items.get(logs).tag.equals("WindowOnBackDispatcher")) {
                    out("log " + items.get(logs).tag + ": " + items.get(logs).msg);
                }
            }
            try {
                // A real sleep, not looper time, so threads outside the looper can run.
                Thread.sleep(40);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static void open(Intent intent) {
        ResolveInfo target = app().getPackageManager().resolveActivity(intent, 0);
        ActivityInfo info = target == null ? null : target.activityInfo;
        // An intent that resolves to no activity, or to another package's activity, is only
        // described and never launched.
        if (info == null || !app().getPackageName().equals(info.packageName)) {
            out("outside activity: " + describe(intent));
            return;
        }
        for (int i = 0; i < stack.size(); i++) {
            // A singleTask activity already on the stack is brought forward instead of created
            // again. With [Main, A, B] and singleTask Main, A and B finish, closeFinished removes
            // them, and Main gets onNewIntent.
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && stack.get(i).get().getClass().getName().equals(info.name)) {
                for (int k = i + 1; k < stack.size(); k++) {
                    stack.get(k).get().finish();
                }
                closeFinished();
                stack.get(i).newIntent(intent);
                out("activity forward: " + info.name);
                return;
            }
        }
        try {
            if (!stack.isEmpty()) {
                // The old top is only paused here; if the new activity finishes, closeFinished
                // resumes the old one.
                stack.get(stack.size() - 1).pause();
            }
            // The class comes from the manifest name in the resolved info; setup brings it to
            // resumed, and it becomes the new top.
            stack.add(Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup());
            out("activity: " + info.name + " " + describe(intent));
        } catch (ClassNotFoundException e) {
            out("error: " + e);
        }
    }

    private static void closeFinished() {
        Activity top = current();
        // Iterates over a copy because entries are removed during the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                stack.remove(controller);
                controller.pause().stop().destroy();
                out("activity closed: " + controller.get().getClass().getName());
            }
        }
        // Resumes the new top only when the top changed and something is left. For example, if B
        // finishes over [Main, B], Main is resumed; an unchanged top is not resumed again.
        if (current() != top && current() != null) {
            stack.get(stack.size() - 1).resume();
        }
    }

    public static String describe(Intent intent) {
        // Gives for example "action=android.intent.action.VIEW data=tel:123". Extras that are
        // themselves intents, as in a chooser, are described recursively in brackets.
        StringBuilder text = new StringBuilder("action=" + intent.getAction());
        if (intent.getComponent() != null) {
            text.append(" component=").append(intent.getComponent().flattenToShortString());
        }
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Set.<String>of() : extras.keySet()) {
            Object value = extras.get(key);
            text.append(" ").append(key).append("=").append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
        }
        return text.toString();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        walk(view, v -> {
            // Collects only non-empty texts, in depth-first order.
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
        });
        return texts;
    }

    private static void walk(View view, Consumer<View> visit) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() == View.VISIBLE) {
            visit.accept(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), visit);
            }
        }
    }

    private static String idName(View view) {
        try {
            // A view without an id gives ""; an id with no resource entry makes
            // getResourceEntryName throw, which also gives "".
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /** The window that takes a click: the newest dialog showing, else the top activity. */
    private static View window() {
        View top = current().getWindow().getDecorView();
        // The last showing dialog in ShadowDialog's list wins over the activity's window.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            top = dialog.isShowing() ? dialog.getWindow().getDecorView() : top;
        }
        return top;
    }

    public static void command(String line) throws Exception {
        // rest is the line after the command word; for "click Save all", rest is "Save all", so
        // texts with spaces can be matched.
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "call":
                // For "call Mod meth 1, "x"", both names are cut from rest, leaving the text 1,
                // "x" as the JSON arguments.
                call(module(words[1]), words[2], rest.substring(words[1].length()).trim().substring(words[2].length()));
                break;
            case "const":
                out("constants " + ((ReactContextBaseJavaModule) module(words[1])).getConstants());
                break;
            case "screen":
                out("screen: " + current().getClass().getName());
                walk(window(), v -> {
                    // Every TextView gets a quoted text even when it is empty, so all TextViews
                    // are listed; other views are listed only if they have an id name.
                    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
                    String checked = v instanceof CompoundButton ? ((CompoundButton) v).isChecked() ? " [x]" : " [ ]" : "";
                    if (!idName(v).isEmpty() || !text.isEmpty()) {
                        out("  " + v.getClass().getSimpleName() + " " + idName(v) + text + checked);
                    }
                });
                break;
            case "click":
                List<View> found = new ArrayList<>();
                walk(window(), v -> {
                    // Matches by id name or exact text, and clicks the first match in depth-first
                    // order.
                    if (rest.equals(idName(v)) || v instanceof TextView && rest.equals(((TextView) v).getText().toString())) {
                        found.add(v);
                    }
                });
                if (found.isEmpty()) {
                    out("no view " + rest);
                } else {
                    found.get(0).performClick();
                }
                break;
            case "back":
                // If the back press finishes the activity, settle afterwards closes it and resumes
                // the one below.
                current().onBackPressed();
                break;
            case "view":
                ViewManager<?> manager = reactHost().getViewManagers().stream()
                        .filter(m -> m.getName().equals(words[1])).findFirst().orElseThrow();
                // The JSON object follows the view manager's name, as in "view Name
                // {"text":"hi"}".
                JSONObject props = new JSONObject(rest.substring(words[1].length()));
                HashMap<String, Object> values = new HashMap<>();
                props.keys().forEachRemaining(key -> values.put(key, props.opt(key)));
                View view = manager.createView(new ThemedReactContext(current()), values);
                out("view " + view.getClass().getSimpleName() + " " + texts(view));
                break;
            case "notifications":
                // "on" enables notifications, and any other word disables them; "installs" below
                // works the same way with "allow".
                shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(words[1].equals("on"));
                break;
            case "installs":
                shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(words[1].equals("allow"));
                break;
            case "install":
                // install <package> [<scheme>: | <activity class>[@<action it is started with>]]...
                systemApp(words[1], Intent.ACTION_MAIN, null);
                for (int i = 2; i < words.length; i++) {
                    String[] parts = words[i].split("@");
                    if (!parts[0].endsWith(":")) {
                        ComponentName component = new ComponentName(words[1], parts[0]);
                        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
                        for (int k = 1; k < parts.length; k++) {
                            shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, new IntentFilter(parts[k]));
                        }
                    } else {
                        systemApp(words[1], Intent.ACTION_VIEW, parts[0].substring(0, parts[0].length() - 1));
                    }
                }
                break;
            case "wait":
                // Moves the main-looper clock forward, running tasks as they come due; "wait 1500"
                // advances 1.5 seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            case "im":
                ImServer.command(words);
                break;
            case "ble":
                BleDevicePlayer.command(words);
                break;
            case "page":
                WebPage.command(words);
                break;
            default:
                out("unknown command " + words[0]);
        }
    }

    /** Calls a @ReactMethod with JSON arguments; Callback and Promise parameters are the host's. */
    private static void call(NativeModule module, String method, String json) throws Exception {
        // Wrapping the text in brackets lets a comma-separated list of JSON values parse as one
        // array; empty text gives no arguments.
        JSONArray args = new JSONArray("[" + json + "]");
        // Takes the first public @ReactMethod with that name; other overloads are never tried.
        Method target = Arrays.stream(module.getClass().getMethods())
                .filter(m -> m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)).findFirst().orElseThrow();
        Class<?>[] types = target.getParameterTypes();
        Object[] values = new Object[types.length];
        // i walks the parameters, and next walks the JSON arguments, which only non-Callback,
        // non-Promise parameters use. For (String, int, Callback) with "a", 2, the values are "a",
        // 2 and a printing callback labelled meth#2.
        for (int i = 0, next = 0; i < types.length; i++) {
            String label = method + "#" + i;
            if (types[i] == Callback.class) {
                values[i] = (Callback) result -> out("callback " + label + " " + new JSONArray(Arrays.asList(result)));
            } else if (types[i] == Promise.class) {
                values[i] = (Promise) result -> out("promise " + label + " resolved " + JSONObject.wrap(result));
            } else if (types[i] == ReadableArray.class) {
                JSONArray array = args.getJSONArray(next++);
                List<Object> list = new ArrayList<>();
                for (int k = 0; k < array.length(); k++) {
                    list.add(array.get(k));
                }
                values[i] = new ReadableArray(list);
            } else {
                // int parameters go through getInt so JSON numbers convert; JSON null becomes Java
                // null, and any other value is passed as org.json parsed it.
                values[i] = types[i] == int.class ? args.getInt(next) : args.isNull(next) ? null : args.get(next);
                next++;
            }
        }
        target.invoke(module, values);
    }
}
