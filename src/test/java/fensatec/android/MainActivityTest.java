/*
 * Exercises MainActivity end to end against the local server. It covers the start screen, the
 * update and offline notices, the toolbar's view switch, the drawer items, logging out from the
 * drawer header, the back-key confirmation and the banner ads. Each test builds a new activity and
 * inspects the fragment in R.id.container through shown, the toolbar views, the dialogs
 * Robolectric recorded and the intents the activity started. Ad tests write the provider file and
 * a preference first and only then build the activity.
 */
package fensatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.loopj.android.image.SmartImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import fensatec.android.database.Database;
import fensatec.android.shop.OrderActivity;
import fensatec.android.utils.MyUtils;
import fensatec.android.view.LayoutFragment;
import fensatec.android.xmlpaser.RecycleBinFragment;
import sapbao.android.golf.R;

public class MainActivityTest extends AppTest {

    /**
     * setup drives the activity through create, start and resume, so its start-up work has begun
     * when this returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Object shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startShowsTitleNewsstandAndLoggedOutDrawer() throws Exception {
        final MainActivity a = start();
        assertEquals("Sạp Báo", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        final GridView grid = (GridView) a.findViewById(R.id.grid);
        // Loading runs in the background, hence waitFor until the four stub publications appear.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        // Logged out, the drawer list has three items.
        assertEquals(3, ((android.widget.ListView) drawerPart(a, false)).getAdapter().getCount());
        assertTrue(shown(a) instanceof LayoutFragment);
        // Gives the version check time to finish, so finding no dialog afterwards means none was
        // shown.
        settle();
        // The server's version (1) is the installed one: no update dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerServerVersionAsksToUpdateAndOfflineStartShowsNotice() throws Exception {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // An installed versionCode of 0 is below the server's, so the activity must ask to update.
        info.versionCode = 0;
        start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Thông báo cập nhật", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Clears recorded dialogs so the next one found is the offline notice.
        ShadowAlertDialog.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; the notice shows at once, with no
        // waitFor.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thông báo", shadowOf(notice).getTitle().toString());
    }

    @Test
    public void viewIconSwitchesCoversAndRows() throws Exception {
        MainActivity a = start();
        ImageView icon = (ImageView) a.findViewById(R.id.toolbar_view);
        // Each tap toggles between the cover grid and the fragment of type OrderActivity, and the
        // icon changes to stand for the other mode.
        icon.performClick();
        settle();
        assertTrue(shown(a) instanceof OrderActivity);
        assertEquals(R.drawable.icon_mail, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        settle();
        assertFalse(shown(a) instanceof OrderActivity);
        assertEquals(R.drawable.ic_view_slip, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerOpensLibraryStorageHomeAboutShareAndRate() throws Exception {
        login(newAccount("secret1"), "secret1");
        MainActivity a = start();
        TextView title = (TextView) a.findViewById(R.id.toolbar_title);
        clickDrawer(a, 1);
        settle();
        assertTrue(shown(a) instanceof MyLibraryFragment);
        assertEquals("Thư viện", title.getText().toString());
        // The view-switch icon hides on the library and shows again on home.
        assertEquals(View.GONE, a.findViewById(R.id.toolbar_view).getVisibility());
        clickDrawer(a, 4);
        settle();
        assertTrue(shown(a) instanceof RecycleBinFragment);
        assertEquals("Lưu trữ", title.getText().toString());
        clickDrawer(a, 5);
        settle();
        assertTrue(shown(a) instanceof LayoutFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_view).getVisibility());

        // Item 0 opens a dialog whose layout contains R.id.tv.
        clickDrawer(a, 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv));
        // Item 2 starts a share chooser wrapping an ACTION_SEND intent.
        clickDrawer(a, 2);
        Intent share = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Item 6 opens the app's store page and sends that intent to the store app's package.
        clickDrawer(a, 6);
        Intent rate = nextStarted(a);
        assertEquals("market://details?id=sapbao.android.golf", rate.getDataString());
        assertEquals("com.android.vending", rate.getPackage());
    }

    @Test
    public void headerLogsOutAfterConfirm() throws Exception {
        int userID = login(newAccount("secret1"), "secret1");
        MainActivity a = start();
        ViewGroup header = drawerPart(a, true);
        // Logged in, the header has three children; child 1 is the logout action, which asks for
        // confirmation.
        assertEquals(3, header.getChildCount());
        header.getChildAt(1).performClick();
        clickPositive();
        // The defaults true and -1 make these asserts fail if the keys were deleted instead of
        // written.
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals(0, prefs().getInt("userID", -1));
        // Logout also clears the isLogin flag on the user's row in the database.
        assertEquals(0, Database.getInstance(a).getUser(userID).getIsLogin());
        // Logged out, the header shrinks to one child, which opens LoginActivity.
        assertEquals(1, drawerPart(a, true).getChildCount());
        assertEquals(3, ((android.widget.ListView) drawerPart(a, false)).getAdapter().getCount());

        drawerPart(a, true).getChildAt(0).performClick();
        assertEquals("fensatec.android.login.LoginActivity", nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void backKeyAsksBeforeClosing() {
        MainActivity a = start();
        // onKeyDown returns true, consuming the key, and the activity stays open until the
        // dialog's positive button is tapped.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
        clickPositive();
        assertTrue(a.isFinishing());
    }

    private static void adsFile(String json) throws Exception {
        // Writes the JSON as UTF-8 to the app's files directory under MyUtils.ADS_PROVIDER_FILE;
        // commit stores the preference synchronously, so both are in place before the next
        // activity is built.
        FileOutputStream out = new FileOutputStream(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), MyUtils.ADS_PROVIDER_FILE));
        out.write(json.getBytes("UTF-8"));
        out.close();
        prefs().edit().putBoolean("isCheckAnPham", true).commit();
    }

    @Test
    public void ownAdsShowInTheBannerAndOpenTheirLink() throws Exception {
        // Two ads: the one with PlacementId 1 must fill the banner, since the tap below has to
        // open its link and not the other's.
        adsFile("{\"ProviderId\":1,\"Ads\":[{\"PlacementId\":2,\"AdTypeId\":1,\"Content\":\"x\",\"LinkUrl\":\"http://other.example/\"},"
                + "{\"PlacementId\":1,\"AdTypeId\":1,\"Content\":\"http://ws.newsapp.example/images/cover/101.png\",\"LinkUrl\":\"http://ad.example/\"}]}");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        final ViewGroup linear = (ViewGroup) a.findViewById(R.id.linear);
        final SmartImageView image = (SmartImageView) linear.getChildAt(0);
        // The banner stays hidden until an ad image has loaded.
        assertEquals(View.GONE, linear.getVisibility());
        waitFor(() -> linear.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        image.performClick();
        assertEquals("http://ad.example/", nextStarted(a).getDataString());

        // Closing the screen stops the ad timer.
        c.destroy();
        // Reads the private timer by reflection: Timer.schedule throws IllegalStateException once
        // the timer is cancelled, so reaching fail means destroy left it running.
        java.lang.reflect.Field timer = MainActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        try {
            ((java.util.Timer) timer.get(a)).schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 1000);
            fail("the ad timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void admobProviderUsesTheAdStandInAndNoFileHidesTheBanner() throws Exception {
        adsFile("{\"ProviderId\":2,\"AdmobAdUnits\":[{\"IsBannerAd\":true,\"AdUnitId\":\"unit-1\"}]}");
        MainActivity a = start();
        // ProviderId 2 puts an AdView in the banner slot instead of an image.
        assertTrue(((ViewGroup) a.findViewById(R.id.linear)).getChildAt(0) instanceof AdView);

        // Without the provider file, a fresh activity hides the banner.
        new java.io.File(a.getFilesDir(), MyUtils.ADS_PROVIDER_FILE).delete();
        a = start();
        assertEquals(View.GONE, a.findViewById(R.id.linear).getVisibility());
    }
}
