/*
 * Robolectric tests of the storefront grid in MainActivity and the PayPal web checkout.
 * newsstand() waits for the grid to hold four items. tap() clicks one item and waits for the next
 * started activity, which is how each test learns where a tap led. Position 0 is free and position
 * 1 costs 25.000 VNĐ. A free item joins the library directly, while a priced item goes through
 * LauchWebPayPalActivity and its finish.thanhtoan broadcast. The item is saved only when the fake
 * server has marked the order paid.
 */
package fensatec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fensatec.android.AppTest;
import fensatec.android.MainActivity;
import fensatec.android.database.Database;
import fensatec.android.login.LoginActivity;
import fensatec.android.objects.AnPhamSapBao;
import fensatec.android.shop.LauchWebPayPalActivity;
import fensatec.android.shop.TaiThongTinActivity;
import sapbao.android.golf.R;

public class NewsstandTest extends AppTest {

    private static GridView newsstand(MainActivity a) throws Exception {
        final GridView grid = (GridView) a.findViewById(R.id.grid);
        // The grid fills in the background, so it is read only once its adapter reports the four
        // items.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        return grid;
    }

    private static Intent tap(MainActivity a, int position) throws Exception {
        newsstand(a).performItemClick(null, position, 0);
        final android.app.Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        // The lambda both fetches and stores the intent; the one-element array lets it assign a
        // value the enclosing method can return.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void freePublicationJoinsTheLibraryAndLoggedOutTapAsksToLogIn() throws Exception {
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A logged-out tap leads to LoginActivity instead of a download.
        assertEquals(LoginActivity.class.getName(), tap(out, 0).getComponent().getClassName());

        int userID = login(newAccount("secret1"), "secret1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = tap(a, 0);
        assertEquals(TaiThongTinActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, ((AnPhamSapBao) intent.getSerializableExtra("ANPHAM")).getMaAnPham());
        // A free tap saves 101 locally and on the server; the server side is checked by finding
        // the MaAnPham field in the JSON reply of GetMyLibrary.
        assertTrue(Database.getInstance(a).isExistAnPhamSapbao_Save(101, userID));
        assertTrue(soap("GetMyLibrary", "UserID", userID).contains("\"MaAnPham\":101"));
        // Saved already: straight to TaiThongTin.
        assertEquals(TaiThongTinActivity.class.getName(), tap(a, 0).getComponent().getClassName());
    }

    @Test
    public void pricedPublicationIsBoughtWithPayPalAndOnlyAPaidOrderIsSaved() throws Exception {
        int userID = login(newAccount("secret1"), "secret1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent paypal = tap(a, 1);
        assertEquals(LauchWebPayPalActivity.class.getName(), paypal.getComponent().getClassName());
        String url = paypal.getStringExtra("url");
        // The checkout URL carries a token of EC-SAPBAO followed by the order number.
        assertTrue(url.startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout&token=EC-SAPBAO"));
        // Closing checkout without paying: after settle, 102 is neither saved locally nor accepted
        // by AddToLibrary, which replies "false".
        a.sendBroadcast(new Intent("finish.thanhtoan"));
        settle();
        Database db = Database.getInstance(a);
        assertFalse(db.isExistAnPhamSapbao_Save(102, userID));
        assertEquals("false", soap("AddToLibrary", "UserID", userID, "MaAnPham", 102));

        paypal = tap(a, 1);
        String token = paypal.getStringExtra("url");
        // The 9 skips the EC-SAPBAO prefix, so a URL ending in EC-SAPBAO7 marks order 7 as paid.
        server.setOrderPaid(Integer.parseInt(token.substring(token.indexOf("EC-SAPBAO") + 9)));
        a.sendBroadcast(new Intent("finish.thanhtoan"));
        final android.app.Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(TaiThongTinActivity.class.getName(), started[0].getComponent().getClassName());
        // The paid order leads to TaiThongTinActivity and a local row for 102 owned by this user.
        assertEquals(userID, db.getAnPham_Sapbao_Save(102, userID).getUserID());
    }

    @Test
    public void rowsShowNameIssueAndPrice() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.toolbar_view).performClick();
        settle();
        GridView grid = newsstand(a);
        android.view.View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("Tạp chí Golf", ((TextView) row.findViewById(R.id.txtTen)).getText().toString());
        assertEquals("Số 2 - 2026", ((TextView) row.findViewById(R.id.txtKy)).getText().toString());
        // Prices use dot thousands grouping plus VNĐ, while the free item shows its own label in
        // the price field.
        assertEquals("25.000 VNĐ", ((TextView) row.findViewById(R.id.txtGia)).getText().toString());
        assertEquals("Miễn phí", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtGia)).getText().toString());
    }

    @Test
    public void payPalPageLoadsClosesOnTheVerifyAddressAndOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauchWebPayPalActivity.class).putExtra("url", "https://www.paypal.com/x");
        LauchWebPayPalActivity a = Robolectric.buildActivity(LauchWebPayPalActivity.class, intent).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webView1);
        assertEquals("https://www.paypal.com/x", shadowOf(web).getLastLoadedUrl());
        // Ordinary PayPal pages load inside the WebView (false). A verifypaymentpp.aspx address is
        // intercepted instead, closes the screen and broadcasts finish.thanhtoan.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.paypal.com/next"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://publisher.example/verifypaymentpp.aspx"));
        assertTrue(a.isFinishing());
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("finish.thanhtoan", sent.get(sent.size() - 1).getAction());

        LauchWebPayPalActivity b = Robolectric.buildActivity(LauchWebPayPalActivity.class, intent).setup().get();
        // The back key is consumed and also closes the checkout screen.
        assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(b.isFinishing());
    }
}
