/*
 * A base class for Robolectric tests that plays the part of the Android system around the app.
 * step reads one line of the step language listed on the class and acts on the top activity, its
 * WebView clients, broadcasts or shadows. settle then starts and closes whatever that caused until
 * nothing changes. The activity stack is kept in three parallel lists that launch appends to and
 * close removes from at the same index, so results reach the caller that asked for them. Counters
 * remember how much of each recorded list print has shown, so every print lists only what is new.
 */
package com.raltalin.news.tab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part of the start of running the app under Robolectric on a tablet-sized screen.
 * It starts the app's own activities when the app asks for them, hands results back, and after
 * each step prints what the screen shows and saves it as a PNG under target/screens/.
 *
 * Steps (one a line, # starts a comment):
 *   launch                              the launcher intent to IntroPage
 *   leave                               the user leaves the app: its screens close
 *   start CLASS [data=URI] [action=A] [key=value ...]   start an activity of the app
 *   wait MS                             let MS milliseconds pass
 *   click positive|negative|neutral     a button of the showing dialog
 *   click ID                            the view with that id name
 *   type ID TEXT                        type into the view with that id name
 *   back                                the Back key
 *   link URL                            the top page taps a link: its WebView's client decides, or it loads
 *   page                                the top WebView's page finishes loading (started, 100 %, finished)
 *   scroll Y                            the main WebView scrolls to Y
 *   network off|wifi|mobile             the device's connection
 *   open URL | close                    the top page calls window.open(URL) / the child window calls window.close()
 *   video show|hide                     the page's video enters / leaves fullscreen
 *   download URL MIME                   the top page starts a download
 *   downloaded                          the download manager says a download completed
 *   js NAME                             the page calls window.android.NAME()
 *   choose                              the page's file input asks for a file (answer it with result)
 *   push JSON                           a push message arrives with this application_data
 *   push-notification TEXT              a push message arrives with a notification payload
 *   token TOKEN                         the push token source hands out a new token
 *   tap                                 the user taps the newest notification
 *   gcm JSON | gcm-registration ID      a GCM message with this application_data / a GCM registration arrives
 *   c2dm-registration ID                a C2DM registration arrives
 *   c2dm NEWSID MESSAGE                 a C2DM message arrives
 *   result FILE                         the camera or gallery the app opened answers with this file
 *   recreate                            the top activity is destroyed and made again with its saved state
 *   post CODE                           a message code is posted to the top activity
 *   onair CODE                          the top page runs its on-air check task with CODE (101 or 102)
 *   server DIR | server stop            (re)start the server replacement on a data folder, or stop it
 *   screen phone|tablet                 the screen size for the next launch
 *   grant | deny                        the user's answer to the last permission request
 *   rationale PERMISSION                the system asks to show the rationale for it
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class Host {
    /** The intents started for other apps, oldest first. */
    protected final List<Intent> external = new ArrayList<>();
    /**
     * Controllers of the app's open activities, bottom first; the last one is top(). Index i here
     * matches index i in callers and requestCodes.
     */
    protected final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The activity that started the one at the same index for a result, or null when a step
     * started it.
     */
    private final List<Activity> callers = new ArrayList<>();
    /**
     * The request code at the same index. -1 means no result is expected; close delivers results
     * only for codes of 0 or more.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * requests, notifications, events, hits and downloads count the entries of each recorded list
     * that print has already shown; print starts from them.
     */
    private int requests;
    private int notifications;
    private int events;
    private int hits;
    /**
     * The newest intent for another app and the activity that started it. The result step answers
     * this pair.
     */
    private Intent lastExternal;
    private Activity lastCaller;
    private int downloads;
    /**
     * The last toast printed, compared by identity so the same toast is never printed twice.
     */
    private android.widget.Toast toast;
    /**
     * The number of PNGs saved by this instance; it gives the file names 01.png, 02.png and so on.
     */
    private int screens;
    /** Prints each screen and saves its PNG; the start sets it, tests leave it off. */
    protected boolean verbose;

    /** The device has an id and a camera and is on Wi-Fi, as a real tablet is; the app's own statics start afresh. */
    @org.junit.Before
    public void device() {
        // The activity stack, the cached values and the recorded server, analytics and device
        // lists are static and outlive a test, so they are cleared first.
        com.raltalin.news.tab.core.util.ActivityStack.getInstance().release();
        java.util.Arrays.fill(app.crypto.MessagingUtils.cachedValues, null);
        LocalServer.requests.clear();
        LocalServer.devices.clear();
        FirebaseAnalytics.events.clear();
        com.google.analytics.tracking.android.GoogleAnalytics.hits.clear();
        // the platform creates the providers the manifest declares when the app starts
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                "com.raltalin.news.tab.firebaseinitprovider");
        // A fixed ANDROID_ID, so code that reads the device id gets the same value in every run.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5c0e3a9d2f41b7e8");
        // The camera feature is declared, so the app's camera checks pass.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Every test starts on Wi-Fi; a network step can change that.
        network("wifi");
    }

    /** The server replacement stops after each test. */
    @org.junit.After
    public void stopServer() {
        // LocalServer is static, so stopping it here keeps one test's server from running into the
        // next test.
        LocalServer.stop();
    }

    /**
     * Runs the lines in order; each goes through step, which settles after it.
     */
    protected void steps(String... lines) throws Exception {
        for (String line : lines) {
            step(line);
        }
    }

    /** Runs one step line. */
    protected void step(String line) throws Exception {
        // Splitting on single spaces means arguments cannot hold spaces, except where a case reads
        // the rest of line itself, as push, gcm, c2dm and type do.
        step(line.split(" "), line);
        // settle runs after every step, so started activities, started services and finished
        // screens are handled before the caller goes on.
        settle();
    }

    /**
     * w is the line split on spaces and line is the raw text, kept for steps whose last argument
     * may contain spaces. An unknown first word throws IllegalArgumentException.
     */
    protected void step(String[] w, String line) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        switch (w[0]) {
            case "leave":
            case "launch":
                // the user leaves the app, or it starts again: what was open is closed first
                while (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).get().finish();
                    close(stack.size() - 1);
                }
                if (w[0].equals("leave")) {
                    break;
                }
                // The launcher intent goes through launch like any other, with no caller and
                // request code -1.
                launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app, "com.raltalin.news.tab.ui.pages.IntroPage"), null, -1);
                break;
            case "start": {
                // A name containing a dot is used as the full class name; otherwise findClass
                // searches the app's packages. Every later word is a key=value pair: data, action
                // and category set those parts, and any other key becomes a string extra.
                Intent intent = new Intent().setClassName(app, w[1].contains(".") ? w[1] : findClass(w[1]));
                for (int i = 2; i < w.length; i++) {
                    // Each word must contain =; without it substring throws
                    // StringIndexOutOfBoundsException.
                    String key = w[i].substring(0, w[i].indexOf('='));
                    String value = w[i].substring(w[i].indexOf('=') + 1);
                    if (key.equals("data")) {
                        intent.setData(Uri.parse(value));
                    } else if (key.equals("action")) {
                        intent.setAction(value);
                    } else if (key.equals("category")) {
                        intent.addCategory(value);
                    } else {
                        intent.putExtra(key, value);
                    }
                }
                launch(intent, null, -1);
                break;
            }
            case "wait":
                // waitFor advances time in 50 ms slices, so wait 120 runs three slices.
                waitFor(Long.parseLong(w[1]));
                break;
            case "click":
                if (w[1].matches("positive|negative|neutral")) {
                    Dialog dialog = showingDialog();
                    // button1, button2 and button3 are the platform ids of an AlertDialog's
                    // positive, negative and neutral buttons.
                    int which = w[1].equals("positive") ? android.R.id.button1
                            : w[1].equals("negative") ? android.R.id.button2 : android.R.id.button3;
                    // The button is looked up in the dialog's own window. With no dialog showing,
                    // showingDialog returns null and this throws.
                    dialog.getWindow().getDecorView().findViewById(which).performClick();
                } else {
                    find(w[1]).performClick();
                }
                break;
            case "back":
                // A showing dialog gets Back first; only without one does the top activity get it.
                if (showingDialog() != null) {
                    showingDialog().onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "link": {
                WebView view = webView();
                // The client decides first: true means the page handled the link itself, and only
                // false loads the URL into the view.
                if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, w[1])) {
                    view.loadUrl(w[1]);
                }
                break;
            }
            case "page": {
                WebView view = webView();
                // Finishes the URL last loaded into the top WebView. It is added to the shadow's
                // history so back navigation sees it, then the callbacks run in the order a real
                // load gives them.
                String url = shadowOf(view).getLastLoadedUrl();
                shadowOf(view).pushEntryToHistory(url);
                shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
                shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
                shadowOf(view).getWebViewClient().onPageFinished(view, url);
                break;
            }
            case "scroll":
                // scrollTo makes the view call onScrollChanged with the new vertical offset.
                webView().scrollTo(0, Integer.parseInt(w[1]));
                break;
            case "open": {
                WebView view = webView();
                // WebViewTransport is an inner class of WebView, created through the parent view.
                // It travels in message.obj, which is how onCreateWindow expects a new window to
                // be handed back.
                WebView.WebViewTransport transport = view.new WebViewTransport();
                android.os.Message message = android.os.Message.obtain(new android.os.Handler(Looper.getMainLooper()));
                message.obj = transport;
                // The chrome client puts its new WebView into the transport, and that child's
                // client is then asked about the URL as a new window's first navigation.
                shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, message);
                WebView window = transport.getWebView();
                shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, w[1]);
                break;
            }
            case "close": {
                WebView view = webView();
                // webView() returns the newest child, so for an open child window the close goes
                // to that child's WebView.
                shadowOf(view).getWebChromeClient().onCloseWindow(view);
                break;
            }
            case "video": {
                WebView view = webView();
                if (w[1].equals("show")) {
                    android.widget.FrameLayout video = new android.widget.FrameLayout(top());
                    video.setBackgroundColor(0xff000000);
                    // A black FrameLayout is the custom view handed to the client; its hide
                    // callback only prints.
                    shadowOf(view).getWebChromeClient().onShowCustomView(video, () -> System.out.println("video hidden"));
                } else {
                    shadowOf(view).getWebChromeClient().onHideCustomView();
                }
                break;
            }
            case "download":
                ((android.webkit.DownloadListener) top()).onDownloadStart(w[1], "news-tablet", null, w[2], 1024);
                break;
            case "downloaded":
                // The broadcast carries no download id, so receivers see only the action.
                app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                break;
            case "choose": {
                WebView view = webView();
                // openFileChooser is looked up by reflection on the client's own class and called
                // with a callback that only prints the chosen Uri. A client without that public
                // method makes getMethod throw NoSuchMethodException.
                shadowOf(view).getWebChromeClient().getClass().getMethod("openFileChooser", android.webkit.ValueCallback.class)
                        .invoke(shadowOf(view).getWebChromeClient(), (android.webkit.ValueCallback<Uri>) uri -> System.out.println("file chosen: " + uri));
                break;
            }
            case "js": {
                Object bridge = shadowOf(webView()).getJavascriptInterface("android");
                // The object registered as the JavaScript interface named android is called by
                // reflection with no arguments, as window.android.NAME() would call it.
                bridge.getClass().getMethod(w[1]).invoke(bridge);
                break;
            }
            case "push":
            case "push-notification": {
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("from", "1234567890");
                // The payload is everything after the step word and its space, so JSON containing
                // spaces stays whole.
                String payload = line.substring(w[0].length() + 1);
                if (w[0].equals("push")) {
                    bundle.putString("application_data", payload);
                } else {
                    // gcm.n.e and gcm.n.body are the keys FCM uses for a notification payload's
                    // flag and body; push sets application_data instead.
                    bundle.putString("gcm.n.e", "1");
                    bundle.putString("gcm.n.body", payload);
                }
                FirebaseMessaging.send(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(bundle));
                break;
            }
            case "token":
                // The token is set before the message is sent, so code that reads
                // FirebaseInstanceId.token during the callback gets the new one.
                FirebaseInstanceId.token = w[1];
                FirebaseMessaging.send(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", w[1]));
                break;
            case "gcm":
                com.google.android.gcm.GCMRegistrar.send(app, new Intent(com.google.android.gcm.GCMRegistrar.RECEIVE)
                        .putExtra("application_data", line.substring(4)));
                break;
            case "gcm-registration":
                com.google.android.gcm.GCMRegistrar.send(app, new Intent(com.google.android.gcm.GCMRegistrar.REGISTRATION)
                        .putExtra("registration_id", w[1]));
                break;
            case "c2dm-registration":
                // Unlike the gcm steps, which go through GCMRegistrar.send, this is a plain
                // broadcast limited to the app's package.
                app.sendBroadcast(new Intent(com.google.android.gcm.GCMRegistrar.REGISTRATION).setPackage(app.getPackageName())
                        .putExtra("registration_id", w[1]));
                break;
            case "c2dm":
                app.sendBroadcast(new Intent(com.google.android.gcm.GCMRegistrar.RECEIVE).setPackage(app.getPackageName())
                        .putExtra("newsid", w[1]).putExtra("msg", line.substring(line.indexOf(w[1]) + w[1].length() + 1)));
                break;
            case "tap": {
                NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                List<Notification> all = shadowOf(nm).getAllNotifications();
                // The newest notification's content PendingIntent is opened as the system would:
                // its saved intent goes through launch with no caller.
                Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
                launch(intent, null, -1);
                break;
            }
            case "result": {
                // the device's media store lists the file, as a gallery or camera hands it over
                File file = new File(w[1]).getAbsoluteFile();
                // The file goes to the video collection when the last external intent asked for a
                // video type or was a video capture; otherwise it goes to images.
                boolean video = lastExternal.getType() != null && lastExternal.getType().startsWith("video")
                        || MediaStore.ACTION_VIDEO_CAPTURE.equals(lastExternal.getAction());
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
                Uri uri = app.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (java.io.OutputStream out = app.getContentResolver().openOutputStream(uri)) {
                    // The file's bytes are copied into the new media entry, so the app can read
                    // them back through the content Uri.
                    Files.copy(file.toPath(), out);
                }
                try (android.database.Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
                    c.moveToFirst();
                    // The DATA and SIZE columns are printed to show where the provider put the
                    // file and how large it is.
                    System.out.println("media store: " + uri + " " + c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                            + " " + c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                }
                // The result goes to the activity that started the external intent, with the media
                // Uri as its data. lastExternal must be set, or this throws.
                shadowOf(lastCaller).receiveResult(lastExternal, Activity.RESULT_OK, new Intent().setData(uri));
                break;
            }
            case "recreate": {
                ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
                // recreate destroys and rebuilds the top activity with its saved state inside the
                // same controller, so the stack entry stays valid.
                controller.recreate().visible();
                break;
            }
            case "post":
                // Each of the two base classes is given the code through its own method.
                if (top() instanceof app.selritra.BaseActivity) {
                    ((app.selritra.BaseActivity) top()).postMessage(Integer.parseInt(w[1]));
                } else {
                    ((com.raltalin.news.tab.ui.pages.Page) top()).sendMessage(Integer.parseInt(w[1]));
                }
                break;
            case "onair":
                ((app.browser.NewsWebActivity) top()).new OnAirCheckTask().execute(Integer.parseInt(w[1]));
                break;
            case "network":
                network(w[1]);
                break;
            case "type":
                ((TextView) find(w[1])).setText(line.substring(line.indexOf(w[1]) + w[1].length() + 1));
                break;
            case "server":
                if (w[1].equals("stop")) {
                    LocalServer.stop();
                } else {
                    // The folder path is relative to the working directory, as in server
                    // examples/data.
                    LocalServer.start(new File(w[1]));
                }
                break;
            case "screen":
                // The qualifiers change the configuration of activities launched afterwards;
                // tablet restores the class's default.
                RuntimeEnvironment.setQualifiers(w[1].equals("phone") ? "w400dp-h700dp-port-mdpi" : "w1280dp-h800dp-land-mdpi");
                break;
            case "grant":
            case "deny":
                answerPermissions(w[0].equals("grant"));
                break;
            case "rationale":
                // Only the flag is set; the app sees it the next time it asks
                // shouldShowRequestPermissionRationale.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(w[1], true);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    private static String findClass(String simpleName) throws Exception {
        // The packages are tried in this order, and the empty entry tries the root package. A
        // simple name that exists in ui.pages wins over the same name in a later package.
        for (String pkg : new String[]{"ui.pages", "ui.webkit", "permission", "core.push", ""}) {
            String name = "com.raltalin.news.tab." + (pkg.isEmpty() ? "" : pkg + ".") + simpleName;
            try {
                // Class.forName also initialises the class it finds, so its static initialisers
                // run here.
                Class.forName(name);
                return name;
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        // Thrown only when no package has the name.
        throw new ClassNotFoundException(simpleName);
    }

    /** The WebView on top: the newest child window's, else the page's. */
    protected WebView webView() throws Exception {
        Activity top = top();
        if (top instanceof app.browser.NewsWebActivity) {
            List<?> children = ((app.browser.NewsWebActivity) top).browserViews;
            if (children != null && !children.isEmpty()) {
                Object child = children.get(children.size() - 1);
                // The newest child's public webView field is read by reflection.
                return (WebView) child.getClass().getField("webView").get(child);
            }
            return ((app.browser.NewsWebActivity) top).webView;
        }
        // the older screen: the newest WebView shown
        List<WebView> views = new ArrayList<>();
        // For other activities, every visible WebView in the view tree is collected in tree order
        // and the last one is taken; with none, get throws.
        collect(top.getWindow().getDecorView(), views);
        return views.get(views.size() - 1);
    }

    /**
     * Walks depth-first with children in index order. A visible WebView is added and not entered.
     * Anything else that is a ViewGroup is walked even when hidden, so a visible WebView inside a
     * hidden parent is still found.
     */
    private static void collect(View view, List<WebView> views) {
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) {
            views.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /**
     * off clears the active network and disables Wi-Fi. Any other word sets a connected network,
     * of type Wi-Fi only for wifi and mobile otherwise, and Wi-Fi is enabled only for wifi.
     */
    private static void network(String kind) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        if (kind.equals("off")) {
            shadowOf(cm).setActiveNetworkInfo(null);
            wifi.setWifiEnabled(false);
        } else {
            boolean onWifi = kind.equals("wifi");
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    onWifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            wifi.setWifiEnabled(onWifi);
        }
    }

    protected Activity top() {
        // null when no activity is open; callers that use the result directly then throw.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private View find(String idName) {
        Context app = RuntimeEnvironment.getApplication();
        // The id name is looked up among the app's own resources.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, then the top activity; a view found in neither
        // throws.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    /** Lets time pass in small slices, so background tasks finish and their results arrive. */
    protected void waitFor(long ms) throws Exception {
        // Each slice sleeps 20 ms of real time so background threads can run, then advances the
        // main looper's clock by 50 ms and settles. wait 1000 gives 20 slices.
        for (long done = 0; done < ms; done += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            settle();
        }
    }

    /** Starts what the app asked for, closes what finished, until nothing changes. */
    protected void settle() throws Exception {
        // one frame, so new views are laid out
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
        // the system's task list shows the app's task while one of its screens is open
        List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        // The task list has one task running from the bottom activity to the top one, or none when
        // the stack is empty, for code that asks ActivityManager about running tasks.
        if (!stack.isEmpty()) {
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = top().getComponentName();
            tasks.add(task);
        }
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        // Each pass handles at most one started activity, one started service and one finished
        // activity, then idles the looper. Passes repeat until one changes nothing, since each
        // action can start or finish more.
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = top();
            if (top != null) {
                ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
                if (next != null) {
                    changed = true;
                    Intent intent = next.intent;
                    String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
                    // Intents for the app's own classes become activities on the stack, with this
                    // caller and request code. Others are recorded as external, except permission
                    // requests, which the grant and deny steps answer.
                    if (cls != null && cls.startsWith("com.raltalin.news.tab")) {
                        launch(intent, top, next.requestCode);
                    } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                        external.add(intent);
                        lastExternal = intent;
                        lastCaller = top;
                        System.out.println("intent started: " + describe(intent));
                    }
                }
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                changed = true;
                // The service is built, created and given one start command, with flags 0 and
                // start id 1.
                android.app.Service started = Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), service).create().startCommand(0, 1).get();
                if (started instanceof android.app.IntentService) {
                    // its worker thread handles the intent before the host goes on
                    Looper worker = org.robolectric.util.ReflectionHelpers.getField(started, "mServiceLooper");
                    shadowOf(worker).idle();
                }
            }
            // Scanning from the top, the first finishing or destroyed activity is closed and the
            // scan stops, because close shifts the indexes; the next pass finds any other.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    changed = true;
                    close(i);
                    break;
                }
            }
            // idle runs whatever this pass posted to the main looper before the next pass checks
            // again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    protected void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        // The intent's component must be set, since its class name picks the activity class.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int flags = intent.getFlags();
        // A singleTop launch mode in the manifest counts as FLAG_ACTIVITY_SINGLE_TOP.
        if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
            flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
        }
        for (int i = 0; i < stack.size(); i++) {
            // An existing instance of the same class is reused when CLEAR_TOP is set, wherever it
            // is in the stack, or when SINGLE_TOP is set and it is on top.
            if (stack.get(i).get().getClass() == cls
                    && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && i == stack.size() - 1)) {
                // The activities above the reused one are finished and closed, and it then gets
                // the intent through onNewIntent and is resumed.
                while (stack.size() > i + 1) {
                    stack.get(stack.size() - 1).get().finish();
                    close(stack.size() - 1);
                }
                stack.get(i).newIntent(intent);
                stack.get(i).resume();
                System.out.println("new intent to " + cls.getSimpleName() + ": " + describe(intent));
                return;
            }
        }
        if (!stack.isEmpty()) {
            // The current top is paused and stopped before the new one is built, as happens when a
            // new screen covers it.
            stack.get(stack.size() - 1).pause().stop();
        }
        if (verbose) {
            System.out.println("activity started: " + describe(intent));
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        // callers and requestCodes are appended together with the controller, so all three lists
        // keep the same indexes.
        callers.add(caller);
        requestCodes.add(requestCode);
        // setup takes the new activity through create, start, postCreate, resume and visible.
        controller.setup();
        if (verbose) {
            print();
        }
    }

    /**
     * Removes index i from all three lists and destroys the activity unless it is already
     * destroyed. It then hands the result to a caller that asked for one, and brings back the
     * activity that is newly on top.
     */
    private void close(int i) {
        ActivityController<? extends Activity> controller = stack.remove(i);
        Activity caller = callers.remove(i);
        int requestCode = requestCodes.remove(i);
        Activity closed = controller.get();
        if (!closed.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Launches made with request code -1 get nothing back, and a destroyed caller is skipped.
        if (caller != null && requestCode >= 0 && !caller.isDestroyed()) {
            shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        }
        // After the removal, i equal to the stack size means the closed activity was on top. The
        // one below, now at i - 1, is restarted, started and resumed; closing a lower activity
        // leaves the top alone.
        if (i == stack.size() && !stack.isEmpty()) {
            stack.get(i - 1).restart().start().resume();
        }
    }

    /** The user's answer to the top activity's last permission request. */
    private void answerPermissions(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        // The top activity's last permission request must exist, or the next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // A granted permission keeps result 0, which is PERMISSION_GRANTED. The shadow
            // application's permissions change too, so later checkSelfPermission calls agree with
            // the answer.
            if (grant) {
                shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            } else {
                shadowOf(app).denyPermissions(request.requestedPermissions[i]);
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        System.out.println("permission request " + request.requestCode + " " + String.join(",", request.requestedPermissions)
                + (grant ? " granted" : " denied"));
        // The callback goes straight to the top activity rather than through settle; step settles
        // afterwards.
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Builds one log line: the action (null when none), data, type, short component name, package
     * and each extra as key=value.
     */
    protected static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            sb.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            sb.append(" type=").append(intent.getType());
        }
        if (intent.getComponent() != null) {
            sb.append(' ').append(intent.getComponent().getShortClassName());
        }
        if (intent.getPackage() != null) {
            sb.append(" package=").append(intent.getPackage());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                sb.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return sb.toString();
    }

    protected static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so an older dialog still showing underneath is not
        // found.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the showing dialog, or "" when none shows. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            // Ids are included, so the string holds both the id names and the texts of the
            // dialog's views.
            texts(dialog.getWindow().getDecorView(), texts, true);
        }
        return texts.toString();
    }

    /**
     * Prints the top activity, any dialog and the visible views, and saves a PNG of the screen. It
     * then prints only the notifications, downloads, toasts, server requests and analytics hits
     * added since the last print.
     */
    protected void print() throws Exception {
        Activity top = top();
        System.out.println("top activity: " + (top == null ? "none" : top.getClass().getSimpleName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:" + dialogText());
        }
        if (top != null) {
            StringBuilder views = new StringBuilder();
            texts(top.getWindow().getDecorView(), views, true);
            System.out.println("views:" + views);
            save(top.getWindow().getDecorView(), dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null);
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        for (int i = notifications; i < all.size(); i++) {
            Notification n = all.get(i);
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Storing the size makes the next print start after these notifications.
        notifications = all.size();
        android.app.DownloadManager dm = (android.app.DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The loop advances downloads itself, so each queued request is printed once.
        for (; downloads < shadowOf(dm).getRequestCount(); downloads++) {
            System.out.println("download enqueued: " + shadowOf(shadowOf(dm).getRequest(downloads)).getUri());
        }
        // The latest toast is compared by identity with the last one printed.
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != null && org.robolectric.shadows.ShadowToast.getLatestToast() != toast) {
            toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        // The server and analytics lists are read while holding their lock, since other threads
        // may add to them during a step.
        synchronized (LocalServer.requests) {
            for (; requests < LocalServer.requests.size(); requests++) {
                System.out.println("server request: " + LocalServer.requests.get(requests));
            }
        }
        synchronized (com.google.analytics.tracking.android.GoogleAnalytics.hits) {
            for (; hits < com.google.analytics.tracking.android.GoogleAnalytics.hits.size(); hits++) {
                System.out.println("analytics (v2): " + com.google.analytics.tracking.android.GoogleAnalytics.hits.get(hits));
            }
        }
        synchronized (FirebaseAnalytics.events) {
            for (; events < FirebaseAnalytics.events.size(); events++) {
                System.out.println("analytics: " + FirebaseAnalytics.events.get(events));
            }
        }
    }

    /** The visible views with an id name or a text, and each WebView's last URL. */
    private static void texts(View view, StringBuilder sb, boolean withIds) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = null;
        // Only the app's own ids, whose top byte is 0x7f, are named; getId() > 0 also excludes
        // NO_ID.
        if (withIds && view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            name = view.getResources().getResourceEntryName(view.getId());
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (view instanceof WebView) {
            // A WebView is listed with its current URL instead of a text.
            text = "url=" + ((WebView) view).getUrl();
        }
        // A view is listed when it has a name or a non-empty text; a WebView always qualifies,
        // since url=... is never empty.
        if (name != null || (text != null && !text.isEmpty())) {
            sb.append("\n  ").append(name == null ? view.getClass().getSimpleName() : name);
            if (text != null) {
                sb.append(" \"").append(text).append('"');
            }
            android.graphics.drawable.Drawable image = view instanceof android.widget.ImageView ? ((android.widget.ImageView) view).getDrawable() : null;
            // A BitmapDrawable without a bitmap is not counted as an image.
            if (image != null && !(image instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) image).getBitmap() == null)) {
                sb.append(" [image]");
            }
            if (view.isSelected()) {
                sb.append(" [selected]");
            }
        }
        // Children are walked whether or not this view was listed.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb, withIds);
            }
        }
    }

    private void save(View root, View dialog) throws Exception {
        // Does nothing for a view that has not been laid out yet.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.getWidth() > 0) {
            // A black wash with alpha 96 of 255 dims the activity before the dialog is drawn over
            // it.
            canvas.drawARGB(96, 0, 0, 0);
            // This centres the dialog: a 1280x800 root and a 600x400 dialog give an offset of
            // (340, 200).
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // %02d numbers the screens 01, 02 and onward in order; past 99 the names get three digits.
        File out = new File(dir, String.format("%02d.png", ++screens));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out);
    }
}
