/*
 * Starts the stub backend once per test class and gives tests helpers that drive screens the way a
 * user and Android would. startServer writes the balances file, runs stubs/StubServer.java in a
 * separate JVM with its output in target/stub.log, and waits until the server accepts connections;
 * stopServer ends it. The log also serves as the SMS inbox that lastSmsCode reads. start records
 * each activity's ActivityController in a static map, and back and resume look screens up there,
 * so every screen must be opened through launch, start or follow. await pumps the main looper
 * while HTTP replies arrive on other threads.
 */
package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sk.weichat.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server from stubs/ on the port that settings.xml names, with the settings' token
 * holding 12.5 under the pay password 123456, and moving from screen to screen as Android does it.
 */
public abstract class Screens {
    /**
     * HTTP API port; the stub puts its chat socket on PORT + 1, which is 18081.
     */
    static final int PORT = 18080;
    /**
     * The server rereads this file on every request, so a test can overwrite it to change a
     * balance and then restore this text for the tests that follow.
     */
    static final String BALANCES = "demo-user-token=12.5\ndemo-user-token.payPassword=123456\n";
    static File balances = new File("target/balances.properties");
    private static final File serverLog = new File("target/stub.log");
    private static Process server;
    /**
     * Keyed by activity instance. back and resume throw NullPointerException for an activity that
     * was not opened through start.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Written before the process starts, so the server's first request already finds the file.
        Files.writeString(balances.toPath(), BALANCES);
        // Uses this JVM's own java launcher to run the single source file directly. Stderr is
        // merged into stdout, so both go to stub.log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubServer.java",
                String.valueOf(PORT), balances.getPath()).redirectErrorStream(true).redirectOutput(serverLog).start();
        // Polls the chat port because the stub opens it only after its HTTP server has started, so
        // a successful connect means the API is up too. Tries 0 to 299 each sleep 100 ms, about 30
        // s in total, and try 300 rethrows the last connection failure.
        for (int tries = 0; ; tries++) {
            // The probe connection closes at once, and the stub's reading thread then sees end of
            // stream and exits.
            try (Socket chat = new Socket("localhost", PORT + 1)) {
                return;
            } catch (IOException notYet) {
                if (tries == 300) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        server.destroy();
        // Waiting for exit frees both ports before the next test class's startServer binds them
        // again.
        server.waitFor();
    }

    /** The code in the last SMS the server sent. */
    static String lastSmsCode() throws IOException {
        // The stub prints a line such as "SMS to +86 13800000000: 123456", so the code is the text
        // after the last space. This holds only while that SMS line is the last line in the log.
        // An empty log makes lines.get(-1) throw.
        List<String> lines = Files.readAllLines(serverLog.toPath());
        String last = lines.get(lines.size() - 1);
        return last.substring(last.lastIndexOf(' ') + 1);
    }

    static String get(String path) throws IOException {
        // A plain GET whose body is decoded as UTF-8. If the server answers 404, the connection
        // throws FileNotFoundException instead of returning a body.
        try (InputStream in = new URL("http://localhost:" + PORT + "/" + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Adds a card on the server for the token, as another of the user's devices would. */
    static void addCard(String token, String number) throws IOException {
        get("sms/send?areaCode=86&telephone=13800000000");
        get("card/add?access_token=" + token + "&bankNum=" + number + "&bankName=" + URLEncoder.encode("中国银行", "UTF-8")
                + "&userName=Li&userPhone=13800000000&areCode=86&smsCode=" + lastSmsCode());
    }

    /** Runs the main thread until the condition holds: the server's replies come from other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of running queued main-thread work and then sleeping 20 ms, so about 10
        // s of waiting before failing. The condition is checked after idle so that callbacks
        // already posted are seen.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Opens the launcher activity that the manifest names, as Android starts the app. */
    static MainActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, and start loads the activity class that the
        // intent names.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // Unchecked: if the caller's T differs from the class that the intent names, the
        // assignment at the call site throws ClassCastException. A null intent, for example when
        // nothing was started, throws NullPointerException here.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible in order.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Taps the view and opens the screen that it starts. */
    static <T extends Activity> T follow(Activity from, int viewId) throws ClassNotFoundException {
        from.findViewById(viewId).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so repeated follow
        // calls on one screen each take the next activity it started.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void back(Activity to, Activity from) {
        // Passes the intent that `from` was started with, so Robolectric can find the request code
        // that `to` used when it started that intent for a result.
        shadowOf(to).receiveResult(controllers.get(from).getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static void resume(Activity activity) {
        // Pausing and then resuming runs onResume again, as happens when a screen returns to the
        // front.
        controllers.get(activity).pause().resume();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Compares with the most recent toast, so the click must show its toast synchronously, without
     * any await.
     */
    static void tapToasts(Activity activity, int id, String toast) {
        activity.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
