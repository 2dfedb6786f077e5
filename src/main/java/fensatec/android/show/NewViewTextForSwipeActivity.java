/*
 * Displays one article's HTML, received in the "noidung" extra, in a WebView, with the publication
 * name from "tenAnPham" in the header. The close button ends the screen. The footer's zoom buttons
 * move the WebView's default font size up or down by one point per tap, tracked in the fontSize
 * field.
 */
package fensatec.android.show;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import sapbao.android.golf.R;

public class NewViewTextForSwipeActivity extends Activity{
	int fontSize;
	String tenAnPham = "", noidung = "";
 
    TextView  txtPageName,txtpageNo;
    LinearLayout weblinear1, weblinear2;
    WebView web1;
    LinearLayout header;
	LinearLayout footer;
	Button btnZoomIn, btnZoomOut, btnClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview_new);
		//phan lay du lieu
		Bundle b = getIntent().getExtras();
		if(b!=null){
			noidung = b.getString("noidung");
			tenAnPham = b.getString("tenAnPham");
		}
		
		web1 = (WebView)findViewById(sapbao.android.baocongantphcm.R.id.web1);
		// Starting from the WebView's current default means the first tap moves one step from it,
		// e.g. 16 becomes 17 after zoom in.
		fontSize = web1.getSettings().getDefaultFontSize();
		
		// Both helpers run after the extras are read, because createHeader shows tenAnPham.
		createHeader();
		createFooter();
		
		// An empty base URL is passed, and the content is treated as HTML in UTF-8.
		web1.loadDataWithBaseURL("",noidung, "text/html","UTF-8", "");
		web1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);		
	}

	public void createHeader(){
		header = (LinearLayout)findViewById(sapbao.android.baocongantphcm.R.id.top_header2);
		txtPageName = (TextView)findViewById(sapbao.android.baocongantphcm.R.id.txtPageName);
		txtPageName.setText(tenAnPham);
		
		btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void createFooter(){
		footer = (LinearLayout)findViewById(sapbao.android.baocongantphcm.R.id.bottom_footer2);
		// Made visible here so the zoom buttons can be used whatever the layout's default
		// visibility is.
		footer.setVisibility(View.VISIBLE);
		
		btnZoomIn = (Button)findViewById(sapbao.android.baocongantphcm.R.id.btnZoomIn);
		btnZoomOut = (Button)findViewById(sapbao.android.baocongantphcm.R.id.btnZoomOut);
		btnZoomIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fontSizePlus(web1);
			}
		});
		
		btnZoomOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fontSizeMinus(web1);
			}
		});
	}
	
	private void fontSizePlus(WebView web) {
		// No bounds are checked here; each tap changes the size by exactly one, e.g. three taps
		// from 16 give 19.
		fontSize = fontSize + 1;
		changeFontSize(web, fontSize);
	}
	
	private void fontSizeMinus(WebView web) {
		fontSize = fontSize - 1;
		changeFontSize(web, fontSize);
	}
	
	private void changeFontSize(WebView web, int value) {
		// Uses the field rather than value; both hold the same number because the plus and minus
		// methods update fontSize just before calling this.
		web.getSettings().setDefaultFontSize(fontSize);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only asks the runtime to collect; the WebView is not cleared here.
		System.gc();
	}
}
