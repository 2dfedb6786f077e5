/*
 * Lets a user set a new password for an email address through two SOAP calls to a remote service.
 * onCreate sets up the toolbar and the form, and fills in the email from an "email" extra when one
 * is present. The request button checks that both fields are filled, then starts an AsyncTask. The
 * task shows a progress dialog, confirms in the background through existsUsername that the account
 * exists, and only then sends the email and new password. onPostExecute closes the shared dialog
 * field, picks one of three toasts from the isExist and success flags, and finishes the screen on
 * success; onDestroy also dismisses that dialog if the task is still running.
 */
package fensatec.android.login;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fensatec.android.cache.Cache;
import fensatec.android.webservice.WebServices;
import fensatec.android.widgets.MyProgressDialog;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sapbao.android.golf.R;

public class RequestPasswordActivity extends ActionBarActivity {
    /**
     * Shared by the AsyncTask callbacks and onDestroy; each of them resets it to null after
     * dismissing, so the other never dismisses it a second time.
     */
    MyProgressDialog dialog = null;
    EditText txtEmail;
    private EditText txtPassword;
    Button btnRequest;
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Endpoint used only for the password-change call; existsUsername declares its own endpoint
     * locally.
     */
    private static final String URL = Cache.URL;
    private static final String SOAP_ACTION = "http://tempuri.org/QuenMatKhau";
    private static final String METHOD_NAME = "QuenMatKhau";

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forgotpassword);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_title)).setText("Quên mật khẩu");
        setSupportActionBar(toolbar);
        // Clears the default action bar title so only the custom toolbar_title text is visible.
        getSupportActionBar().setTitle(null);
        // Hides every toolbar action icon, since this screen offers none of those actions.
        ImageView toolbar_thumble = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_view);
        toolbar_thumble.setVisibility(View.GONE);
        ImageView toolbar_tuy_chon = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_tuy_chon);
        toolbar_tuy_chon.setVisibility(View.GONE);
        ImageView toolbar_tuy_chon_xoa = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_tuy_chon_xoa);
        toolbar_tuy_chon_xoa.setVisibility(View.GONE);
        ImageView toolbar_del_ap = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_del_ap);
        toolbar_del_ap.setVisibility(View.GONE);
        ImageView toolbar_restore = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_restore);
        toolbar_restore.setVisibility(View.GONE);
        // The back arrow simply closes the screen without sending anything.
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        // The font is loaded from assets once and shared by both input fields.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DroidSansFallback.ttf");
        txtEmail.setTypeface(typeface);
        txtPassword.setTypeface(typeface);

        btnRequest = (Button) findViewById(R.id.btnRequest);

        // When the account screen opens this one, it passes the displayed email as the "email"
        // extra, so the cursor goes straight to the new-password field.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            txtEmail.setText(extras.getString("email"));
            txtPassword.requestFocus();
        }

        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on the UI thread and captured as finals, because doInBackground must not
                // touch the views.
                final String email = txtEmail.getText().toString();
                final String password = txtPassword.getText().toString();

                // If either field is empty, no network call is made and a short toast is shown
                // instead.
                if (!email.equals("") && !password.equals("")) {
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        // Written in doInBackground and read in onPostExecute; both start false,
                        // so a task that stops early reports failure.
                        boolean success = false;
                        boolean isExist = false;

                        @Override
                        protected void onPreExecute() {
                            dialog = MyProgressDialog.show(RequestPasswordActivity.this, "", "\u0110ang g\u01a1\u0309i th\u00f4ng tin v\u00ea\u0300 server...");
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // existsUsername returns false only when the server answers "false",
                            // so a failed check still lets the change request go ahead.
                            isExist = existsUsername(email);
                            if (isExist) {
                                // The request carries the email, the new password and the
                                // SystemID/SPassword credentials held by WebServices.
                                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                                request.addProperty("Email", email);
                                request.addProperty("NewPassword", password);
                                request.addProperty("SystemID", WebServices.systemID);
                                request.addProperty("SPassword", WebServices.sPassword);
                                // Declare the version of the SOAP request
                                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                                // Makes ksoap2 encode the parameters in the form an ASP.NET web
                                // service expects.
                                envelope.dotNet = true;

                                envelope.setOutputSoapObject(request);

                                // A 30000 ms timeout; a timeout surfaces as an exception in the
                                // catch below.
                                HttpTransportSE transport = new HttpTransportSE(URL, 30000);

                                try {
                                    // this is the actual part that will call the webservice
                                    transport.call(SOAP_ACTION, envelope);

                                    // Only a reply whose text is exactly "true" counts as success;
                                    // any other reply, a null response (its NullPointerException
                                    // is caught below) or a transport error leaves success false.
                                    Object response = envelope.getResponse();
                                    if (response.toString().equals("true")) {
                                        success = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // The dialog is closed before any toast, whatever the outcome.
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            // Three outcomes: an unknown email, an accepted change (toast, then
                            // finish), or a rejected or failed change, which leaves the form open
                            // for another try.
                            if (!isExist) {
                                Toast.makeText(RequestPasswordActivity.this,
                                        "Tên đăng nhập không tồn tại\nVui lòng thử lại",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                if (success) {
                                    Toast.makeText(getBaseContext(),
                                            "M\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i \u0111a\u0303 \u0111\u01b0\u01a1\u0323c reset va\u0300 g\u01a1\u0309i v\u00ea\u0300 email cu\u0309a ba\u0323n!",
                                            Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(getBaseContext(),
                                            "\u0110a\u0303 co\u0301 l\u00f4\u0303i trong qua\u0301 tri\u0300nh reset password.\n Xin th\u01b0\u0309 la\u0323i !",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    };

                    task.execute();
                } else {
                    Toast.makeText(RequestPasswordActivity.this,
                            "Vui lo\u0300ng nh\u00e2\u0323p \u0111\u00e2\u0300y \u0111u\u0309 th\u00f4ng tin",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Kiểm tra tên đăng nhập trên server
    public Boolean existsUsername(String Email) {
        // Asks the KiemTraTenDangNhap operation whether the email exists, sending the same service
        // credentials; these locals shadow the class constants of the same names.
        String NAMESPACE = "http://tempuri.org/";
        String URL = "http://ws.newsapp.example/MobileWS/MobileService.asmx";
        String SOAP_ACTION = "http://tempuri.org/KiemTraTenDangNhap";
        String METHOD_NAME = "KiemTraTenDangNhap";
        // Starts true, so only an explicit "false" reply rejects the email; for example, a call
        // that times out after 30000 ms returns true.
        Boolean flag = true;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);


        request.addProperty("Email", Email);
        request.addProperty("SystemID", WebServices.systemID);
        request.addProperty("SPassword", WebServices.sPassword);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(URL, 30000);

        try {
            httpTransport.call(SOAP_ACTION, envelope);

            Object response = envelope.getResponse();

            // Compares the reply as text, so a boolean false and the string "false" both match.
            if (response.toString().equals("false")) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog left open by a task that is still running.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
