/*
 * Shows a utilities screen: a list of option labels taken from arrStr, where each tap is matched
 * back to a label and opens the password request, account or guide screen, an about dialog, or the
 * share action. The "typeScreen" value in the "MyFileRef" preferences decides which navigation
 * views get wired. The navigation handlers broadcast a set of "finish.*" actions so other screens
 * close, then close this one. A receiver registered in onResume lets other screens close this one
 * through "finish.tienich". showMenu, hideMenu and dieuKhienMenu animate linearMenu in and out.
 */
package fensatec.android.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensatec.android.database.Database;
import fensatec.android.MainActivity;
import fensatec.android.login.RequestPasswordActivity;
import fensatec.android.login.TaiKhoanActivity;
import fensatec.android.objects.User;
import fensatec.android.optimize_list.OptionListAdapter;
import fensatec.android.utils.MyUtils;

import java.util.ArrayList;

import sapbao.android.golf.R;

public class TienIchActivity extends Activity{

	private LinearLayout linearMenu;
	private Button btnSapBao;
	private Button btnThuVien;
	private SharedPreferences sp;
	
	//phan listview
	private ArrayList<String> arrayOption = new ArrayList<String>();
	/**
	 * Taps are dispatched by comparing the tapped label with these entries, so order matters:
	 * index 0 opens the password request (only when online), 1 the account screen, 2 the guide, 3
	 * the about dialog, and anything else shares; renaming or reordering a label changes which
	 * action runs.
	 */
	private String[] arrStr = {"Đổi mật khẩu", "Tài khoản", "Hướng dẫn", "Gi\u01a1\u0301i thi\u00ea\u0323u", "Chia sẻ"};
	private TextView email;
	private SharedPreferences.Editor editor;
	private boolean isFirst = true;
	private ImageView icon;
	private Database db;
	private ImageView sapBao;
	private ImageView library;
	/**
	 * Kept in a field so the anonymous listeners can pass the activity to MyUtils, since inside
	 * them `this` is the listener.
	 */
	private Context context = this;
	
	
	/**
	 * hideMenu removes pending posts of runnable from this handler.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Define a new Runnable which hides the menu.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			hideMenu();
		}
	};
	
	
	private ListView lvOption;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tienich);

		// The same preferences file and "typeScreen" key are read by ListTextActivity, so both
		// screens follow one setting.
		sp = getSharedPreferences("MyFileRef", MODE_PRIVATE);
		db = Database.getInstance(TienIchActivity.this);
		lvOption = (ListView)findViewById(sapbao.android.baocongantphcm.R.id.lvOption);
		email = (TextView)findViewById(sapbao.android.baocongantphcm.R.id.emailText);
		icon = (ImageView)findViewById(R.id.icon);
		linearMenu = (LinearLayout) findViewById(R.id.linearMenu);
		btnSapBao = (Button) findViewById(R.id.btnSapBao);
		btnThuVien = (Button) findViewById(R.id.btnThuVien);
		if (btnThuVien != null) {
			btnThuVien.setVisibility(View.GONE);
		}
		
		// If no user is found, the email view keeps whatever text the layout gives it.
		User user = db.getUserLogined(1);
		if (user != null) {
			String email1 = user.getEmail();
			email.setText(email1);
		}
		
		// arrayOption is the adapter's backing list; the click handler reads labels from it by
		// position.
		for (String str : arrStr) {
			arrayOption.add(str);
		}
		OptionListAdapter adapter = new OptionListAdapter(this.getApplicationContext(), R.layout.layout_tienich, arrayOption);
		lvOption.setAdapter(adapter);
		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (arrayOption.get(position).equals(arrStr[0])) {
					// Without a connection the password screen is not opened and the notice dialog
					// is shown instead.
					if (checkInternetConnection()) {
						Intent intent = new Intent(TienIchActivity.this, RequestPasswordActivity.class);
						startActivity(intent);
					}else {
						showThongBao();
					}
				}else if (arrayOption.get(position).equals(arrStr[1])) {
					Intent intent = new Intent(TienIchActivity.this, TaiKhoanActivity.class);
					startActivity(intent);
				}else if (arrayOption.get(position).equals(arrStr[2])) {
					Intent intent = new Intent(TienIchActivity.this, HuongDanActivity.class);
					startActivity(intent);
					
				}else if (arrayOption.get(position).equals(arrStr[3])) {
					showGioiThieu();
				}else {
					// Reached for arrStr[4] and for any label that matches none of the first four.
					MyUtils.share(context);
				}
			}
		});
		
		// Defaults to 0 when the key is absent; 1 or 2 wires the left-menu images, 0 calls
		// setTimeOutMenu, and any other value does neither.
		int screenRef2 = sp.getInt("typeScreen", 0);
		//lay doi tuong tu layout leftmenu
		if(screenRef2 == 2 ||screenRef2 == 1 ){
			sapBao  = (ImageView) findViewById(R.id.sapBao);
			library = (ImageView) findViewById(R.id.library);
			// The layout may not contain these views, hence the null checks; both are hidden, so
			// their listeners only run if something makes them visible.
			if(sapBao != null){
				// xet su kien cho nut sap bao
				sapBao.setVisibility(View.GONE);
				sapBao.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unlike btnSapBao, this only closes the screen and sends no broadcasts.
						finish();
					}
				});
			}
			
			if(library != null){
				// xet su kien cho nut thu vien
				library.setVisibility(View.GONE);
				library.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						thuvien();
					}
				});
			}
		}
		
		// Hidden like the other navigation buttons; its listener routes through sapbao(), which
		// checks the connection first.
		if (btnSapBao != null) {
			btnSapBao.setVisibility(View.GONE);
			btnSapBao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sapbao();
				}
			});
		}
		
		if (btnThuVien != null) {
			btnThuVien.setVisibility(View.GONE);
			btnThuVien.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					thuvien();
				}
			});
		}
				
		// Tapping the icon behaves like the library button: it broadcasts the finish actions and
		// closes this screen.
		if(icon != null){
			icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					thuvien();
				}
			});
		}
		
		if(screenRef2 == 0){
			setTimeOutMenu();
		}
	}
	
	
	
	/**
	 * ham xy ly su kien cho nut sap bao
	 * */
	protected void sapbao() {
		// The finish broadcasts go out before MainActivity starts, so screens listening for them
		// close and do not stay stacked under the newsstand. With no connection nothing is
		// sent and nothing closes.
		if (checkInternetConnection()) {
			Intent intent9 = new Intent("finish.notdownloaded");
			sendBroadcast(intent9);
			
			Intent intent = new Intent("finish.viewpager");
			sendBroadcast(intent);
			
			Intent intent3 = new Intent("finish.danhsachanpham");
			sendBroadcast(intent3);
			
			Intent intent4 =new Intent("finish.shop");
			sendBroadcast(intent4);
				
			Intent intent5 = new Intent("finish.order");
			sendBroadcast(intent5);
			
			Intent intent6 =new Intent("finish.search");
			sendBroadcast(intent6);
			
			Intent intent7 = new Intent("finish.explore");
			sendBroadcast(intent7);
			
			// MainActivity is started before finish(), so the user lands on it rather than on
			// whatever was under this screen.
			Intent orderActiv=new Intent(TienIchActivity.this,MainActivity.class);
			startActivity(orderActiv);
			finish();
		}else {
			showThongBao();
		}
		
	}
	
