/*
 * Robolectric tests that drive the account screens end to end: login, registration, password
 * reset, the account summary, card top-up, the utilities list and the guide page. Each test seeds
 * state through the AppTest helpers, mainly soap calls and the fake server. It then builds the
 * activity, types into its EditText fields and clicks buttons. Results that arrive later are
 * awaited with waitFor: a toast text, the activity finishing, or a stored preference. State is
 * then checked in three places: shared preferences (userID, isLogin), the local Database, and the
 * drawer of a MainActivity built before the action.
 */
package fensatec.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import fensatec.android.AppTest;
import fensatec.android.MainActivity;
import fensatec.android.database.Database;
import fensatec.android.shop.HuongDanActivity;
import fensatec.android.shop.NapTheCaoActivity;
import fensatec.android.shop.TienIchActivity;
import sapbao.android.golf.R;

public class AccountTest extends AppTest {

    /**
     * Casts the view found by id, so an id that is not an EditText fails with ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Polls until the newest toast text equals text exactly. An earlier toast with the same text
     * also satisfies it, which is why register resets ShadowToast before clicking.
     */
    private static void toast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginChecksInputThenSyncsLibraryAndRebuildsTheDrawer() throws Exception {
        String email = newAccount("secret1");
        // The account's user ID comes back as the string reply of KiemTraDangNhap; a non-numeric
        // reply fails the test with NumberFormatException.
        int userID = Integer.parseInt(soap("KiemTraDangNhap", "Email", email, "Password", "secret1"));
        // Publication 101 goes into the server-side library before login, so finding it in the
        // local Database later shows that login copied the library down.
        soap("AddToLibrary", "UserID", userID, "MaAnPham", 101);
        // Built before login so the test can check that its drawer header and list change once
        // login completes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, the empty-field toast is expected.
        a.findViewById(R.id.btnLogin).performClick();
        toast("Vui lòng nhập đầy đủ thông tin");
        type(a, R.id.login_email, email);
        // A wrong password gets the credential error toast and leaves the activity open for the
        // next attempt.
        type(a, R.id.login_password, "wrong1");
        a.findViewById(R.id.btnLogin).performClick();
        toast("Tên đăng nhập hoặc mật khẩu không đúng!");

        type(a, R.id.login_password, "secret1");
        a.findViewById(R.id.btnLogin).performClick();
        // The only sign of a successful login is the activity finishing; preferences and the
        // Database are read only after that.
        waitFor(a::isFinishing);
        assertEquals(userID, prefs().getInt("userID", 0));
        assertTrue(prefs().getBoolean("isLogin", false));
        Database db = Database.getInstance(a);
        assertEquals(1, db.getUser(userID).getIsLogin());
        assertEquals(101, db.getAll_AnPham_Sapbao_Save(userID).get(0).getMaAnPham());
        ViewGroup header = drawerPart(main, true);
        assertTrue(((TextView) find(header.getChildAt(0), TextView.class)).getText().toString().contains(email));
        // Nine drawer entries when logged in, against three after logout in
        // accountShowsEmailBalanceAndCountOpensTopUpAndLogsOut.
        assertEquals(9, ((ListView) drawerPart(main, false)).getAdapter().getCount());

        a.findViewById(R.id.btnRegister).performClick();
        // Only the started intent is checked; the registration activity itself is not run here.
        assertEquals(CreateAccountActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    /**
     * Builds a fresh activity on each call, so no field value carries over from the previous case.
     */
    private void register(String email, String password, String password2, String name, String message) throws Exception {
        CreateAccountActivity a = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(a, R.id.register_email, email);
        type(a, R.id.register_password, password);
        type(a, R.id.register_rePassword, password2);
        type(a, R.id.register_name, name);
        ShadowToast.reset();
        a.findViewById(R.id.register_submit).performClick();
        toast(message);
    }

    @Test
    public void registerChecksEachFieldThenRegistersAndLogsIn() throws Exception {
        // An address that already has an account, for the duplicate-email case.
        String taken = newAccount("secret1");
        // nanoTime makes the address unique, so the final registration cannot collide with
        // accounts from earlier runs.
        String email = "new_" + System.nanoTime() + "@example.com";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each call makes one more field the invalid one while the ones checked before it are
        // valid. The order is: empty email, malformed email, taken email, password equal to the
        // email, a three-letter password, a mismatched repeat, and a blank name. This also pins
        // the order in which the activity validates.
        register("", "secret1", "secret1", "An", "Vui lo\u0300ng nh\u00e2\u0323p \u0111i\u0323a chi\u0309 email!");
        register("not-an-email", "secret1", "secret1", "An", "Vui lo\u0300ng nh\u00e2\u0323p \u0111i\u0323a chi\u0309 email!");
        register(taken, "secret1", "secret1", "An", "Email \u0111a\u0303 \u0111\u01b0\u01a1\u0323c s\u01b0\u0309 du\u0323ng.\nXin th\u01b0\u0309 email kha\u0301c!");
        register(email, email, email, "An", "T\u00ean \u0111\u0103ng nh\u00e2\u0323p kh\u00f4ng \u0111\u01b0\u01a1\u0323c tru\u0300ng m\u00e2\u0323t kh\u00e2\u0309u.\n");
        register(email, "abc", "abc", "An", "M\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 5 - 20 ky\u0301 t\u01b0\u0323.\n");
        register(email, "secret1", "secret2", "An", "Nh\u00e2\u0323p l\u1ea1i m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng tru\u0300ng.\n");
        register(email, "secret1", "secret1", " ", "Vui l\u00f2ng nh\u1eadp h\u1ecd t\u00ean!");

        CreateAccountActivity a = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(a, R.id.register_email, email);
        type(a, R.id.register_password, "secret1");
        type(a, R.id.register_rePassword, "secret1");
        type(a, R.id.register_name, "An");
        a.findViewById(R.id.register_submit).performClick();
        // The activation notice, not one of the progress dialogs before it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Th\u00f4ng b\u00e1o".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // As on a device, the login after OK calls the web service off the main thread.
        final boolean[] onMainThread = {false};
        // Keeps the default selector so the wrapper can delegate to it and the finally block can
        // restore it.
        final ProxySelector proxies = ProxySelector.getDefault();
        // Connections that consult the default ProxySelector call select. Recording the looper
        // there shows whether any network request ran on the main thread.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The |= keeps the flag true once any single call lands on the main thread.
                onMainThread[0] |= Looper.getMainLooper().isCurrentThread();
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The finally block restores the default selector even if clickPositive throws, so later
        // tests do not run through the wrapper.
        try {
            clickPositive();
        } finally {
            ProxySelector.setDefault(proxies);
        }
        assertFalse(onMainThread[0]);
        // The login after OK finishes in the background, so the test waits until a positive userID
        // is stored.
        waitFor(() -> prefs().getInt("userID", 0) > 0);
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals(email, Database.getInstance(a).getUser(prefs().getInt("userID", 0)).getEmail());
        waitFor(() -> ((TextView) find(drawerPart(main, true).getChildAt(0), TextView.class)).getText().toString().contains(email));
    }

    @Test
    public void passwordResetChecksTheEmailAndTheNewPasswordLogsIn() throws Exception {
        String email = newAccount("secret1");
        RequestPasswordActivity a = Robolectric.buildActivity(RequestPasswordActivity.class).setup().get();
        // An empty form gets the empty-field toast.
        a.findViewById(R.id.btnRequest).performClick();
        toast("Vui lo\u0300ng nh\u00e2\u0323p \u0111\u00e2\u0300y \u0111u\u0309 th\u00f4ng tin");
        // A unique address that has no account gets the unknown-user toast.
        type(a, R.id.txtEmail, "nobody_" + System.nanoTime() + "@example.com");
        type(a, R.id.txtPassword, "newpass1");
        a.findViewById(R.id.btnRequest).performClick();
        toast("Tên đăng nhập không tồn tại\nVui lòng thử lại");

        // The password field still holds newpass1 from the failed attempt, so this request sends
        // it with a known email.
        type(a, R.id.txtEmail, email);
        a.findViewById(R.id.btnRequest).performClick();
        waitFor(a::isFinishing);
        // Logging in with the new password yields a positive ID, proving the reset took effect on
        // the server.
        assertTrue(login(email, "newpass1") > 0);
    }

    @Test
    public void accountShowsEmailBalanceAndCountOpensTopUpAndLogsOut() throws Exception {
        String email = newAccount("secret1");
        int userID = login(email, "secret1");
        // The fake server now accepts card S1/P1 worth 50000, and NapTheCao credits it to the
        // user.
        server.acceptCard("S1", "P1", 50000);
        soap("NapTheCao", "UserID", userID, "Serial", "S1", "Pin", "P1");
        soap("AddToLibrary", "UserID", userID, "MaAnPham", 201);
        // Logs in again after the server-side top-up and library change, before the account screen
        // reads its values.
        login(email, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TaiKhoanActivity a = Robolectric.buildActivity(TaiKhoanActivity.class).setup().get();
        assertEquals(email, ((TextView) a.findViewById(R.id.txtEmail)).getText().toString());
        // 50000 is shown with a dot as the thousands separator: 50.000.
        assertEquals("Bạn đang có 50.000 VNĐ", ((TextView) a.findViewById(R.id.txtMoney)).getText().toString());
        // The count of 1 comes from publication 201 added above.
        assertEquals("Bạn đang có 1 quyển tạp chí", ((TextView) a.findViewById(R.id.txtThongBao)).getText().toString());

        server.acceptCard("S2", "P2", 20000);
        soap("NapTheCao", "UserID", userID, "Serial", "S2", "Pin", "P2");
        // The second card (20000) is credited through soap alone. The refresh broadcast, delivered
        // when the main looper idles, makes the screen show 50000 + 20000 = 70.000.
        a.sendBroadcast(new Intent(TaiKhoanActivity.ACTION_REFRESH_TAI_KHOAN));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Bạn đang có 70.000 VNĐ", ((TextView) a.findViewById(R.id.txtMoney)).getText().toString());

        a.findViewById(R.id.btnNap).performClick();
        Intent nap = nextStarted(a);
        assertEquals(NapTheCaoActivity.class.getName(), nap.getComponent().getClassName());
        // The top-up screen is opened with ONLY_ADD_MONEY_TO_CARD set to true.
        assertTrue(nap.getBooleanExtra("ONLY_ADD_MONEY_TO_CARD", false));
        a.findViewById(R.id.btnDoiMatKhau).performClick();
        assertEquals(email, nextStarted(a).getStringExtra("email"));

        // Logout asks for confirmation; clickPositive accepts it.
        a.findViewById(R.id.btnDangXuat).performClick();
        clickPositive();
        assertTrue(a.isFinishing());
        // The default of -1 tells a missing key apart from the 0 that logout writes.
        assertEquals(0, prefs().getInt("userID", -1));
        assertEquals(0, Database.getInstance(a).getUser(userID).getIsLogin());
        // After logout the drawer header has a single child and the list drops to three entries.
        assertEquals(1, drawerPart(main, true).getChildCount());
        assertEquals(3, ((ListView) drawerPart(main, false)).getAdapter().getCount());
    }

    @Test
    public void topUpNeedsBothFieldsRefusesABadCardAndRefreshesTheAccount() throws Exception {
        login(newAccount("secret1"), "secret1");
        NapTheCaoActivity a = Robolectric.buildActivity(NapTheCaoActivity.class).setup().get();
        // Both card fields empty gets the empty-field toast.
        a.findViewById(R.id.btnNapThe).performClick();
        toast("Vui lòng nhập đầy đủ thông tin");
        type(a, R.id.txtSerial, "S9");
        type(a, R.id.txtPin, "P9");
        // S9/P9 is not yet known to the fake server, so the invalid-card toast is expected.
        a.findViewById(R.id.btnNapThe).performClick();
        toast("Thẻ không hợp lệ hoặc đã được sử dụng!");

        // The fields still hold S9/P9, so once the server accepts the card, the same click
        // succeeds and closes the screen.
        server.acceptCard("S9", "P9", 10000);
        a.findViewById(R.id.btnNapThe).performClick();
        waitFor(a::isFinishing);
        // The last broadcast sent is the refresh action, the same one TaiKhoanActivity reacts to
        // in the account test.
        assertEquals(TaiKhoanActivity.ACTION_REFRESH_TAI_KHOAN,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void utilitiesOpenFromTheDrawerTheirRowsOpenTheirScreensAndFinishBroadcastClosesIt() throws Exception {
        login(newAccount("secret1"), "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer entry 7 starts TienIchActivity; that intent is then used to build it.
        clickDrawer(main, 7);
        Intent start = nextStarted(main);
        assertEquals(TienIchActivity.class.getName(), start.getComponent().getClassName());
        TienIchActivity a = Robolectric.buildActivity(TienIchActivity.class, start).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lvOption);
        String[] opened = {RequestPasswordActivity.class.getName(), TaiKhoanActivity.class.getName(), HuongDanActivity.class.getName()};
        // Rows 0 to 2 start the password reset, account and guide screens, in that order.
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, i, i);
            assertEquals(opened[i], nextStarted(a).getComponent().getClassName());
        }
        // Row 3 opens a dialog rather than an activity; it is identified by containing the tv2
        // view.
        list.performItemClick(null, 3, 3);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv2));
        // Row 4 starts a chooser intent.
        list.performItemClick(null, 4, 4);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The finish.tienich broadcast closes the screen once the main looper idles.
        a.sendBroadcast(new Intent("finish.tienich"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void guideLoadsItsPage() throws Exception {
        HuongDanActivity a = Robolectric.buildActivity(HuongDanActivity.class).setup().get();
        // The guide is a local asset page loaded into the WebView.
        assertEquals("file:///android_asset/huongdan/index.html",
                shadowOf((android.webkit.WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl());
        // read returns the first byte or -1 at end of stream, so a value above 0 means the asset
        // exists and is not empty.
        assertTrue(a.getAssets().open("huongdan/index.html").read() > 0);
        assertFalse(a.isFinishing());
    }
}
