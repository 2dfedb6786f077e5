/*
 * Shows the signed-in user's email, balance and magazine count, and offers top-up, password change
 * and sign-out. State lives in the "MyFileRef" shared preferences: a userID above 0 means signed
 * in, and MONEY_USER caches the last known balance. The balance is refreshed from WebServices in
 * onCreate and again on an ACTION_REFRESH_TAI_KHOAN broadcast. A single receiver registered in
 * onCreate lets other screens trigger a refresh, sign-out or password change by broadcast, and
 * onDestroy unregisters it. Sign-out clears the stored login, marks the user as logged out in the
 * local Database, and broadcasts finish and refresh actions to other screens.
 */
package fensatec.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fensatec.android.ads.AppConfig;
import fensatec.android.database.Database;
import fensatec.android.objects.User;
import fensatec.android.shop.NapTheCaoActivity;
import fensatec.android.utils.MyUtils;
import fensatec.android.webservice.WebServices;

import sapbao.android.golf.R;

public class TaiKhoanActivity extends ActionBarActivity {

    private TextView txtEmail, txtMoney, txtThongBao;
    private Button btnDangXuat, btnThoat, btnNap, btnDoiMatKhau;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private WebServices services;
    private Database db;
    /**
     * Both hold this activity so the anonymous listeners below can reach it, since inside them
     * this refers to the listener.
     */
    private Context context = this;
    private Activity activity = this;
    private ImageView back;
    private BroadcastReceiver receiver = null;
    /**
     * Public action names that other screens broadcast to reach the receiver registered in
     * registerReceiver.
     */
    public static final String ACTION_REFRESH_TAI_KHOAN = "ACTION_REFRESH_TAI_KHOAN";
    public static final String ACTION_DANG_XUAT = "ACTION_DANG_XUAT";
    public static final String ACTION_DOI_MAT_KHAU = "ACTION_DOI_MAT_KHAU";
    /**
     * Preference key under which the last fetched balance is cached.
     */
    public static final String MONEY_USER = "MONEY_USER";
    LinearLayout linMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tai_khoan);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtMoney = (TextView) findViewById(R.id.txtMoney);
        txtThongBao = (TextView) findViewById(R.id.txtThongBao);
        btnDangXuat = (Button) findViewById(R.id.btnDangXuat);
        btnThoat = (Button) findViewById(R.id.btnThoat);
        btnNap = (Button) findViewById(R.id.btnNap);
        btnDoiMatKhau = (Button) findViewById(R.id.btnDoiMatKhau);
        linMoney = (LinearLayout) findViewById(R.id.linMoney);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_title)).setText("Tài khoản");
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        ImageView toolbar_thumble = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_view);
        toolbar_thumble.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The balance row appears only when AppConfig.IS_VERSION_NOT_PAID is false.
        if (AppConfig.IS_VERSION_NOT_PAID) {
            linMoney.setVisibility(View.GONE);
        } else linMoney.setVisibility(View.VISIBLE);

        sp = getSharedPreferences("MyFileRef", MODE_PRIVATE);
        services = new WebServices(this);
        db = Database.getInstance(this);
        registerReceiver();

        // A userID of 0, which is also the default, means nobody is signed in, so top-up and the
        // balance are hidden.
        if (sp.getInt("userID", 0) > 0) {
            btnNap.setVisibility(View.VISIBLE);
            btnNap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (MyUtils.checkInternetConnection(context)) {
                        Intent myintent = new Intent(TaiKhoanActivity.this, NapTheCaoActivity.class);
                        // Tells NapTheCaoActivity that it was opened only to add money.
                        myintent.putExtra("ONLY_ADD_MONEY_TO_CARD", true);
                        startActivity(myintent);
                    } else
                        MyUtils.showThongBao(activity);
                }
            });

            // The balance is fetched synchronously in onCreate, and only a non-negative result is
            // cached; for example, if the call returns -1 while the cache holds 50000, the text
            // below still shows 50000.
            if (MyUtils.checkInternetConnection(context)) {
                int money = services.getAccountBalance(sp.getInt("userID", 0));
                if (money >= 0) {
                    editor = sp.edit();
                    editor.putInt(MONEY_USER, money);
                    editor.commit();
                }
            }

            // Read back from preferences rather than from money, so that offline or after a failed
            // fetch the cached value is shown; a user who has never been fetched sees 0.
            String formattedMoney = MyUtils.formatMoney(sp.getInt(MONEY_USER, 0));
            txtMoney.setText("Bạn đang có " + formattedMoney + " VNĐ");
        } else {
            btnNap.setVisibility(View.GONE);
            txtMoney.setText("Chưa đăng nhập");
        }
        // Looked up even when userID is 0; a null result leaves the email and count texts as the
        // layout defines them.
        User user = db.getUser(sp.getInt("userID", 0));

        if (user != null) {
            txtEmail.setText(user.getEmail());

            // The magazine count comes from the local database, not from the server.
            int soluong = db.laySoLuongSach(user.getUserID());
            txtThongBao.setText("Bạn đang có " + soluong + " quyển tạp chí");
        }

        btnDangXuat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dangXuat();
            }
        });
        btnDoiMatKhau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoiMatKhau();
            }
        });
    }

    /**
     * Hàm xử lý đổi mật khẩu
     */
    private void DoiMatKhau() {
        // The displayed email is passed on, and RequestPasswordActivity fills it in and focuses
        // its password field.
        if (checkInternetConnection()) {
            Intent intent = new Intent(this, RequestPasswordActivity.class);
            intent.putExtra("email", txtEmail.getText().toString());
            startActivity(intent);
        } else {

            // Without a connection, an informational dialog is shown instead of opening the
            // password screen.
            showThongBao();
        }

    }

    /**
     * Hàm hiển thị tin thông báo
     */
    private void showThongBao() {
        // The dialog body is an inflated layout; the OK button only closes the dialog.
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
     * Hàm kiểm tra kết nối Internet
     */
    private boolean checkInternetConnection() {
        // Uses the application context, so the check does not depend on this activity's state.
        return MyUtils.checkInternetConnection(getApplicationContext());
    }

    /**
     * Hàm xử lý đăng xuất khỏi tài khoản.
     */
    private void dangXuat() {
        // Sign-out always asks for confirmation first; choosing "Không" closes the dialog and
        // changes nothing.
        TextView tv = new TextView(this);
        String message = " Bạn muốn đăng xuất? ";
        tv.setText(message);

        new AlertDialog.Builder(this)
                .setTitle("Thông báo")
                .setView(tv)
                .setPositiveButton("Đăng xuất", new DialogInterface.OnClickListener() {
                    private NotificationManager nm;

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // This must run before userID is overwritten with 0 below, or the database
                        // update would target user 0.
                        db.setUserIsLogin(sp.getInt("userID", 0), 0);
                        editor = sp.edit();
                        editor.putBoolean("isLogin", false);
                        editor.putInt("userID", 0);
                        editor.commit();

                        // Each broadcast goes to whichever screens registered for that action
                        // name, so the names must match the receivers exactly.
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

                        // After the finish actions, these ask other components to sign out of
                        // Google Plus and to refresh their UI for the logged-out state.
                        Intent myIntent = new Intent("ACTION_SING_OUT_GOOGLE_PLUS");
                        sendBroadcast(myIntent);

                        Intent intentRef = new Intent("ACTION_REFRESH_UI");
                        sendBroadcast(intentRef);

                        Intent intentRefMain = new Intent("ACTION_REFRESH_UI_MAIN");
                        sendBroadcast(intentRefMain);

                        // Closes the account screen last, after all broadcasts have been sent.
                        finish();
                    }
                })
                .setNegativeButton("Không", null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen, and nothing is saved on the way out.
        finish();
    }

    /**
     * Hàm đăng kí broadcast để nhận tín hiệu.
     */
    private void registerReceiver() {
        // One receiver serves three actions, checked with independent ifs; each broadcast carries
        // one action, so one branch runs.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ACTION_REFRESH_TAI_KHOAN)) {
                    if (MyUtils.checkInternetConnection(context)) {
                        // Same refresh as in onCreate; the success toast appears even when the
                        // fetch was skipped offline or returned a negative value.
                        int money = services.getAccountBalance(sp.getInt("userID", 0));
                        if (money >= 0) {
                            editor = sp.edit();
                            editor.putInt(MONEY_USER, money);
                            editor.commit();
                        }
                    }

                    String formattedMoney = MyUtils.formatMoney(sp.getInt(MONEY_USER, 0));
                    txtMoney.setText("Bạn đang có " + formattedMoney + " VNĐ");

                    Toast.makeText(context, "Cập nhật tài khoản thành công!",
                            Toast.LENGTH_SHORT).show();
                }

                if (intent.getAction().equals(ACTION_DANG_XUAT)) {
                    Log.e("dangXuat", "dangXuat");
                    // A sign-out requested by broadcast still waits for the user to confirm in the
                    // dialog.
                    dangXuat();
                }

                if (intent.getAction().equals(ACTION_DOI_MAT_KHAU)) {
                    Log.e("DoiMatKhau", "DoiMatKhau");
                    DoiMatKhau();
                }
            }
        };

        // The same receiver is registered three times, once per action; the single
        // unregisterReceiver in onDestroy removes all three registrations.
        registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_TAI_KHOAN));
        registerReceiver(receiver, new IntentFilter(ACTION_DANG_XUAT));
        registerReceiver(receiver, new IntentFilter(ACTION_DOI_MAT_KHAU));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is nulled so the receiver is unregistered only once.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
