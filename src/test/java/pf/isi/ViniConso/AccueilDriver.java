/*
 * Base for the screen tests: runs Accueil under Robolectric on a tall screen against a local
 * ViniServer that each test starts on a free port. startServer and stopServer bracket each test
 * and publish the server address through the vini.server property, which ViniWebParser reads per
 * request; answerInText repoints it at a server that replies with HTML. start, close and recreate
 * drive the activity's lifecycle, and idle and waitUntil advance the main looper while background
 * fetches run, so waitForScreen and waitForDialog can poll for a result. The other helpers seed
 * and read the app's preferences, type, click and dump the visible text.
 */
package pf.isi.ViniConso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pf.isi.ViniConso.model.AccountInfos;
import viniserver.ViniServer;

/**
 * Runs the app as a person would, against the operator's server stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public abstract class AccueilDriver {
    /**
     * Replaced in each test, so its request counts start at zero.
     */
    protected ViniServer server;
    /**
     * Stays null unless answerInText runs; stopServer checks for that.
     */
    private HttpServer textServer;
    protected ActivityController<Accueil> controller;
    protected Accueil accueil;
    /**
     * Holds the dialog waitForDialog last returned, so the next call waits for a different one.
     */
    private Dialog lastDialog;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the property must be set before the app
        // makes its first request.
        server = new ViniServer(0);
        System.setProperty("vini.server", server.address());
    }

    @After
    public void stopServer() {
        server.stop();
        if (textServer != null) {
            textServer.stop(0);
        }
        // Cleared so the next test does not inherit this server's address.
        System.clearProperty("vini.server");
    }

    /** Points the app at a server on loopback that answers every form with a page that is not JSON. */
    protected void answerInText() throws IOException {
        // Port 0 picks a free port; a backlog of 0 means the system default.
        textServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The "/" context matches every path, so every form gets the same HTML page.
        textServer.createContext("/", exchange -> {
            byte[] page = "<html>Service indisponible</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        textServer.start();
        // Overrides the ViniServer address; since the property is read per request, the next call
        // goes here.
        System.setProperty("vini.server", "http://127.0.0.1:" + textServer.getAddress().getPort());
    }

    protected SharedPreferences settings() {
        // Must be the same file name the app uses, or the seeded accounts would not be seen.
        return RuntimeEnvironment.getApplication().getSharedPreferences("IsiViniQuotaSettings", Context.MODE_PRIVATE);
    }

    /** Saves an account the way Accueil does: its JSON under its number, the number in "loginList". */
    protected void saveAccount(String number, String password, String viniPass) {
        AccountInfos account = new AccountInfos();
        account.setViniNumber(number);
        account.setPassword(password);
        account.setViniPass(viniPass);
        // Copied because the set from getStringSet must not be modified; adding a number already
        // present leaves the set unchanged.
        Set<String> loginList = new HashSet<>(settings().getStringSet("loginList", new HashSet<String>()));
        loginList.add(number);
        // commit writes synchronously, so the values are there before start reads them.
        settings().edit().putString(number, new Gson().toJson(account)).putStringSet("loginList", loginList).commit();
    }

    protected AccountInfos savedAccount(String number) {
        // Gson returns null for a null string, so an unsaved number gives null.
        return new Gson().fromJson(settings().getString(number, null), AccountInfos.class);
    }

    /** Ends this run of the app, as leaving it would. */
    protected void close() {
        // Runs the lifecycle steps in the order Android calls them when the app is left.
        controller.pause().stop().destroy();
    }

    protected Accueil start() {
        // setup takes the activity through create, start, resume and visible before the test
        // touches it.
        controller = Robolectric.buildActivity(Accueil.class).setup();
        accueil = controller.get();
        idle();
        return accueil;
    }

    /** Rebuilds the activity from its saved state, as a rotation does. */
    protected void recreate() {
        controller.recreate();
        accueil = controller.get();
        idle();
    }

    /** Lets animations, posted retries and AsyncTask results run. */
    protected void idle() {
        // Advances the main looper's clock by 600 ms, running everything due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    protected void waitUntil(String what, BooleanSupplier condition) {
        // Ten seconds of wall-clock time, since the network work runs on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real sleep lets background threads progress; advancing the looper 50 ms
                // afterwards delivers what they posted.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One last idle lets animations started by the condition's change finish.
        idle();
    }

    protected Fragment screen() {
        return accueil.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected <T extends Fragment> T waitForScreen(Class<T> type) {
        // A screen counts only once it is of the type and its container has stopped fading.
        waitUntil(type.getSimpleName(), () -> type.isInstance(screen()) && !isBusy());
        return type.cast(screen());
    }

    private boolean isBusy() {
        View frame = accueil.findViewById(R.id.frame_container);
        // An alpha below 1 means the frame is fading in or out, which counts as busy.
        return frame.getAlpha() < 1f;
    }

    /** Waits for an alert not yet returned and returns it. */
    protected AlertDialog waitForDialog() {
        // The reference check skips the dialog already returned, so two identical errors in a row
        // are told apart.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != lastDialog && ShadowDialog.getLatestDialog().isShowing());
        lastDialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) lastDialog;
    }

    protected void assertDialog(String title, String message, AlertDialog dialog) {
        TextView titleView = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView messageView = dialog.findViewById(android.R.id.message);
        // A dialog without a title view is taken to have the empty title "".
        assertEquals(title, titleView == null ? "" : titleView.getText().toString());
        assertEquals(message, messageView.getText().toString());
    }

    /** Presses the dialog's only button. */
    protected void pressButton(AlertDialog dialog) {
        // The positive button is the one button meant here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((TextView) accueil.findViewById(id)).setText(text);
    }

    protected void click(int id) {
        View view = accueil.findViewById(id);
        // Fails with the resource name, e.g. "login_button is disabled", instead of clicking a
        // disabled view.
        if (!view.isEnabled()) {
            fail(accueil.getResources().getResourceEntryName(id) + " is disabled");
        }
        view.performClick();
        idle();
    }

    protected boolean enabled(int id) {
        return accueil.findViewById(id).isEnabled();
    }

    protected void logIn(String number, String password) {
        type(R.id.vini_number, number);
        type(R.id.password, password);
        click(R.id.login_button);
    }

    /** Every text shown under this view, one per line; an empty field shows its hint in brackets. */
    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // An invisible or gone view adds nothing, and neither do its children.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // The hint stands in for the text only when the field is empty and has a hint: an
                // empty field with hint "x" gives "[x]\n".
                boolean hint = textView.length() == 0 && textView.getHint() != null;
                texts.append(hint ? "[" + textView.getHint() + "]" : textView.getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts.toString();
    }
}
