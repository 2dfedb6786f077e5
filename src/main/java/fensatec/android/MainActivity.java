/*
 * Hosts the app's main screen: a toolbar with context icons, a navigation drawer whose contents
 * depend on sign-in state, a fragment container and an optional ad strip. onCreate registers a
 * broadcast receiver, starts an update check when online, wires the toolbar icons, and restores
 * sign-in state from the database or shared preferences. It then builds the drawer through UIMenu
 * and, when the unpaid flag is set, the ads through setUpQuangCao. The field email doubles as
 * sign-in state: "Đăng nhập" marks signed out, and UIMenu, the receiver and dangXuat set or read
 * it before rebuilding the drawer. Fragments talk back through broadcasts that toggle toolbar
 * icons, and the icons broadcast their own actions to the fragments.
 */
package fensatec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.image.SmartImageView;

import fensatec.android.ads.AdmobAdUnitModel;
import fensatec.android.ads.AdsModel;
import fensatec.android.ads.AdsProviderModel;
import fensatec.android.ads.AppConfig;
import fensatec.android.cache.Cache;
import fensatec.android.database.Database;
import fensatec.android.login.LoginActivity;
import fensatec.android.login.RequestPasswordActivity;
import fensatec.android.objects.User;
import fensatec.android.shop.OrderActivity;
import fensatec.android.shop.TienIchActivity;
import fensatec.android.utils.JustifiedTextView;
import fensatec.android.utils.MyUtils;
import fensatec.android.view.LayoutFragment;
import fensatec.android.webservice.WebServices;
import fensatec.android.xmlpaser.RecycleBinFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import sapbao.android.golf.R;

import vsoft.library3.Drawer;
import vsoft.library3.accountswitcher.AccountHeader;
import vsoft.library3.model.PrimaryDrawerItem;
import vsoft.library3.model.ProfileDrawerItem;
import vsoft.library3.model.ProfileSettingDrawerItem;
import vsoft.library3.model.interfaces.IDrawerItem;
import vsoft.library3.model.interfaces.IProfile;

public class MainActivity extends ActionBarActivity {
    /**
     * Preference key that setSkipVersion writes into the default shared preferences.
     */
    private static final String SKIP_VERSION = "aqs.skip";
    Toolbar toolbar;

    /**
     * imageView toggles between the two home fragments. The others are shown or hidden by the
     * receiver and by drawer selections, for the select, delete and restore actions.
     */
    ImageView imageView, imageTuyChon, imageDelAP, imageRestore, imageXoaCheckBox;
    public static AdView adView;

    private AdView mAdView;
    private AccountHeader.Result headerResult = null;
    private Drawer.Result result = null;

    boolean isClick = false;
    private SmartImageView image;
    TextView toolbar_title;
    /**
     * Index into Ads of the ad now on screen. setupFensatec resets it to -1 so that the first
     * handler tick lands on 0.
     */
    private int itemNumber;
    private static final int PROFILE_SETTING = 1;
    /**
     * Preferences file "MyFileRef", holding userID, isLogin, userKey, isCheckAnPham and
     * typeScreen. A userID of 0 means no user.
     */
    private SharedPreferences sp;
    /**
     * Only the ad setup methods look this up by id, so it stays null when setUpQuangCao never
     * runs.
     */
    private RelativeLayout linear;
    private boolean isLogin = false;
    private Database db;
    private SharedPreferences.Editor editor;
    private Timer timer;
    private File cacheDir;
    /**
     * Static so other screens can read it. onCreate sets it from the "isLuu" intent extra, and
     * getBoolean gives false when the extra is missing.
     */
    public static boolean isLuu;
    public Activity context = this;
    /**
     * Action names this activity's receiver listens for. Fragments send them to change which
     * toolbar icons are visible or to refresh the drawer.
     */
    public static final String ACTION_REFRESH_UI_MAIN = "ACTION_REFRESH_UI_MAIN";
    public static final String ACTION_REFRESH_UI_LOGIN = "ACTION_REFRESH_UI_LOGIN";
    public static final String ACTION_ICON_XOA_AN_PHAM = "ACTION_ICON_XOA_AN_PHAM";
    public static final String ACTION_ICON_RESTORE = "ACTION_ICON_RESTORE";
    public static final String ACTION_ICON_CHECK = "ACTION_ICON_CHECK";
    public static final String ACTION_MY_LIBRARY = "ACTION_MY_LIBRARY";
    public static final String ACTION_IS_CHECK_REC = "ACTION_IS_CHECK_REC";
    public static final String ACTION_ICON_CHECK_RECY = "ACTION_ICON_CHECK_RECY";
    /**
     * Chooses which delete broadcast imageDelAP sends. It is true after opening the library entry
     * and false after opening the storage entry.
     */
    private boolean isViTriImageXoaAP = false;
    /**
     * Holds the signed-in email, "Guest" for a device guest account, or "Đăng nhập" when signed
     * out. UIMenu branches on it, so it must be set before each call.
     */
    String email = null;
    String username = null;
    /**
     * Static copy of the device's Settings.Secure.ANDROID_ID, filled in onCreate.
     */
    public static String android_id = "";
    Bundle saveIn;
    private boolean isAdmod = true;
    /**
     * Static so other screens can reach the interstitial and call requestNewInterstitial.
     */
    public static InterstitialAd mInterstitialAd;
    private String updateUrl;
    private String version;
    private String rateUrl;
    private WebServices services;
    private BroadcastReceiver receiver = null;
    /**
     * setupFensatec replaces this list with the placement-1 ads, and the handler rotates through
     * it.
     */
    ArrayList<AdsModel> Ads = new ArrayList<>();