	/**
	 * ham su ly su kien cho nut thu vien
	 * */
	private void thuvien(){
		// No connection check and no new activity, so after finish() the user returns to whichever
		// screen below does not listen for these actions; this set sends "finish.recyclebin" but
		// not "finish.order", unlike sapbao().
		Intent intent9 = new Intent("finish.notdownloaded");
		sendBroadcast(intent9);
		
		Intent intent = new Intent("finish.viewpager");
		sendBroadcast(intent);
		
		Intent intent3 = new Intent("finish.danhsachanpham");
		sendBroadcast(intent3);
		
		Intent intent4 =new Intent("finish.shop");
		sendBroadcast(intent4);
		
		Intent intent8 =new Intent("finish.recyclebin");
		sendBroadcast(intent8);
		
		Intent intent5 =new Intent("finish.search");
		sendBroadcast(intent5);
		
		Intent intent7 = new Intent("finish.explore");
		sendBroadcast(intent7);
		
		finish();
	}
	
	/**
	 * Inflates the about layout and shows it in a dialog titled with the same text as arrStr[3].
	 */
	private void showGioiThieu() {
		LayoutInflater factory = getLayoutInflater();
		final View textEntryView = factory.inflate(R.layout.layout_about, null);
		TextView tAddress = (TextView)textEntryView.findViewById(R.id.tv);
		// LinkMovementMethod makes links in both text views tappable inside the dialog.
		tAddress.setMovementMethod(LinkMovementMethod.getInstance());
		TextView tAddress2 =(TextView)textEntryView.findViewById(R.id.tv2);
		tAddress2.setMovementMethod(LinkMovementMethod.getInstance());
		new AlertDialog.Builder(this)
		.setTitle("Gi\u01a1\u0301i Thi\u00ea\u0323u").setView(textEntryView)
		.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
			// The empty handler is enough because the dialog closes itself when its button is
			// pressed.
			public void onClick(DialogInterface dialog,	int whichButton) {
			}
		})
		.show();
	}

	/**
	 * ham kiem tra internet
	 * */
	private boolean checkInternetConnection() {
		// Shared by the password option and sapbao() to decide between navigating and showing the
		// notice.
		return MyUtils.checkInternetConnection(context);
	}
	
	/**
	 * Shown whenever an action needs a connection and none is available.
	 */
	private void showThongBao(){
		LayoutInflater factory = getLayoutInflater();
		final View textEntryView = factory.inflate(R.layout.layout_thongbao, null);
		new AlertDialog.Builder(this)
		.setTitle("Thông báo").setView(textEntryView)
		.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int whichButton) {
			}
		})
		.show();
	}
	
	/**
	 * Created in onResume and released in onDestroy; it stays registered while the screen is
	 * paused, so "finish.tienich" closes it even from the background.
	 */
	private BroadcastReceiver receiverFinish;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume runs on every return to the foreground and nothing unregisters in onPause, so
		// the previous receiver is removed first to keep only one registration.
		if (receiverFinish != null) {
			unregisterReceiver(receiverFinish);
		}
		receiverFinish = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {
				if (intent.getAction().equals("finish.tienich")) {
					finish();
				}
			}
			
		};
		registerReceiver(receiverFinish, new IntentFilter("finish.tienich"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the last registration so the receiver does not outlive the activity.
		if (receiverFinish != null) {
			unregisterReceiver(receiverFinish);
		}
	}
	
	/**
	 * ham thiet lap timeout an menu (hien khong lam gi)
	 */
	private void setTimeOutMenu() {
	}
	
	/**
	 * Show the menu 
	 */
	private void showMenu() {
		if (linearMenu != null) {
			// The animation is attached before the visibility change so it plays as the menu
			// appears.
			Animation animation = AnimationUtils.loadAnimation(
					this, R.anim.show_toolbar);
			linearMenu.setAnimation(animation);
			linearMenu.setVisibility(View.VISIBLE);
			setTimeOutMenu();
		}
	}
	
	/**
	 * Hide the menu
	 */
	private void hideMenu() {
		// Removing queued posts means a manual hide also cancels any hide already scheduled on the
		// handler.
		handler.removeCallbacks(runnable);
		if (linearMenu != null) {
			Animation animation = AnimationUtils.loadAnimation(
					this, R.anim.hide_toolbar);
			linearMenu.setAnimation(animation);
			linearMenu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Dieu khien menu
	 * Hien hoac an
	 */
	private void dieuKhienMenu() {
		if (linearMenu != null) {
			// Only GONE counts as hidden; VISIBLE or INVISIBLE both lead to hideMenu.
			if (linearMenu.getVisibility() == View.GONE) {
				showMenu();
			} else {
				hideMenu();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Key events are passed straight to the default handling, so Back closes the screen as
		// usual.
		return super.onKeyDown(keyCode, event);
	}

}
