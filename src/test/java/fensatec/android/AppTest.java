/*
 * Gives the Robolectric tests one shared local server and the helpers they drive the app with. The
 * static block starts the server from the stub catalogue and points the HTTP proxy properties at
 * it, so the app's requests to Cache.URL reach that server. soap and newAccount talk to the server
 * directly, while login goes through the real LoginActivity and reads the resulting userID from
 * the preferences. waitFor and settle pump the main looper between short sleeps so results posted
 * by background work get delivered. The drawer helpers locate views by walking the view tree with
 * find.
 */
package fensatec.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import fensatec.android.cache.Cache;
import fensatec.android.login.LoginActivity;
import fensatec.android.webservice.WebServices;
import webservice.PublisherService;

/**
 * What the app's tests share: the web service replacement of stubs/ (one per run, reached through
 * the JVM's proxy setting), waiting for background tasks, and an account to log in with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so that all test classes loaded with AppTest share the one started server.
     */
    protected static PublisherService server;
    /**
     * Together with a timestamp, this counter keeps each generated email address unique.
     */
    private static final AtomicInteger accounts = new AtomicInteger();

    static {
        try {
            // Port 0 lets the server take any free port, which is why the proxy port below is read
            // back from it.
            server = PublisherService.start(0, "stubs/webservice/catalogue.tsv");
        } catch (Exception e) {
            // Rethrowing as ExceptionInInitializerError makes loading AppTest fail, so the
            // subclasses' tests error instead of running without a server.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        // An empty list drops the default exclusions, so requests to local hosts go through the
        // proxy as well.
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before each check, so work posted back to the main thread runs before the
            // condition is evaluated.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails with "timed out" once 20 seconds pass without the condition holding; the 20 ms
            // sleep lets background threads make progress between tries.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Taps the positive button of the last alert dialog. */
    protected static void clickPositive() {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pumps the main looper for about 600 ms, roughly 30 rounds of 20 ms, with no condition; this
     * suits steps whose end the tests can't observe.
     */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Calls the web service replacement as the app does; the result as text. */
    protected static String soap(String method, Object... params) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        for (int i = 0; i < params.length; i += 2) {
            request.addProperty((String) params[i], params[i + 1]);
        }
        request.addProperty("SystemID", WebServices.systemID).addProperty("SPassword", WebServices.sPassword);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        new HttpTransportSE(Cache.URL, 30000).call("http://tempuri.org/" + method, envelope);
        // String.valueOf turns a null response into the text "null".
        return String.valueOf(envelope.getResponse());
    }

    /** A new account on the server, registered as CreateAccountActivity does. */
    protected static String newAccount(String password) throws Exception {
        // For example, the third call in a run gives user3_ followed by the current nanoTime, so
        // repeated runs against the same server don't collide.
        String email = "user" + accounts.incrementAndGet() + "_" + System.nanoTime() + "@example.com";
        soap("DangKy_A", "Email", email, "Password", password, "FullName", "Test", "Phone", "0900", "RegisterOS", 3, "RegisterIP", "");
        return email;
    }

    /** Logs in through LoginActivity as a user does; returns the userID. */
    protected static int login(String email, String password) throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity a = c.get();
        ((android.widget.EditText) a.findViewById(sapbao.android.golf.R.id.login_email)).setText(email);
        ((android.widget.EditText) a.findViewById(sapbao.android.golf.R.id.login_password)).setText(password);
        a.findViewById(sapbao.android.golf.R.id.btnLogin).performClick();
        // A login that never finishes the activity ends in waitFor's timeout.
        waitFor(() -> a.isFinishing());
        c.destroy();
        // 0 when the preference was never written.
        return prefs().getInt("userID", 0);
    }

    protected static android.content.SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyFileRef", 0);
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The drawer's list, or with header true the account header's rows. */
    protected static ViewGroup drawerPart(Activity a, boolean header) {
        // Takes the DrawerLayout's second child as the drawer panel; the first child is the main
        // content.
        ViewGroup panel = (ViewGroup) find(a.getWindow().getDecorView(), android.support.v4.widget.DrawerLayout.class).getChildAt(1);
        // Within the panel, the header is the first child and the list is the first ListView found
        // under it.
        return header ? (ViewGroup) panel.getChildAt(0) : find(panel, android.widget.ListView.class);
    }

    /** Taps the drawer item with the identifier. */
    protected static void clickDrawer(Activity a, long identifier) {
        android.widget.ListView list = (android.widget.ListView) drawerPart(a, false);
        // Matches on the adapter's item id, not the position; getView supplies the row view that
        // performItemClick hands to the listener.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == identifier) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, identifier);
                return;
            }
        }
        throw new AssertionError("no drawer item " + identifier);
    }

    /** The first view under root that is of the type (depth first). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        // Checks root itself first and then each child in order, so the first match in pre-order
        // wins; returns null when nothing matches.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
