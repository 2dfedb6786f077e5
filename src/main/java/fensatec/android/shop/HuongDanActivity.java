/*
 * Shows a bundled HTML user guide from the app assets in a WebView, under a toolbar whose back
 * icon finishes the activity. In onDestroy the WebView is cleared and destroyed after the base
 * call, and the field is then set to null.
 */
package fensatec.android.shop;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import sapbao.android.golf.R;

public class HuongDanActivity extends ActionBarActivity {

	WebView wv;
	TextView toolbar_title;
	private ImageView btnClose;
    private ImageView refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		Toolbar toolbar = (Toolbar) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_webview);
		setSupportActionBar(toolbar);
		toolbar_title = (TextView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_title);
		// Clearing the action bar title leaves only the custom toolbar_title text visible.
		getSupportActionBar().setTitle(null);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar_title.setText("Hướng dẫn");

		wv = (WebView) findViewById(sapbao.android.baocongantphcm.R.id.webView1);
        refresh = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.imageRefresh);
		wv.loadUrl("file:///android_asset/huongdan/index.html");
		btnClose = (ImageView)findViewById(R.id.btnClose);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HuongDanActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is cleared before it is destroyed, and the reference is dropped afterwards
		// so it is not used again.
		wv.clearView();
		wv.destroy();
		wv = null;
	}
	
}
