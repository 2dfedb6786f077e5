/*
 * Opens the payment page given in the "url" intent extra inside a WebView with JavaScript enabled.
 * When the page navigates to the verification address, the activity broadcasts "finish.thanhtoan"
 * and closes. onDestroy sends the same broadcast, so every way out of the activity announces it.
 * The back key steps through WebView history first and closes the activity only when there is none
 * left.
 */
package fensatec.android.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import sapbao.android.golf.R;

public class LauchWebPayPalActivity extends ActionBarActivity {
	private WebView _webView;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Toolbar toolbar = (Toolbar) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_webview);

		TextView toolbar_title = (TextView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_title);
		toolbar_title.setText("Thanh toán bằng Paypal");
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(null);
		
		ImageView toolbar_thumble = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_view);
		toolbar_thumble.setVisibility(View.GONE);

		toolbar.setNavigationIcon(R.drawable.ic_back);
		// khu do su kien quay lai
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LauchWebPayPalActivity.this.finish();
			}
		});
		
		//an jeu
		ImageView toolbar_tuy_chon = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_tuy_chon);
		toolbar_tuy_chon.setVisibility(View.GONE);
		
		ImageView toolbar_tuy_chon_xoa = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_tuy_chon_xoa);
		toolbar_tuy_chon_xoa.setVisibility(View.GONE);
		
		ImageView toolbar_del_ap = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_del_ap);
		toolbar_del_ap.setVisibility(View.GONE);
		
		ImageView toolbar_restore = (ImageView) findViewById(sapbao.android.baocongantphcm.R.id.toolbar_restore);
		toolbar_restore.setVisibility(View.GONE);

		// This replaces the listener set above, so the back icon clears _webView before finishing.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_webView = null;
				LauchWebPayPalActivity.this.finish();
				
			}
		});

		_webView = (WebView) findViewById(sapbao.android.baocongantphcm.R.id.webView1);
		bar = (ProgressBar) findViewById(sapbao.android.baocongantphcm.R.id.web_view_progress_bar);
		bar.setVisibility(View.GONE);

		
		_webView.getSettings().setJavaScriptEnabled(true);
		
		
		_webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The match is exact string equality. A different scheme or an added query string
				// does not match, and that page loads normally.
				if(url.equals("http://publisher.example/verifypaymentpp.aspx")){
					Intent intent = new Intent("finish.thanhtoan");
					// The broadcast is sent here and again in onDestroy, so on this path receivers
					// get the action twice.
					sendBroadcast(intent);
					LauchWebPayPalActivity.this.finish();
					return true;
				}
				
				// Returning false lets the WebView load every other URL itself.
				return false;
			}
			
		});
		

		
		Bundle b = this.getIntent().getExtras();
		// With no extras the activity closes. Extras without a "url" key leave it open on a blank
		// WebView.
		if (b != null) {
			String url = b.getString("url");
			if (url != null) {
				_webView.loadUrl(url);
				_webView.requestFocus(View.FOCUS_DOWN);
			}
			
		} else {
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent("finish.thanhtoan");
		sendBroadcast(intent);
		if(_webView != null){
			_webView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first moves through the WebView's history. With no history left, it nulls the
			// view and finishes.
			if (_webView != null && _webView.canGoBack()) {
				_webView.goBack();
				return true;
			}else if(_webView != null){
				try {
					_webView = null;
					LauchWebPayPalActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		// Other keys, and back when _webView is already null, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
}
