/*
 * Reads a card serial and PIN and rejects the request on the spot when either is blank. Otherwise
 * it sends both, with the stored user id, to WebServices.napTheCao on a background thread behind a
 * progress dialog. A true result broadcasts TaiKhoanActivity's refresh action and closes the
 * screen. A false result keeps the screen open with a toast, so the user can correct the card
 * details.
 */
package fensatec.android.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fensatec.android.login.TaiKhoanActivity;
import fensatec.android.webservice.WebServices;
import fensatec.android.widgets.MyProgressDialog;

import sapbao.android.golf.R;

/**
 * Tops up the account with a phone card's serial and PIN.
 */
public class NapTheCaoActivity extends ActionBarActivity {
    private EditText txtSerial, txtPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_napthecao);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the default title so that only the custom toolbar_title text shows.
        getSupportActionBar().setTitle(null);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Nạp thẻ cào");
        // This screen gives toolbar_view no click handler, so it is hidden.
        findViewById(R.id.toolbar_view).setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtSerial = (EditText) findViewById(R.id.txtSerial);
        txtPin = (EditText) findViewById(R.id.txtPin);
        findViewById(R.id.btnNapThe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as blank.
                final String serial = txtSerial.getText().toString().trim();
                final String pin = txtPin.getText().toString().trim();
                if (serial.equals("") || pin.equals("")) {
                    Toast.makeText(NapTheCaoActivity.this, "Vui lòng nhập đầy đủ thông tin", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The network call runs off the UI thread; serial and pin are final so the task
                // can capture them.
                new AsyncTask<Void, Void, Boolean>() {
                    private MyProgressDialog dialog;

                    @Override
                    protected void onPreExecute() {
                        dialog = MyProgressDialog.show(NapTheCaoActivity.this, "", "Đang xử lý...");
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // The id comes from MyFileRef and is 0 when the key is absent; it is sent
                        // as is.
                        int userID = getSharedPreferences("MyFileRef", MODE_PRIVATE).getInt("userID", 0);
                        return new WebServices(NapTheCaoActivity.this).napTheCao(userID, serial, pin);
                    }

                    @Override
                    protected void onPostExecute(Boolean ok) {
                        // The dialog is dismissed first, for both outcomes.
                        dialog.dismiss();
                        if (ok) {
                            // This broadcast is sent only on success, before the screen closes.
                            sendBroadcast(new Intent(TaiKhoanActivity.ACTION_REFRESH_TAI_KHOAN));
                            finish();
                        } else {
                            Toast.makeText(NapTheCaoActivity.this, "Thẻ không hợp lệ hoặc đã được sử dụng!", Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            }
        });
    }
}