    /**
     * Created on the main thread during construction, so handleMessage runs on the main thread. It
     * may touch views even though the timer posts from its own thread.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Connectivity is rechecked on every tick. Offline hides the strip without advancing,
            // and the next online tick shows it again and moves to the next ad.
            if (MyUtils.checkInternetConnection(MainActivity.this)) {
                linear.setVisibility(View.VISIBLE);

                // Advances round-robin through Ads. Because setupFensatec starts itemNumber at
                // -1, the first tick shows index 0. With three ads the order is 0, 1, 2, 0, 1, and
                // so on. The timer only starts from setupFensatec, which is only called with a
                // non-empty list.
                if (itemNumber + 1 < Ads.size()) {
                    itemNumber++;
                } else {
                    itemNumber = 0;
                }
                final AdsModel model = Ads.get(itemNumber);
                if (model != null) {
                    // Only type 1 ads, whose content is an image URL, are drawn. Other types leave
                    // whatever image is already there, though the index still advances.
                    if (model.getAdTypeId() == 1) {
                        image.setImageUrl(model.getContent());
                        // A new listener is set on every tick, so a tap opens the link of the ad
                        // now shown rather than one from an earlier tick.
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLinkUrl()));
                                startActivity(browserIntent);
                            }
                        });
                    }
                }
            } else {
                linear.setVisibility(View.GONE);
            }

        }
    };

    /**
     * TimerTask bodies run on the Timer's background thread. This one only posts an empty message
     * and leaves all view work to the handler.
     */
    class ScheduledTaskWithHandeler extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Registering before the views and database are set up is fine. onReceive runs on the main
        // thread, which is busy in onCreate, so no broadcast is handled until onCreate returns.
        registerReceiver();
        // The update dialog and the rate entry both open this same store page.
        rateUrl = getMarketUrl();
        updateUrl = rateUrl;
        services = new WebServices(this);
        // The version check runs only when online. Offline, MyUtils.showThongBao is called instead
        // and this launch skips the check.
        if (MyUtils.checkInternetConnection(this)) {
            checkVersion();
        } else {
            MyUtils.showThongBao(this);
        }
        saveIn = savedInstanceState;
        Bundle b = getIntent().getExtras();
        // getExtras is null when the launching intent carries no extras at all.
        if (b != null) {
            isLuu = b.getBoolean("isLuu");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        toolbar_title = (TextView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_title);
        getSupportActionBar().setTitle(null);
        toolbar_title.setText(getString(sapbao.android.baocongantphcm.R.string.title_name_app));
        sp = getSharedPreferences("MyFileRef", MODE_PRIVATE);
        imageTuyChon = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_tuy_chon);
        imageTuyChon.setVisibility(View.GONE);

