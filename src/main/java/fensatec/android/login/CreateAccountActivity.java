/*
 * Registers a new account with a remote SOAP service and then logs the new user in on the device.
 * A click on the create button checks the email locally and starts checkUsernameTask, which asks
 * the service whether the email is free. Its onPostExecute then applies the password and name
 * rules and, if they pass, runs a nested task that sends the DangKy_A registration request. On
 * success, isRegisterSuccess is set and the OK dialog from showTBKichHoat, a later button press or
 * the back key runs xuLySauKhiDangKy. That method logs in from the local Database or through
 * KiemTraDangNhap, and writes the outcome to the "MyFileRef" preferences and the user table.
 */
package fensatec.android.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fensatec.android.MainActivity;
import fensatec.android.MyLibraryFragment;
import fensatec.android.cache.Cache;
import fensatec.android.database.Database;
import fensatec.android.objects.AnPhamSapBao;
import fensatec.android.objects.ThongTinThietBi;
import fensatec.android.objects.User;
import fensatec.android.utils.MyUtils;
import fensatec.android.webservice.WebServices;
import fensatec.android.widgets.MyProgressDialog;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sapbao.android.golf.R;

/**
 * Across the async steps it keeps the submitted field values, the isRegisterSuccess flag and one
 * activity-level progress dialog, and each callback reads them.
 */
public class CreateAccountActivity extends ActionBarActivity {
    /**
     * Each SOAP action string is this namespace followed by the method name it is paired with:
     * DangKy_A for registration and KiemTraDangNhap for login.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Copied from Cache.URL when the class is initialised, so a later change to Cache.URL does not
     * reach this constant.
     */
    private static final String URL = Cache.URL;
    private static final String SOAP_ACTION = "http://tempuri.org/DangKy_A";
    private static final String METHOD_NAME = "DangKy_A";
    private static final String SOAP_ACTION_KTDN = "http://tempuri.org/KiemTraDangNhap";
    private static final String METHOD_NAME_KTDN = "KiemTraDangNhap";

    Toolbar toolbar; TextView toolbar_title;
    ImageView imageTuyChon;
    ImageView imageDelAP;
    ImageView imageRestore;
    ImageView imageXoaCheckBox;
    ImageView imageView;

