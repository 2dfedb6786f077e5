/*
 * Logs a user in with an email and password, then records the login in the app's stores: the
 * "MyFileRef" preferences, the local user table and the server's device record. The click handler
 * checks for empty fields and a connection before it starts DangNhapTask, which does the network
 * and database work off the main thread and reports back in onPostExecute. On success it
 * broadcasts so the main screen and the library refresh, then closes. A "finish.login" broadcast
 * also closes it when a user logs in through account creation.
 */
package fensatec.android.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fensatec.android.MainActivity;
import fensatec.android.MyLibraryFragment;
import fensatec.android.cache.Cache;
import fensatec.android.database.Database;
import fensatec.android.objects.ThongTinThietBi;
import fensatec.android.objects.User;
import fensatec.android.utils.MyUtils;
import fensatec.android.webservice.WebServices;
import fensatec.android.widgets.MyProgressDialog;

import sapbao.android.golf.R;

public class LoginActivity extends ActionBarActivity {
    private EditText txtEmail, txtPassword;
    private SharedPreferences sp;
    private Database db;
    private WebServices services;
    private MyProgressDialog dialog;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Đăng nhập");
        findViewById(R.id.toolbar_view).setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sp = getSharedPreferences("MyFileRef", MODE_PRIVATE);
        db = Database.getInstance(this);
        services = new WebServices(this);
        txtEmail = (EditText) findViewById(R.id.login_email);
        txtPassword = (EditText) findViewById(R.id.login_password);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is taken as typed, so spaces in a password
                // count.
                String email = txtEmail.getText().toString().trim();
                String password = txtPassword.getText().toString();
                if (email.equals("") || password.equals("")) {
                    Toast.makeText(LoginActivity.this, "Vui lòng nhập đầy đủ thông tin", Toast.LENGTH_SHORT).show();
                } else if (!MyUtils.checkInternetConnection(LoginActivity.this)) {
                    MyUtils.showThongBao(LoginActivity.this);
                } else {
                    new DangNhapTask(email, password).execute();
                }
            }
        });
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
            }
        });

        // CreateAccountActivity closes this screen once it has logged the new user in.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(receiver, new IntentFilter("finish.login"));
    }

    /**
     * KiemTraDangNhap, then what CreateAccountActivity does after its login: device information,
     * preferences, the user's row and flags, the library synced.
     */
    private class DangNhapTask extends AsyncTask<Void, Void, Integer> {
        private final String email, password;

        DangNhapTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // dialog is an activity field so that onDestroy can dismiss it if the screen closes
            // while the task is still running.
            dialog = MyProgressDialog.show(LoginActivity.this, "", "Đang xử lý...");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Only a userID above 0 counts as a valid login; any other result skips every step
            // below and leads to the error toast.
            int userID = services.kiemTraDangNhap(email, password);
            if (userID > 0) {
                ThongTinThietBi t = new ThongTinThietBi();
                t.setUserId(userID);
                t.setModel(Build.MODEL);
                t.setFirmwareVersion(Build.VERSION.RELEASE);
                t.setManufacture(Build.MANUFACTURER);
                services.sendInformationDevice(t);

                // commit writes synchronously, which suits this background thread and leaves the
                // values stored before the broadcasts go out; the key comes from the email through
                // Cache.setUserKey.
                sp.edit().putBoolean("isLogin", true).putInt("userID", userID)
                        .putString("userKey", Cache.setUserKey(email)).commit();

                User u = new User();
                u.setUserID(userID);
                u.setEmail(email);
                u.setPassword(password);
                u.setIsLogin(1);
                u.setIsEndLogin(1);
                // For a returning user only isLogin is set, so a changed password is not written
                // to the existing row.
                if (db.getUser(userID) == null) {
                    db.insertUser(u);
                } else {
                    db.setUserIsLogin(userID, 1);
                }
                // Clearing isEndLogin for all users and then setting it for this one leaves
                // exactly one row with isEndLogin 1.
                db.setAllUserIsEndLogin(0);
                db.setUserIsEndLogin(userID, 1);
                // The library is synced only while isLibraryExist is false or absent.
                if (!sp.getBoolean("isLibraryExist", false)) {
                    services.dongBo_myLibrary(-1, userID);
                }
            }
            return userID;
        }

        @Override
        protected void onPostExecute(Integer userID) {
            // Nulling dialog after dismissing it stops onDestroy from dismissing it a second time.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (userID > 0) {
                Toast.makeText(LoginActivity.this, "Đăng nhập thành công!", Toast.LENGTH_SHORT).show();
                // Both broadcasts go out before finish, so the main screen and the library refresh
                // for the user who just logged in.
                sendBroadcast(new Intent(MainActivity.ACTION_REFRESH_UI_LOGIN));
                sendBroadcast(new Intent(MyLibraryFragment.ACTION_REFRESH_UI));
                finish();
            } else {
                Toast.makeText(LoginActivity.this, "Tên đăng nhập hoặc mật khẩu không đúng!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