        imageDelAP = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_del_ap);
        imageDelAP.setVisibility(View.GONE);

        imageRestore = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_restore);
        imageRestore.setVisibility(View.GONE);

        imageXoaCheckBox = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_tuy_chon_xoa);
        imageXoaCheckBox.setVisibility(View.GONE);

        imageView = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap switches to fragment 1 and the mail icon, and the next tap returns
                // to fragment 0 and the slip icon. isClick therefore tracks which of the two is
                // shown.
                if (isClick == false) {
                    imageView.setImageResource(R.drawable.icon_mail);
                    isClick = true;
                    displayView(1);
                } else {
                    imageView.setImageResource(R.drawable.ic_view_slip);
                    isClick = false;
                    displayView(0);
                }
            }
        });
        // Each option icon broadcasts an action to the visible fragment and then swaps icons.
        // Tapping options hides itself and shows the delete-checkbox icon; tapping that icon
        // reverses this and hides delete and restore.
        imageTuyChon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ACTION_CLICK_TUY_CHON");
                sendBroadcast(intent);
                imageTuyChon.setVisibility(View.GONE);
                imageXoaCheckBox.setVisibility(View.VISIBLE);
            }
        });
        imageXoaCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ACTION_CLICK_XOA_CHECK");
                sendBroadcast(intent);
                imageTuyChon.setVisibility(View.VISIBLE);
                imageXoaCheckBox.setVisibility(View.GONE);
                imageDelAP.setVisibility(View.GONE);
                imageRestore.setVisibility(View.GONE);
            }
        });
        imageDelAP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After sending, the icon hides itself until the receiver shows it again.
                if (isViTriImageXoaAP) {
                    Intent intent = new Intent("ACTION_CLICK_XOA_AN_PHAM");
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("ACTION_CLICK_XOA_AN_PHAM_REC");
                    sendBroadcast(intent);
                }
                imageDelAP.setVisibility(View.GONE);
            }
        });
        imageRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ACTION_CLICK_RESTORE");
                sendBroadcast(intent);
                imageRestore.setVisibility(View.GONE);
            }
        });
        // Shows the home fragment on first start; drawer selections change it later.
        displayView(0);

        db = Database.getInstance(this);
        // A user the database reports as logged in wins over the stored preferences: its id,
        // isLogin true and a key built by Cache.setUserKey from its email are committed. Without
        // such a user, isLogin is simply read back.
        User user = db.getUserLogined(1);
        if (user != null) {
            editor = sp.edit();
            editor.putInt("userID", user.getUserID());
            editor.putBoolean("isLogin", true);
            editor.putString("userKey", Cache.setUserKey(user.getEmail()));
            editor.commit();
            isLogin = true;
        } else {
            isLogin = sp.getBoolean("isLogin", false);
        }
        // Builds a per-user image folder under the app's external Pictures directory. For userID
        // 42 that is Pictures/42/Images_AnPham, and signed out it is Pictures/0/Images_AnPham.
        // mkdirs creates each missing level.
        cacheDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "" + sp.getInt("userID", 0));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        cacheDir = new File(cacheDir, "Images_AnPham");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // A positive userID loads that user's email from the database; otherwise email gets the
        // signed-out marker.
        if (sp.getInt("userID", 0) > 0) {
            User u = db.getUser(sp.getInt("userID", 0));
            email = u.getEmail();
            Log.e("email database", email);
        } else {
            email = "Đăng nhập";
        }
        // The isCheckAnPham preference sets the static AppConfig.IS_VERSION_NOT_PAID flag. Only a
        // true flag leads to the ad setup below.
        if (sp.getBoolean("isCheckAnPham", false)) {
            AppConfig.IS_VERSION_NOT_PAID = true;
        } else {
            AppConfig.IS_VERSION_NOT_PAID = false;
        }

        // Needs email set just above, since it picks the signed-in or signed-out drawer from it.
        UIMenu();
        if (AppConfig.IS_VERSION_NOT_PAID) {
            // setUpQuangCao runs in onPreExecute, which is on the main thread where it can add
            // views; doInBackground does nothing.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    setUpQuangCao();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }
            }.execute();

        }
    }

    /**
     * Reads the ad provider settings that MyUtils loads from a file and picks how ads are shown.
     * Provider 1 rotates in-app image ads, provider 2 uses AdMob units, and a missing model hides
     * the ad container. Any other provider id leaves the container as laid out.
     */
    private void setUpQuangCao() {
        AdsProviderModel model = MyUtils.getAdsProviderModelFromFile(context);
        if (model != null) {
            int type = model.getProviderId();
            if (type == 1) {
                isAdmod = false;
                // This local list shadows the Ads field, and setupFensatec later stores it in the
                // field. Only placement 1 ads are kept.
                ArrayList<AdsModel> Ads = new ArrayList<>();
                for (int i = 0; i < model.getAds().size(); i++) {
                    if (model.getAds().get(i).getPlacementId() == 1) {
                        Ads.add(model.getAds().get(i));
                    }
                }
                if (Ads != null && Ads.size() > 0) {
                    setupFensatec(Ads);
                }
            } else if (type == 2) {
                isAdmod = true;
                ArrayList<AdmobAdUnitModel> AdmobAdUnits = model.getAdmobAdUnits();
                if (AdmobAdUnits.size() > 0) {
                    String banner_ad_unit_id = "";
                    String fullscreen_ad_unit_id = "";
                    // With several units, the last banner unit and the last non-banner unit win.
                    // For banner A, full B, banner C, the banner uses C and the interstitial uses
                    // B. An empty id skips that kind.
                    for (int i = 0; i < AdmobAdUnits.size(); i++) {
                        AdmobAdUnitModel m = AdmobAdUnits.get(i);
                        if (m != null) {
                            if (m.isIsBannerAd()) {
                                banner_ad_unit_id = m.getAdUnitId();
                            } else {
                                fullscreen_ad_unit_id = m.getAdUnitId();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(banner_ad_unit_id)) {
                        setupAdmod(banner_ad_unit_id);
                    }
                    if (!TextUtils.isEmpty(fullscreen_ad_unit_id)) {
                        setupAdmodFullBanner(fullscreen_ad_unit_id);
                    }
                }
            }
        } else {
            hideLinearQuangCao();
        }
    }

    private void checkVersion() {
        new checkVersionTask().execute();
    }

    /**
     * Fetches the published version code off the main thread. onPostExecute, on the main thread,
     * compares it with the installed versionCode.
     */
    private class checkVersionTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            return services.getAppVersion();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                // Only a strictly greater value counts: a server value of 12 against an installed
                // 10 shows the dialog, while 10 against 10 does not.
                if (integer > versionCode) {
                    Log.e("Update", "integer: " + integer + " versionCode: " + versionCode);
                    showUpdateDialog();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "Có" opens the store page through openUrl, and "Không" just dismisses the dialog.
     */
    private void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Thông báo cập nhật")
                .setMessage("Đã có phiên bản mới. Bạn có thể vào Google play" +
                        " để cập nhật phiên bản mới.")
                .setPositiveButton("Có", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUrl(MainActivity.this, updateUrl);
                    }
                })
                .setNegativeButton("Không", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setIcon(R.drawable.ic_video)

                .show();
    }

    /**
     * Pins the intent to the package com.android.vending so the link opens in the store app. Any
     * exception from startActivity, such as no matching app, is swallowed and reported as false. A
     * null url returns false without trying.
     */
    private static boolean openUrl(Activity act, String url) {
        boolean success = false;
        if (url != null) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                act.startActivity(intent);
                success = true;
            } catch (Exception e) {
            }
        }
        return success;
    }

    private String getMarketUrl() {
        String id = getAppId();
        return "market://details?id=" + id;

    }

    private String getAppId() {
        return getApplicationInfo().packageName;
    }

    /**
     * commit writes the value synchronously rather than in the background.
     */
    private static void setSkipVersion(Context context, String version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SKIP_VERSION, version)
                .commit();
    }

    /**
     * Shows the about dialog with no title bar. Both justified text views get 16sp text, line
     * spacing of 15 and left alignment, and the close icon dismisses the dialog.
     */
    private void showGioiThieu() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_about);
        JustifiedTextView mJTv = (JustifiedTextView) dialog.findViewById(R.id.tv);
        mJTv.setText(getResources().getString(sapbao.android.baocongantphcm.R.string.stringGioiThieu));
        mJTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mJTv.setLineSpacing(15);
        mJTv.setAlignment(Paint.Align.LEFT);
        JustifiedTextView mJTv1 = (JustifiedTextView) dialog.findViewById(R.id.tv2);
        mJTv1.setText(getResources().getString(sapbao.android.baocongantphcm.R.string.about3));
        mJTv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mJTv1.setLineSpacing(15);
        mJTv1.setAlignment(Paint.Align.LEFT);

        ImageView imageClose = (ImageView) dialog.findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Assumes result and headerResult exist; UIMenu builds them in onCreate, before any state can
     * be saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        Bundle bundle = result.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        super.onSaveInstanceState(headerResult.saveInstanceState(bundle));
    }

    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps a position to a new fragment: 0 home, 1 OrderActivity used as a fragment, 2 library, 3
     * recycle bin. Any other position leaves the container unchanged; otherwise the new fragment
     * replaces whatever is in R.id.container.
     */
    private void displayView(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new LayoutFragment();
                break;
            case 1:
                fragment = new OrderActivity();
                break;
            case 2:
                fragment = new MyLibraryFragment();
                break;
            case 3:
                fragment = new RecycleBinFragment();
                break;
            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back opens the exit dialog, not its key repeats, and returning
        // true consumes the event. Other keys and repeats go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Thông báo");
            final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog, null);
            TextView dialogText = (TextView) view.findViewById(R.id.dialogText);
            dialogText.setText("Thông báo");
            alertDialogBuilder.setCustomTitle(view);
            // The dialog is not cancelable, so the user must pick yes, which finishes the
            // activity, or no.
            alertDialogBuilder.setMessage("Bạn có muốn thoát chương trình?")
                    .setCancelable(false)
                    .setPositiveButton("có",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MainActivity.this.finish();
                                    dialog.cancel();
                                }
                            })

                    .setNegativeButton("không", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One receiver is registered under eight filters, one per action. onDestroy removes all of
     * them with a single unregisterReceiver call.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A LOGIN refresh reloads email from the database using the stored userID and
                // rebuilds the drawer. A MAIN refresh switches to the signed-out marker and
                // rebuilds it.
                if (intent.getAction().equals(ACTION_REFRESH_UI_LOGIN)) {


                        User user = db.getUser(sp.getInt("userID", 0));
                        email = user.getEmail();
                        UIMenu();

                }
                if (intent.getAction().equals(ACTION_REFRESH_UI_MAIN)) {
                    email = "Đăng nhập";
                    UIMenu();
                }
                // The remaining actions only set toolbar icon visibility. In order they show
                // delete alone, delete with restore, all hidden, options shown, options hidden, or
                // the checkbox icon alone.
                if (intent.getAction().equals(ACTION_ICON_XOA_AN_PHAM)) {
                    imageDelAP.setVisibility(View.VISIBLE);
                    imageRestore.setVisibility(View.GONE);
                }
                if (intent.getAction().equals(ACTION_ICON_RESTORE)) {
                    imageDelAP.setVisibility(View.VISIBLE);
                    imageRestore.setVisibility(View.VISIBLE);
                }
                if (intent.getAction().equals(ACTION_ICON_CHECK)) {
                    imageTuyChon.setVisibility(View.GONE);
                    imageXoaCheckBox.setVisibility(View.GONE);
                    imageDelAP.setVisibility(View.GONE);
                    imageRestore.setVisibility(View.GONE);

                }
                if (intent.getAction().equals(ACTION_MY_LIBRARY)) {
                    imageTuyChon.setVisibility(View.VISIBLE);
                }
                if (intent.getAction().equals(ACTION_IS_CHECK_REC)) {
                    imageTuyChon.setVisibility(View.GONE);
                }
                if (intent.getAction().equals(ACTION_ICON_CHECK_RECY)) {
                    imageTuyChon.setVisibility(View.GONE);
                    imageXoaCheckBox.setVisibility(View.VISIBLE);
                    imageDelAP.setVisibility(View.GONE);
                    imageRestore.setVisibility(View.GONE);

                }

            }
        };
        registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_UI_MAIN));
        registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_UI_LOGIN));
        registerReceiver(receiver, new IntentFilter(ACTION_ICON_XOA_AN_PHAM));
        registerReceiver(receiver, new IntentFilter(ACTION_ICON_RESTORE));
        registerReceiver(receiver, new IntentFilter(ACTION_ICON_CHECK));
        registerReceiver(receiver, new IntentFilter(ACTION_ICON_CHECK_RECY));
        registerReceiver(receiver, new IntentFilter(ACTION_MY_LIBRARY));
        registerReceiver(receiver, new IntentFilter(ACTION_IS_CHECK_REC));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is always set in onCreate, so this removes all eight filters.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // The ad timer, if setupFensatec started it, stops posting to the handler.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The OK listener is empty because AlertDialog buttons dismiss the dialog themselves.
     */
    private void showThongBao() {

        View view = getLayoutInflater().inflate(R.layout.layout_thongbao, null);
        new AlertDialog.Builder(this)
                .setTitle("Thông báo")
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Checks connectivity through the application context rather than the activity.
     */
    private boolean checkInternetConnection() {
        return MyUtils.checkInternetConnection(getApplicationContext());
    }

    /**
     * Asks for confirmation, then signs out. It marks the user not logged in in the database,
     * commits isLogin false and userID 0, broadcasts finish, sign-out and refresh actions to other
     * screens, and rebuilds the drawer as signed out.
     */
    public void dangXuat() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Thông báo");
        final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog, null);
        TextView dialogText = (TextView) view.findViewById(R.id.dialogText);
        dialogText.setText("Thông báo");
        alertDialogBuilder.setCustomTitle(view);
        alertDialogBuilder.setMessage("Bạn có muốn đăng xuất tài khoản?")
                .setCancelable(false)
                .setPositiveButton("có",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Reads the stored userID, so it must run before the preference is
                                // reset to 0 below.
                                db.setUserIsLogin(sp.getInt("userID", 0), 0);
                                editor = sp.edit();
                                editor.putBoolean("isLogin", false);
                                editor.putInt("userID", 0);
                                editor.commit();
                                // The preferences are committed before these broadcasts go out, so
                                // a receiver that reads isLogin or userID sees the signed-out
                                // values.
                                Intent intent = new Intent("finish.viewpager");
                                sendBroadcast(intent);
                                Intent intent1 = new Intent("finish.danhsachanpham");
                                sendBroadcast(intent1);
                                Intent intent2 = new Intent("finish.shop");
                                sendBroadcast(intent2);
                                Intent intent3 = new Intent("finish.order");
                                sendBroadcast(intent3);
                                Intent intent4 = new Intent("finish.recyclebin");
                                sendBroadcast(intent4);
                                Intent intent5 = new Intent("finish.search");
                                sendBroadcast(intent5);
                                Intent intent6 = new Intent("finish.notdownloaded");
                                sendBroadcast(intent6);
                                Intent intent7 = new Intent("finish.explore");
                                sendBroadcast(intent7);
                                Intent intent8 = new Intent("finish.chuyenmuc_noibat");
                                sendBroadcast(intent8);
                                Intent intent9 = new Intent("finish.tienich");
                                sendBroadcast(intent9);
                                Intent intent10 = new Intent("ACTION_SING_OUT_GOOGLE_PLUS");
                                sendBroadcast(intent10);
                                Intent intent11 = new Intent("ACTION_REFRESH_UI");
                                sendBroadcast(intent11);
                                Intent intent12 = new Intent("ACTION_REFRESH_LAYOUT_FRAGMENT");
                                sendBroadcast(intent12);
                                // Must be set before UIMenu, which picks the signed-out drawer
                                // from this marker.
                                email = "Đăng nhập";
                                UIMenu();
                                dialog.cancel();

                            }
                        })

                .setNegativeButton("không", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Builds a new account header and drawer on each call, replacing headerResult and result. The
     * signed-out drawer offers home, about and share, and tapping its profile opens LoginActivity.
     * The signed-in drawer adds library, storage, utilities and rate.
     */
    public void UIMenu() {
        if (email.equals("Đăng nhập")) {
            IProfile profile = new ProfileDrawerItem().withName("").withEmail(email);
            headerResult = new AccountHeader()
                    .withActivity(this)
                    .withHeaderBackground(R.drawable.ic_header)
                    .addProfiles(
                            profile
                    )
                    .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                        @Override
                        public void onProfileChanged(View view, IProfile profile) {
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    })
                    .build();

            result = new Drawer()
                    .withActivity(this)
                    .withToolbar(toolbar)
                    .withAccountHeader(headerResult)

                    .addDrawerItems(
                            new PrimaryDrawerItem().withName("Trang chủ").withIcon(R.drawable.ic_home).withIdentifier(5).withCheckable(false),
                            new PrimaryDrawerItem().withName(sapbao.android.baocongantphcm.R.string.drawer_item_compact_header_gioi_thieu).withIcon(R.drawable.ic_gioi_thieu).withIdentifier(0).withCheckable(false),
                            new PrimaryDrawerItem().withName(sapbao.android.baocongantphcm.R.string.drawer_item_compact_header_chia_se).withIcon(R.drawable.ic_chia_se).withIdentifier(2).withCheckable(false)

                    )
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                            if (drawerItem != null) {
                                if (drawerItem.getIdentifier() == 0) {
                                    showGioiThieu();
                                } else if (drawerItem.getIdentifier() == 5) {
                                    // Home puts back the slip icon and hides the option icons. It
                                    // clears isClick so the next imageView tap goes to fragment 1,
                                    // then shows fragment 0.
                                    imageView.setImageResource(R.drawable.ic_view_slip);
                                    imageView.setVisibility(View.VISIBLE);
                                    imageTuyChon.setVisibility(View.GONE);
                                    imageDelAP.setVisibility(View.GONE);
                                    imageRestore.setVisibility(View.GONE);
                                    imageXoaCheckBox.setVisibility(View.GONE);
                                    isClick = false;
                                    displayView(0);
                                    toolbar_title.setText("Trang chủ");
                                    result.setSelectionByIdentifier(5, false);
                                } else if (drawerItem.getIdentifier() == 2) {
                                    MyUtils.share(MainActivity.this);
                                }
                            }
                        }
                    })
                    .build();
        } else {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
            String tempEmailDevice = "";
            if (telephonyManager.getDeviceId() != null) {
                tempEmailDevice = "Guest" + telephonyManager.getDeviceId() + "@gmail.com";
            } else {
                String temp = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                tempEmailDevice = "Guest" + temp + "@gmail.com";
            }
            if (email.equals(tempEmailDevice)) {
                email = "Guest";
            }
            Log.e("email UI", email);
            headerResult = headerResult(email);

            // Identifiers: 5 home, 1 library, 4 storage, 7 utilities, 0 about, 2 share, 6 rate. Items with
            // setEnabledLine(true) are separators and carry no identifier.
            result = new Drawer()
                    .withActivity(this)
                    .withToolbar(toolbar)
                    .withAccountHeader(headerResult)

                    .addDrawerItems(
                            new PrimaryDrawerItem().withName("Trang chủ").withIcon(R.drawable.ic_home).withIdentifier(5).withCheckable(false),
                            new PrimaryDrawerItem().setEnabledLine(true),
                            new PrimaryDrawerItem().withName(sapbao.android.baocongantphcm.R.string.drawer_item_compact_header_thu_vien).withIcon(R.drawable.ic_tienich).withIdentifier(1).withCheckable(false),
                            new PrimaryDrawerItem().withName(sapbao.android.baocongantphcm.R.string.drawer_item_compact_header_luu_tru).withIcon(R.drawable.ic_menu_exit).withIdentifier(4).withCheckable(false),
                            new PrimaryDrawerItem().withName("Tiện ích").withIcon(R.drawable.ic_tienich).withIdentifier(7).withCheckable(false),
                            new PrimaryDrawerItem().setEnabledLine(true),
                            new PrimaryDrawerItem().withName(sapbao.android.baocongantphcm.R.string.drawer_item_compact_header_gioi_thieu).withIcon(R.drawable.ic_gioi_thieu).withIdentifier(0).withCheckable(false),
                            new PrimaryDrawerItem().withName(sapbao.android.baocongantphcm.R.string.drawer_item_compact_header_chia_se).withIcon(R.drawable.ic_chia_se).withIdentifier(2).withCheckable(false),
                            new PrimaryDrawerItem().withName(sapbao.android.baocongantphcm.R.string.drawer_item_compact_header_danh_gia).withIcon(R.drawable.ic_danh_gia).withIdentifier(6).withCheckable(false)
                    )
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                            if (drawerItem != null) {
                                if (drawerItem.getIdentifier() == 0) {
                                    showGioiThieu();
                                } else if (drawerItem.getIdentifier() == 1) {
                                    // Library hides every toolbar icon and sets isViTriImageXoaAP
                                    // so the delete icon later sends ACTION_CLICK_XOA_AN_PHAM. It
                                    // then shows fragment 2.
                                    imageView.setVisibility(View.GONE);
                                    imageTuyChon.setVisibility(View.GONE);
                                    imageXoaCheckBox.setVisibility(View.GONE);
                                    imageDelAP.setVisibility(View.GONE);
                                    imageRestore.setVisibility(View.GONE);
                                    isClick = false;
                                    isViTriImageXoaAP = true;
                                    displayView(2);
                                    toolbar_title.setText("Thư viện");
                                    result.setSelectionByIdentifier(1, false);
                                } else if (drawerItem.getIdentifier() == 4) {
                                    // Storage does the same as library but clears
                                    // isViTriImageXoaAP, so deleting sends
                                    // ACTION_CLICK_XOA_AN_PHAM_REC. It then shows fragment 3.
                                    imageView.setVisibility(View.GONE);
                                    imageTuyChon.setVisibility(View.GONE);
                                    imageXoaCheckBox.setVisibility(View.GONE);
                                    imageDelAP.setVisibility(View.GONE);
                                    imageRestore.setVisibility(View.GONE);
                                    isClick = false;
                                    isViTriImageXoaAP = false;
                                    displayView(3);
                                    toolbar_title.setText("Lưu trữ");
                                    result.setSelectionByIdentifier(4, false);
                                } else if (drawerItem.getIdentifier() == 5) {
                                    imageView.setImageResource(R.drawable.ic_view_slip);
                                    imageView.setVisibility(View.VISIBLE);
                                    imageTuyChon.setVisibility(View.GONE);
                                    imageDelAP.setVisibility(View.GONE);
                                    imageRestore.setVisibility(View.GONE);
                                    imageXoaCheckBox.setVisibility(View.GONE);
                                    isClick = false;
                                    displayView(0);
                                    toolbar_title.setText("Trang chủ");
                                    result.setSelectionByIdentifier(5, false);
                                } else if (drawerItem.getIdentifier() == 2) {
                                    MyUtils.share(MainActivity.this);
                                } else if (drawerItem.getIdentifier() == 6) {
                                    // Rate opens the same store page as the update dialog, because
                                    // updateUrl and rateUrl hold the same value.
                                    openUrl(MainActivity.this, updateUrl);
                                } else if (drawerItem.getIdentifier() == 7) {
                                    startActivity(new Intent(MainActivity.this, TienIchActivity.class));
                                }
                            }
                        }
                    })
                    .build();
        }

    }

    /**
     * Looks up the container itself, since in this path no other ad setup method has done so.
     */
    private void hideLinearQuangCao() {
        linear = (RelativeLayout) findViewById(R.id.linear);
        linear.setVisibility(View.GONE);
    }

    /**
     * Adds a banner AdView to the container, which becomes visible only once an ad loads. A
     * typeScreen preference above 2 uses the fixed BANNER size; anything else uses SMART_BANNER.
     */
    private void setupAdmod(String banner_ad_unit_id) {
        linear = (RelativeLayout) findViewById(R.id.linear);
        mAdView = new AdView(context);
        mAdView.setAdUnitId(banner_ad_unit_id);
        if (sp.getInt("typeScreen", 0) > 2) {
            mAdView.setAdSize(AdSize.BANNER);
        } else {
            mAdView.setAdSize(AdSize.SMART_BANNER);
        }

        linear.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                linear.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Stores the interstitial in the static field and loads its first ad right away.
     */
    private void setupAdmodFullBanner(String banner_ad_unit_id) {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(banner_ad_unit_id);
        requestNewInterstitial();
    }

    /**
     * Does nothing until setupAdmodFullBanner has created the interstitial; each call starts a
     * fresh load.
     */
    public static void requestNewInterstitial() {

        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Hides the container until the first handler tick, which shows it when online. It adds one
     * image view, centred and ad_height1 tall, that the handler reuses for every ad.
     */
    private void setupFensatec(ArrayList<AdsModel> list) {
        itemNumber = -1;
        Ads = list;
        linear = (RelativeLayout) findViewById(R.id.linear);
        linear.setVisibility(View.GONE);
        image = new SmartImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(sapbao.android.baocongantphcm.R.dimen.ad_height1));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        RelativeLayout.LayoutParams params1;
        if (sp.getInt("typeScreen", 0) > 2) {
            params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else {
            params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(sapbao.android.baocongantphcm.R.dimen.ad_height1));
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        image.setLayoutParams(params);
        // Add the ad image to the banner container
        linear.addView(image);

        // Rotate through the ads every 7 seconds, starting after 2 seconds
        timer = new Timer();
        // The Timer runs its task on its own background thread until onDestroy cancels it.
        timer.schedule(new ScheduledTaskWithHandeler(), 2000, 7000);

    }

    /**
     * Builds the signed-in header: the email profile, a sign-out entry with identifier 0 and, for
     * anyone but "Guest", a forgot-password entry with identifier 1. It stores the header in the
     * field and returns it, and the listeners read that field at click time.
     */
    private AccountHeader.Result headerResult(final String email) {
        if (email.equals("Guest")) {
            headerResult = new AccountHeader()
                    .withActivity(this)
                    .withHeaderBackground(R.drawable.ic_header)
                    .addProfiles(
                            new ProfileDrawerItem().withName("").withEmail(email),
                            new ProfileSettingDrawerItem().withName("Đăng xuất").withIcon(getResources().getDrawable(R.drawable.ic_dang_xuat)).withIdentifier(0)
                    )
                    .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                        @Override
                        public void onProfileChanged(View view, IProfile profile) {
                            // Identifier 0 asks for sign-out confirmation through dangXuat.
                            if (profile instanceof IDrawerItem && ((IDrawerItem) profile).getIdentifier() == 0) {
                                if (headerResult.getProfiles() != null) {
                                    dangXuat();
                                }
                            }
                        }
                    })
                    .build();
        } else {
            headerResult = new AccountHeader()
                    .withActivity(this)
                    .withHeaderBackground(R.drawable.ic_header)
                    .addProfiles(
                            new ProfileDrawerItem().withName("").withEmail(email),
                            new ProfileSettingDrawerItem().withName("Đăng xuất").withIcon(getResources().getDrawable(R.drawable.ic_dang_xuat)).withIdentifier(0),
                            new ProfileSettingDrawerItem().withName("Quên mật khẩu").withIcon(getResources().getDrawable(R.drawable.ic_read)).withIdentifier(1)
                    )
                    .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                        @Override
                        public void onProfileChanged(View view, IProfile profile) {
                            if (profile instanceof IDrawerItem && ((IDrawerItem) profile).getIdentifier() == 0) {
                                if (headerResult.getProfiles() != null) {
                                    dangXuat();
                                }
                            } else if (profile instanceof IDrawerItem && ((IDrawerItem) profile).getIdentifier() == 1) {
                                if (headerResult.getProfiles() != null) {
                                    // Forgot password opens RequestPasswordActivity with the email
                                    // in the "email" extra when online; otherwise it shows the
                                    // notice dialog.
                                    if (checkInternetConnection()) {
                                        Intent intent = new Intent(MainActivity.this, RequestPasswordActivity.class);
                                        intent.putExtra("email", email);
                                        startActivity(intent);
                                    } else {
                                        showThongBao();
                                    }
                                }
                            }
                        }
                    })
                    .build();
        }

        return headerResult;
    }

}