    //Khai báo biến
    EditText txtEmail;
    EditText txtPassword;
    EditText txtPassword2;
    EditText txtName;
    EditText txtPhone;
    Button btnCreate;
    EmailValidator validator;
    WebServices services;
    Database db;
    /**
     * Sent as SystemID by the username check and by registration, while the login request sends
     * WebServices.systemID instead.
     */
    int SystemID = 1;
    /**
     * Collects the validation text for a single toast and is set back to "" once that toast is
     * shown.
     */
    String message = "";
    // Doi tuong luu thong tin user len may
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Turns true only after the registration call answers "true"; from then on the button and the
     * back key skip registration and go straight to xuLySauKhiDangKy.
     */
    private boolean isRegisterSuccess = false;
    private boolean isClicked = false;
    /**
     * Captured from the fields at the moment of the click and read later by the tasks and by
     * xuLySauKhiDangKy, so they hold the submitted values even if the user edits the fields
     * afterwards.
     */
    String email, password, password2, name, phone;
    /**
     * Reset to true at the start of each validation pass in checkUsernameTask.onPostExecute; any
     * failed rule sets it to false.
     */
    Boolean check = true;
    /**
     * Set only from the local database in xuLySauKhiDangKy and otherwise left at 0; the nested
     * login task reads it to choose between updating and inserting the user row.
     */
    int userId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        toolbar = (Toolbar) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_dk);
        setSupportActionBar(toolbar);
        toolbar_title = (TextView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_title);
        // Clears the default action bar title so that only the custom toolbar_title text shows.
        getSupportActionBar().setTitle(null);
        toolbar_title.setText("\u0110\u0103ng k\u00fd t\u00e0i kho\u1ea3n");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAccountActivity.this.finish();
            }
        });
        // These toolbar icons have no use on the registration screen, so each one is hidden.
        imageTuyChon = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_tuy_chon);
        imageTuyChon.setVisibility(View.GONE);
        imageDelAP= (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_del_ap);
        imageDelAP.setVisibility(View.GONE);
        imageRestore = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_restore);
        imageRestore.setVisibility(View.GONE);
        imageXoaCheckBox= (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_tuy_chon_xoa);
        imageXoaCheckBox.setVisibility(View.GONE);
        imageView = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_view);
        imageView.setVisibility(View.GONE);

        sp = this.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        editor = sp.edit();

        txtEmail = (EditText) findViewById(sapbao.android.baocongantphcm.R.id.register_email);
        txtPassword = (EditText) findViewById(sapbao.android.baocongantphcm.R.id.register_password);
        txtPassword2 = (EditText) findViewById(sapbao.android.baocongantphcm.R.id.register_rePassword);
        txtName = (EditText) findViewById(sapbao.android.baocongantphcm.R.id.register_name);
        txtPhone = (EditText) findViewById(sapbao.android.baocongantphcm.R.id.register_phone);

        btnCreate = (Button) findViewById(sapbao.android.baocongantphcm.R.id.register_submit);

        // The typeface is loaded from assets once and applied to all five input fields.
        Typeface face = Typeface.createFromAsset(CreateAccountActivity.this.getAssets(),
                "fonts/DroidSansFallback.ttf");

        txtEmail.setTypeface(face);
        txtPassword.setTypeface(face);
        txtPassword2.setTypeface(face);
        txtName.setTypeface(face);
        txtPhone.setTypeface(face);

        validator = new EmailValidator();

        // Database is taken from a shared instance, while WebServices is built new for this
        // activity and used for device info and library sync.
        db = Database.getInstance(this);
        services = new WebServices(this);

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before registration succeeds, a click starts the registration flow; after it
                // succeeds, a click only finishes the login.
                if (!isRegisterSuccess) {
                    if (checkInternetConnection()) {
                        // Values are read into fields here so the background tasks and later
                        // callbacks see the same input.
                        email = txtEmail.getText().toString();
                        password = txtPassword.getText().toString();
                        password2 = txtPassword2.getText().toString();
                        name = txtName.getText().toString();
                        phone = txtPhone.getText().toString();

                        // Only the email is checked before going online: an empty or malformed
                        // address gets the same toast and the field is cleared and focused.
                        // Password and name rules wait for the service's answer.
                        if (email.equals("")) {
                            Toast.makeText(CreateAccountActivity.this,
                                    "Vui lo\u0300ng nh\u00e2\u0323p \u0111i\u0323a chi\u0309 email!"
                                    , Toast.LENGTH_LONG).show();
                            txtEmail.setText("");
                            txtEmail.requestFocus();
                        } else if (!validator.isEmailAddress(email)) {
                            Toast.makeText(CreateAccountActivity.this,
                                    "Vui lo\u0300ng nh\u00e2\u0323p \u0111i\u0323a chi\u0309 email!"
                                    , Toast.LENGTH_LONG).show();
                            txtEmail.setText("");
                            txtEmail.requestFocus();
                        } else {
                            // The email is passed as params[0]; all remaining validation happens
                            // in the task's onPostExecute.
                            new checkUsernameTask().execute(email);
                        }
                    } else {
                        showThongBao();
                    }
                } else {
                    // Broadcasts the finish.login action and then performs the login with the
                    // stored email and password.
                    Toast.makeText(getBaseContext(), "\u0110a\u0303 \u0111\u0103ng k\u00fd th\u00e0nh c\u00f4ng!", Toast.LENGTH_LONG).show();
                    Intent iLogin = new Intent("finish.login");
                    CreateAccountActivity.this.sendBroadcast(iLogin);

                    xuLySauKhiDangKy(email, password);
                }
            }
        });
    }

    /**
     * Logs in after registration: if the local database already holds a user with this email and
     * password and a positive id, it uses that id offline; otherwise it calls KiemTraDangNhap and
     * stores the id the server returns.
     */
    private void xuLySauKhiDangKy(final String email,
                                  final String password) {
        // Kiem tra user da dang ky va luu tren may chua
        final boolean userExists = db.userIsExists(email, password);
        if (userExists) {
            // getUserId can yield 0 for a stored row; such a row falls through to the network
            // branch and is repaired there by updateUserIdEqualZero.
            userId = db.getUserId(email, password);
        }

        if (userId > 0) { // User da dang ky roi
            // set prefercences
            editor = sp.edit();
            editor.putBoolean("isLogin", true);
            editor.putInt("userID", userId);
            // The userKey is derived from the email by Cache.setUserKey.
            editor.putString("userKey", Cache.setUserKey(email));
            editor.commit();

            // update Data
            db.setUserIsLogin(sp.getInt("userID", 0), 1);
            db.setAllUserIsEndLogin(0);
            db.setUserIsEndLogin(sp.getInt("userID", 0), 1);
            // Device details go to the service on a background thread, and nothing waits for the
            // result.
            if (checkInternetConnection()) {
                final ThongTinThietBi t = new ThongTinThietBi();
                t.setUserId(userId);
                t.setModel(Build.MODEL);
                t.setFirmwareVersion(Build.VERSION.RELEASE);
                t.setManufacture(Build.MANUFACTURER);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        services.sendInformationDevice(t);
                        return null;
                    }
                }.execute();
            }

            Intent iLogin = new Intent("finish.login");
            sendBroadcast(iLogin);

            // Finishing here ends the local path; the broadcast is sent first so its receivers run
            // while the user is handled.
            this.finish();
        } else { // User chưa đăng ký trên máy hoặc là userId=0
            // The server decides the user id. The request carries the credentials along with
            // WebServices.systemID and WebServices.sPassword.
            if (checkInternetConnection()) {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_KTDN);
                request.addProperty("Email", email);
                request.addProperty("Password", password);
                request.addProperty("SystemID", WebServices.systemID);
                request.addProperty("SPassword", WebServices.sPassword);
                final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // dotNet makes ksoap2 encode the request in the form a .NET web service expects.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The HTTP call times out after 30000 milliseconds.
                final HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 30000);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // A failed call is only logged; the envelope then holds no usable
                            // response, and reading it in onPostExecute throws into the catch
                            // below, which shows the error toast.
                            androidHttpTransport.call(SOAP_ACTION_KTDN, envelope);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void v) {
                        try {
                            Object result = envelope.getResponse();
                            // The reply must be an integer. For example, "125" gives id 125 and a
                            // successful login, "0" or a negative number gives the
                            // wrong-credentials toast, and non-numeric text throws and gives the
                            // error toast.
                            final int userID = Integer.parseInt(result.toString());
                            if (userID > 0) {
                                Toast.makeText(getBaseContext(), "\u0110\u0103ng nh\u1eadp th\u00e0nh c\u00f4ng!",
                                        Toast.LENGTH_LONG).show();
                                // Preferences, database and network work run off the main thread;
                                // the progress dialog and the closing of the screen are handled in
                                // the pre- and post-execute callbacks.
                                new AsyncTask<Void, Void, Void>() {
                                    private ArrayList<AnPhamSapBao> arrayAnPham;

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // gui thong tin may len WS
                                        ThongTinThietBi t = new ThongTinThietBi();
                                        t.setUserId(userID);
                                        t.setModel(Build.MODEL);
                                        t.setFirmwareVersion(Build.VERSION.RELEASE);
                                        t.setManufacture(Build.MANUFACTURER);
                                        services.sendInformationDevice(t);
                                        // set preferences
                                        editor = sp.edit();
                                        editor.putBoolean("isLogin", true);
                                        editor.putInt("userID", userID);
                                        editor.putString("userKey", Cache.setUserKey(email));
                                        editor.commit();

                                        // update data
                                        User u = new User();
                                        u.setUserID(userID);
                                        u.setEmail(email);
                                        u.setPassword(password);
                                        u.setIsLogin(1);
                                        u.setIsEndLogin(1);
                                        // With no local row the user is inserted. Otherwise the
                                        // userId field, which is never above zero on this path,
                                        // normally means a row stored with id 0 that is updated
                                        // with the server id. The last branch only marks the
                                        // login.
                                        if (!userExists) db.insertUser(u);
                                        else if (userId == 0) db.updateUserIdEqualZero(u);
                                        else db.setUserIsLogin(sp.getInt("userID", 0), 1);

                                        db.setAllUserIsEndLogin(0);
                                        db.setUserIsEndLogin(sp.getInt("userID", 0), 1);
                                        // The library is synchronised only while isLibraryExist is
                                        // unset; -1 and the stored user id are passed to
                                        // dongBo_myLibrary as they are.
                                        if (!sp.getBoolean("isLibraryExist", false)) {
                                            services.dongBo_myLibrary(-1,
                                                    sp.getInt("userID", 0));
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        super.onPostExecute(result);
                                        // This task declares no dialog of its own, so it uses the
                                        // activity-level field, which onDestroy also dismisses.
                                        if (dialog != null) {
                                            dialog.dismiss();
                                            dialog = null;
                                        }
                                        // UI refresh broadcasts go out for the main screen and the
                                        // library before the activity closes.
                                        sendBroadcast(new Intent(MainActivity.ACTION_REFRESH_UI_LOGIN));
                                        sendBroadcast(new Intent(MyLibraryFragment.ACTION_REFRESH_UI));
                                        finish();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // OK and back close the screen before the login ends;
                                        // a dialog can't show on a closed screen
                                        if (!isFinishing()) {
                                            dialog = MyProgressDialog.show(CreateAccountActivity.this, "",
                                                    "\u0110ang x\u1eed l\u00fd...");
                                        }
                                    }
                                }.execute();

                            } else {
                                // A non-positive id means the server rejected the credentials, and
                                // nothing is stored.
                                Toast.makeText(getBaseContext(),
                                        "T\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u00fang!",
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(),
                                    "\u0110a\u0303 co\u0301 l\u00f4\u0303i trong qua\u0301 tri\u0300nh \u0111\u0103ng nh\u00e2\u0323p.\n Xin th\u01b0\u0309 la\u0323i !",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            } else {
                showThongBao();
            }
        }
    }

    /**
     * Blocking form of the username check: it returns true when the email is free, false when the
     * service answers "true" (the email is taken), and null when offline or when the call throws.
     * Because it does network I/O it must run off the main thread.
     */
    public Boolean checkUsername(String Email) {
        Boolean result = null; // null while the service has not answered
        if (checkInternetConnection()) {
            String NAMESPACE = "http://tempuri.org/";
            String URL = Cache.URL;
            String SOAP_ACTION = "http://tempuri.org/KiemTraTenDangNhap";
            String METHOD_NAME = "KiemTraTenDangNhap";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("Email", Email);
            request.addProperty("SystemID", SystemID);
            request.addProperty("SPassword", WebServices.sPassword);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
                    30000);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object result2 = envelope.getResponse();
                // "true" means the email is already taken
                if (result2.toString().equals("true")) {
                    result = false;
                } else {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Runs the username check in the background, then applies the remaining input rules on the
     * main thread and, if they pass, starts registration.
     */
    public class checkUsernameTask extends AsyncTask<String, Void, Void> {
        // null while the service has not answered
        Boolean result = null;
        /**
         * This dialog belongs to the task and hides the activity-level field of the same name
         * inside the task.
         */
        private MyProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            dialog = MyProgressDialog.show(CreateAccountActivity.this, "", "");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String NAMESPACE = "http://tempuri.org/";
            String URL = Cache.URL;
            String SOAP_ACTION = "http://tempuri.org/KiemTraTenDangNhap";
            String METHOD_NAME = "KiemTraTenDangNhap";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // params[0] is the email given to execute by the click handler.
            request.addProperty("Email", params[0]);
            request.addProperty("SystemID", SystemID);
            request.addProperty("SPassword", WebServices.sPassword);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
                    30000);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object result2 = envelope.getResponse();
                if (result2.toString().equals("true")) {
                    result = false;
                } else {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            Log.e("result", result + "");
            // No answer (offline or a failed call) shows the connection notice and skips every
            // other rule.
            if (result == null) {
                showThongBao();
                return;
            }
            check = true;
            if (result == false) {
                message += "Email \u0111a\u0303 \u0111\u01b0\u01a1\u0323c s\u01b0\u0309 du\u0323ng.\n"
                        + "Xin th\u01b0\u0309 email kha\u0301c!";
                txtEmail.setText("");
                txtEmail.requestFocus();
                check = false;
            }else if (email.equals(password)) {
                message += "T\u00ean \u0111\u0103ng nh\u00e2\u0323p kh\u00f4ng \u0111\u01b0\u01a1\u0323c tru\u0300ng m\u00e2\u0323t kh\u00e2\u0309u.\n";
                check = false;
            } else if (password.length() < 5 || password.length() > 20) {
                message += "M\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 5 - 20 ky\u0301 t\u01b0\u0323.\n";
                check = false;
            } else if (!password.equals(password2)) {
                message += "Nh\u00e2\u0323p l\u1ea1i m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng tru\u0300ng.\n";
                txtPassword2.setText("");
                txtPassword2.requestFocus();
                check = false;
            }
            if (check == false) {
                Toast.makeText(CreateAccountActivity.this,
                        message, Toast.LENGTH_LONG).show();
                message = "";
            } else if (txtName.getText().toString().trim().equals("")) {
                Toast.makeText(CreateAccountActivity.this,
                        "Vui l\u00f2ng nh\u1eadp h\u1ecd t\u00ean!"
                        , Toast.LENGTH_LONG).show();
                txtName.requestFocus();
            } else {
                // Registration request: it sends the captured email, password, name and phone with
                // SystemID, sPassword, RegisterOS and the device's local IP.
                new AsyncTask<Void, Void, Boolean>() {
                    // Stays false on an exception or on any reply other than "true", so every
                    // failure path ends in the error toast.
                    boolean kq = false;
                    private MyProgressDialog dialog = null;

                    @Override
                    protected void onPreExecute() {
                        dialog = MyProgressDialog.show(
                                CreateAccountActivity.this, null, null);
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {

                        SoapObject request = new SoapObject(NAMESPACE,
                                METHOD_NAME);
                        request.addProperty("Email", email);
                        request.addProperty("Password", password);
                        request.addProperty("FullName", name);
                        request.addProperty("Phone", phone);
                        request.addProperty("SystemID", SystemID);
                        request.addProperty("SPassword", WebServices.sPassword);
                        request.addProperty("RegisterOS", 3);
                        request.addProperty("RegisterIP",
                                Cache.getLocalIpAddress());

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(
                                URL, 30000);
                        try {
                            androidHttpTransport.call(SOAP_ACTION, envelope);
                            Object result = envelope.getResponse();
                            if (result.toString().equals("true")) {
                                kq = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return kq;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {

                        // Success sets the flag before showing the activation dialog, so the
                        // button and the back key switch to login mode even if that dialog is
                        // dismissed without OK.
                        if (result) {
                            isRegisterSuccess = true;
                            showTBKichHoat();
                        } else {
                            Toast.makeText(getBaseContext(),
                                    "\u0110a\u0303 co\u0301 l\u00f4\u0303i trong qua\u0301 tri\u0300nh \u0111\u0103ng ky\u0301.\n Xin th\u01b0\u0309 la\u0323i !",
                                    Toast.LENGTH_LONG).show();
                        }
                        // The progress dialog is dismissed after the result is handled, on success
                        // and on failure alike.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }.execute();
            }
        }
    }

    private boolean checkInternetConnection() {
        // Uses the application context, so the check does not hold a reference to this activity.
        return MyUtils.checkInternetConnection(getApplicationContext());

    }

    /**
     * Shows the notice layout with an OK button that only closes the dialog; callers use it when
     * there is no connection or no answer.
     */
    private void showThongBao() {
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.layout_thongbao, null);
        new AlertDialog.Builder(this).setTitle("Th\u00f4ng b\u00e1o").setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    /**
     * The OK button starts the login and then finishes the activity at once, so a network login
     * still runs after the screen closes; the dialog guard in the nested task covers that case.
     */
    private void showTBKichHoat() {
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.layout_thongbao_kichhoat, null);
        new AlertDialog.Builder(this).setTitle("Th\u00f4ng b\u00e1o").setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Intent iLogin = new Intent("finish.login");
                        CreateAccountActivity.this.sendBroadcast(iLogin);

                        xuLySauKhiDangKy(email, password);
                        CreateAccountActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Activity-level progress dialog, set only by the nested login task; onDestroy also clears it.
     */
    private MyProgressDialog dialog = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is destroyed while a progress dialog is still showing, it is dismissed
        // here so the window does not outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After a successful registration, back also performs the login. super still receives the
        // key afterwards, so normal back handling follows.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isRegisterSuccess) {
            Intent iLogin = new Intent("finish.login");
            this.sendBroadcast(iLogin);

            xuLySauKhiDangKy(email, password);
        }

        return super.onKeyDown(keyCode, event);
    }
}
