/*
 * Shows the signed-in user's saved publications as a grid. Tapping an item opens it, or in
 * selection mode ticks it so several can be marked removed. onCreateView reads screen size and
 * stored preferences to choose grid columns and thumbnail width, then loads the saved list for the
 * stored userID from the local database. It broadcasts ACTION_ICON_CHECK when that list is empty
 * and ACTION_MY_LIBRARY otherwise, so the host can pick its toolbar icon. A receiver registered in
 * onCreateView handles refresh, selection-mode and delete broadcasts, each ending with
 * notifyDataSetChanged on the adapter; onDestroy unregisters it.
 */
package fensatec.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import fensatec.android.ads.AppConfig;
import fensatec.android.cache.Cache;
import fensatec.android.database.Database;
import fensatec.android.login.LoginActivity;
import fensatec.android.objects.AnPhamSapBao;
import fensatec.android.quick_action.QuickAction;
import fensatec.android.shop.TaiThongTinActivity;
import fensatec.android.show.SimpleViewPagerActivity;
import fensatec.android.utils.MyUtils;
import fensatec.android.utils.SetImageOnline_Offline;
import fensatec.android.webservice.WebServices;
import fensatec.android.widgets.MyProgressDialog;
import fensatec.android.widgets.ScrollableGridView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import sapbao.android.golf.R;

public class MyLibraryFragment extends Fragment{

	/**
	 * Reads arrAnPhamSave directly, so it must be notified whenever that list is replaced or an
	 * item's checkbox state changes.
	 */
	private CacKyKhacAdapter adapter;
	private ScrollableGridView grid;
	private LayoutInflater inflater;
	/**
	 * widthSmall is the thumbnail width computed in onCreateView; it sizes SetImageOnline_Offline
	 * and, when heightSmall is positive, each cell's image.
	 */
	private int widthSmall, heightSmall;
	private int widthLarge, heightLarge;
	private int widthLogo, heightLogo;
	private int widthScreen, heightScreen;
	private SetImageOnline_Offline setImageSmall, setImageLarge;
	private ImageView imgAbove, imgCover, imgLogo;
	private ImageView imageTienIch, imageQuangCao, imageThuVien;
	private TextView txtTen, txtKy;
	private TextView txtCacKyKhac, txtMuaTronBo;
	private LinearLayout linearMenu, linearNoAdmob;
	private LinearLayout linearMua, linearMuaTronBo;
	private LinearLayout linearThemVaoTruyenCuaToi;
	private LinearLayout layoutQuangCao;
	private Button btnAddToLibrary;
	private Database db;
	private SharedPreferences sp;
	private MyProgressDialog dialog;
	private File cacheDir;
	/**
	 * maAnPham comes from the host activity's intent extra MAANPHAM and stays 0 when there are no
	 * extras; requestLogin and the ACTION_REFRESH_UI lookup use it.
	 */
	private int maAnPham, orientation,isPosition;
	private ScrollView scrollViewMain;
	private WebServices services;
	private Context context=getActivity();
	private Activity activity=getActivity();

	private AnPhamSapBao ap = null;
	private AnPhamSapBao anphamCover = null;
	private AnPhamSapBao anphamAddLibrary = null;
	private QuickAction qa = null;
	private AddToLibraryTask addToLibraryTask;
	public static final String ACTION_REFRESH_UI = "ACTION_REFRESH_UI";
	public static final String ACTION_CLICK_TUY_CHON="ACTION_CLICK_TUY_CHON";
	public static final String ACTION_CLICK_XOA_AN_PHAM="ACTION_CLICK_XOA_AN_PHAM";
	public static final String ACTION_CLICK_XOA_CHECK="ACTION_CLICK_XOA_CHECK";
	public static final String ACTION_LOGIN = "ACTION_LOGIN";
	public static final int ACTION_GO_TO_LIBRARY = 1;
	public static final int ACTION_BUY = 2;
	/**
	 * isClickTuyChon is selection mode: set by ACTION_CLICK_TUY_CHON, cleared by
	 * ACTION_CLICK_XOA_CHECK, and it switches item taps from opening to ticking.
	 */
	private boolean isClickTuyChon=false;
	/**
	 * Becomes true on the first tick; until then getView draws every checkbox unticked whatever
	 * the items hold.
	 */
	private boolean isClickCheckBox=false;
	private ArrayList<Integer> arrCheckBox = new ArrayList<>();
	/**
	 * The list behind the grid; it is replaced from the database on create, on refresh and after a
	 * delete.
	 */
	private ArrayList<AnPhamSapBao> arrAnPhamSave = new ArrayList<>();
	boolean isExit = false;
	/**
	 * Static, so other classes can read it; true from onStart until onDestroy.
	 */
	public static boolean isExist = false;
	private BroadcastReceiver receiver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		services = new WebServices(getActivity());
		Cache app = (Cache) getActivity().getApplication();
		
		app.getTracker(Cache.TrackerName.APP_TRACKER); 
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View rootView =  inflater.inflate(R.layout.activity_order, container, false);
		// Holds userID and typeScreen; userID 0 is treated as not signed in by the checks below.
		sp = getActivity().getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
		widthScreen = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		heightScreen = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		orientation = getActivity().getWindowManager().getDefaultDisplay().getOrientation();

		// Replaces the display's rotation with the value Cache.changeOrientation derives from
		// width and height, and that value is what the Surface.ROTATION_* comparisons below test.
		orientation = Cache.changeOrientation(widthScreen, heightScreen);

		registerReceiver();
		db = Database.getInstance(getActivity());

		// Builds a per-user image folder, pictures/<userID>/Images_AnPham, creating each level if
		// missing; with no user it uses the folder named 0.
		cacheDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), sp.getInt("userID", 0) + "");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		cacheDir = new File(cacheDir, "Images_AnPham");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		scrollViewMain = (ScrollView) rootView.findViewById(R.id.scrollViewMain);

		txtCacKyKhac = (TextView) rootView.findViewById(R.id.txtKyPhatHanhKhac);
		layoutQuangCao = (LinearLayout) rootView.findViewById(R.id.layoutQuangCao);
		imageQuangCao = (ImageView) rootView.findViewById(R.id.imageQuangCao);
		layoutQuangCao.setVisibility(View.GONE);

		linearMenu = (LinearLayout) rootView.findViewById(R.id.linearMenu);

		linearNoAdmob = (LinearLayout) rootView.findViewById(R.id.linearNoAdmob);

		linearMuaTronBo = (LinearLayout) rootView.findViewById(R.id.linearMuaTronBo);
		linearMuaTronBo.setVisibility(View.GONE);

		imgCover = (ImageView) rootView.findViewById(R.id.imageViewH);
		imgAbove = (ImageView) rootView.findViewById(R.id.imageViewG);
		txtTen = (TextView) rootView.findViewById(R.id.txtTen);
		txtKy = (TextView) rootView.findViewById(R.id.txtKy);
		txtMuaTronBo = (TextView) rootView.findViewById(R.id.txtMuaTRonBo);
		grid = (ScrollableGridView) rootView.findViewById(R.id.grid);
		linearMua = (LinearLayout) rootView.findViewById(R.id.linearMua);
		linearMua.setVisibility(View.GONE);

		linearThemVaoTruyenCuaToi = (LinearLayout) rootView.findViewById(R.id.linearThemVaoTruyenCuaToi);

		btnAddToLibrary = (Button) rootView.findViewById(R.id.btnAddToLibrary);

		// The ad-free row appears only when the build is not the unpaid version.
		if (AppConfig.IS_VERSION_NOT_PAID) {
			linearNoAdmob.setVisibility(View.GONE);
		} else {
			linearNoAdmob.setVisibility(View.VISIBLE);
		}

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Ticking and opening both need a signed-in user; otherwise the login screen is
				// started with ACTION_BUY.
				if (sp.getInt("userID", 0) > 0) {
					if(isClickTuyChon){
						isClickCheckBox = true;
						// Flips the item's checkbox flag, redraws so the tick image changes, and
						// broadcasts ACTION_ICON_XOA_AN_PHAM so the host can offer deletion.
						if (arrAnPhamSave.get(position).isCheckBox()) {
							arrAnPhamSave.get(position).setCheckBox(false);
						} else {
							arrAnPhamSave.get(position).setCheckBox(true);
						}
						initUI();
						if (adapter != null)
							adapter.notifyDataSetChanged();

						Intent intent = new Intent("ACTION_ICON_XOA_AN_PHAM");
						getActivity().sendBroadcast(intent);
					}else{
						// Opens the viewer with the item's id, type id and type name.
						Intent intent = new Intent(getActivity(), SimpleViewPagerActivity.class);
						intent.putExtra("MAANPHAM", arrAnPhamSave.get(position).getMaAnPham());
						intent.putExtra("maLoaiAnPham", arrAnPhamSave.get(position).getMaLoaiAnPham());
						intent.putExtra("tenLoaiAnPham", arrAnPhamSave.get(position).getTenLoaiAnPham());
						getActivity().startActivity(intent);
					}
					
				} else {					
					requestLogin(ACTION_BUY);
				}

			}
		});

		// typeScreen 1 and 2 are the tablet layouts
		if (sp.getInt("typeScreen", 0) == 2 || sp.getInt("typeScreen", 0) == 1) {
			// Columns: tablet 3 in portrait rotations and 5 otherwise; phone 2 and 3.
			if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
				grid.setNumColumns(3);
				
			} else {
				grid.setNumColumns(5);
				
			}
		} else {
			if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
				grid.setNumColumns(2);
				
			} else {
				grid.setNumColumns(3);
				
			}
		}
		
		

		// Divides the portrait-rotation width, or the height otherwise, by 3.5 on tablets and 2.5
		// on phones; a phone 1080 pixels wide in ROTATION_0 gets 1080 / 2.5 = 432.
		if (sp.getInt("typeScreen", 0) == 2 || sp.getInt("typeScreen", 0) == 1) {
			if (orientation != Surface.ROTATION_90 && orientation != Surface.ROTATION_270) {
				widthSmall = (int) (widthScreen / 3.5);
				
			} else {
				widthSmall = (int) (heightScreen / 3.5);
				
			}
		} else {
			if (orientation != Surface.ROTATION_90 && orientation != Surface.ROTATION_270) {
				widthSmall = (int) (widthScreen / 2.5);
				
			} else {
				widthSmall = (int) (heightScreen / 2.5);
				
			}
		}
		
		Bundle b = getActivity().getIntent().getExtras();
		if (b != null) {
			maAnPham = b.getInt("MAANPHAM");
		}
		
		
		// Created after widthSmall is final so images load at that width.
		setImageSmall = new SetImageOnline_Offline(getActivity(), widthSmall);
		
		// Loaded before the adapter is attached, since getCount reads this list.
		arrAnPhamSave = db.getAll_AnPham_Sapbao_Save(sp.getInt("userID", 0));
		adapter = new CacKyKhacAdapter();
		grid.setAdapter(adapter);
		if(arrAnPhamSave.size()==0){
			Intent intent = new Intent("ACTION_ICON_CHECK");
			getActivity().sendBroadcast(intent);
		}else{
			Intent intent = new Intent("ACTION_MY_LIBRARY");
			getActivity().sendBroadcast(intent);
		}
		return rootView;
	}

	/**
	 * Fills the header from ap and does nothing while ap is null. With the unpaid build, prices
	 * are zeroed so the add-to-library row shows instead of the buy row.
	 */
	private void initUI() {
		if (ap != null) {
			
			txtTen.setText(ap.getTenLoaiAnPham().toUpperCase());
			txtKy.setText(ap.getTenAnPham());
			
			if (AppConfig.IS_VERSION_NOT_PAID) {
				ap.setPriceOnline(0);
				ap.setSaleOnline(0);
			}

			if (ap.getSaleOnline() == 0 || ap.getPriceOnline() == 0) {
				linearMua.setVisibility(View.GONE);
				linearThemVaoTruyenCuaToi.setVisibility(View.VISIBLE);
				anphamCover = ap;
			} else {
				linearThemVaoTruyenCuaToi.setVisibility(View.GONE);				
				final int gia = ap.getPriceOnline();		
				// In the background, online it converts the price through the web service and
				// stores the result on ap, while offline it reuses the stored value. When soKy
				// exceeds 1 it totals price times issues less the whole-number discount percent,
				// e.g. 20000 × 3 = 60000 and 10% leaves 60000 − 6000 = 54000, then converts or
				// reuses that amount the same way.
				new AsyncTask<Void, Void, Void>() {
					int soky;
					double usd = 0, usdNhieuKy = 0;
					int tongTien;
					@Override
					protected Void doInBackground(Void... params) {
						if (MyUtils.checkInternetConnection(getActivity())) {
							usd = services.convertVND2USD(gia);
							ap.setUsd(usd);
							
						} else {
							usd = ap.getUsd();
						}
						soky = ap.getSoKy();
						int giamGia = ap.getGiamGia();
						if (soky != 0 && soky > 1) {
							tongTien = gia * soky;
							if(giamGia!=0){
								tongTien = tongTien - tongTien*giamGia/100;
							}
							if (MyUtils.checkInternetConnection(getActivity())) {
								usdNhieuKy = services.convertVND2USD(tongTien);
								ap.setUsdNhieuKy(usdNhieuKy);								
							} else {
								usdNhieuKy = ap.getUsdNhieuKy();
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
						// soky 0 hides the bundle row, soky above 1 shows it with the issue count,
						// and soky 1 leaves it as it was; the buy row is shown in each case.
						if(soky==0){
							linearMuaTronBo.setVisibility(View.GONE);
						}else if (soky > 1) {
							linearMuaTronBo.setVisibility(View.VISIBLE);
							String muaTronBo = "MUA " + soky + " K\u1ef2";
							txtMuaTronBo.setText(muaTronBo.toUpperCase());
						}						
						linearMua.setVisibility(View.VISIBLE);
						linearThemVaoTruyenCuaToi.setVisibility(View.GONE);
					}

				}.execute();

				if (ap.getAllowPreview() == 0) {

				}
			}
			setImageLarge.download(ap, imgCover);
		}
	}

	/**
	 * Passes this class's simple name, maAnPham and the action code so the login screen knows
	 * where the request came from and what was asked.
	 */
	private void requestLogin(int actionLogin) {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("fromActivity", MyLibraryFragment.class.getSimpleName());
		intent.putExtra("MAANPHAM", maAnPham);
		intent.putExtra(ACTION_LOGIN, actionLogin);
		startActivity(intent);
	}

	/**
	 * Needs anphamAddLibrary set before execute. The result is true only when the publication was
	 * not already saved locally, the server accepted it and the local row was inserted. On success
	 * it opens TaiThongTinActivity for it and broadcasts update.list; the dialog is dismissed
	 * either way.
	 */
	private class AddToLibraryTask extends AsyncTask<Void, Void, Boolean> {
		private MyProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = MyProgressDialog.show(getActivity(), "", "");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean kq = false;
			if (!isInMyLIB(anphamAddLibrary.getMaAnPham())) {
				if (services.addToLibrary(sp.getInt("userID", 0), anphamAddLibrary.getMaAnPham())) {
					kq = true;
					db.insertAnPhamSapBao_Save(anphamAddLibrary);
				}
			}

			return kq;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			if (result) {
				Toast.makeText(getActivity(), "Đã thêm thành công!", Toast.LENGTH_SHORT).show();			
				Intent intent = new Intent(getActivity(), TaiThongTinActivity.class);
				intent.putExtra("ANPHAM", anphamAddLibrary);
				startActivity(intent);
				Intent intent2 = new Intent("update.list");
				getActivity().sendBroadcast(intent2);
			} else {
				Toast.makeText(getActivity(), "Ấn phẩm chưa được thêm!", Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
			dialog = null;
		}

	}

	/**
	 * Checks the local saved table for this id under the current userID.
	 */
	private boolean isInMyLIB(int maAnPham) {
		return db.isExistAnPhamSapbao_Save(maAnPham, sp.getInt("userID", 0));
	}

	/**
	 * The runnable only hides the menu; hideMenu removes pending posts of it first so a queued run
	 * does not repeat the animation.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			hideMenu();
		}
	};

	private void registerReceiver() {
		// A view made again (the fragment kept) drops the earlier view's receiver
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		// One receiver serves four actions; the checks are separate ifs, and each action ends by
		// redrawing through initUI and the adapter.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// isExit records whether maAnPham is in this user's saved list before the whole
				// list is reloaded.
				if (intent.getAction().equals(ACTION_REFRESH_UI)) {
					AnPhamSapBao anpham = db.getAnPham_Sapbao_Save(maAnPham,sp.getInt("userID", 0));

					if (anpham == null) {
						isExit = false;
					} else {
						isExit = true;
					}
					arrAnPhamSave = db.getAll_AnPham_Sapbao_Save(sp.getInt("userID", 0));
					initUI();
					if (adapter != null)
						adapter.notifyDataSetChanged();

				}
				if (intent.getAction().equals(ACTION_CLICK_TUY_CHON)) {
					isClickTuyChon = true;
					initUI();
					if (adapter != null)
						adapter.notifyDataSetChanged();					
					
				}
				// Leaves selection mode and unticks every item so the next selection starts empty.
				if(intent.getAction().equals(ACTION_CLICK_XOA_CHECK)){
					isClickTuyChon = false;
					
					for (int i = 0; i < arrAnPhamSave.size(); i++) {
						arrAnPhamSave.get(i).setCheckBox(false);
						
					}
					initUI();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				// Ticked items get isRemove set to 1 and are written back one by one, then the
				// list is reloaded from the database; if it comes back empty the host is told to
				// switch to the check icon.
				if(intent.getAction().equals(ACTION_CLICK_XOA_AN_PHAM)){
					for (int i = 0; i < arrAnPhamSave.size(); i++) {
						if(arrAnPhamSave.get(i).isCheckBox()){
							arrAnPhamSave.get(i).setIsRemove(1);
							db.updateAnPham_Sapbao_Save(arrAnPhamSave.get(i));
						}						
					}
					arrAnPhamSave = db.getAll_AnPham_Sapbao_Save(sp.getInt("userID", 0));
					initUI();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					if(arrAnPhamSave.size()==0){
						Intent intent1 = new Intent("ACTION_ICON_CHECK");
						getActivity().sendBroadcast(intent1);
					}
					
				}
			}
		};
		getActivity().registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_UI));
		getActivity().registerReceiver(receiver, new IntentFilter(ACTION_CLICK_TUY_CHON));
		getActivity().registerReceiver(receiver, new IntentFilter(ACTION_CLICK_XOA_AN_PHAM));
		getActivity().registerReceiver(receiver, new IntentFilter(ACTION_CLICK_XOA_CHECK));
		
	}

	/**
	 * getItem returns null and getItemId returns 0, so callers read items from arrAnPhamSave by
	 * position instead.
	 */
	private class CacKyKhacAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrAnPhamSave.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Holder holder;
			// Inflates a cell only when no recycled view is given and keeps its views in a Holder
			// tag, so recycled cells skip findViewById.
			if (v == null) {
				inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.layout_shop_item, null);
				holder = new Holder();

				holder.imageViewG = (ImageView) v.findViewById(R.id.imageViewG);
				holder.logo = (ImageView) v.findViewById(R.id.logo);
				holder.logo.setVisibility(View.GONE);
				holder.imageTuyChon = (ImageView) v.findViewById(sapbao.android.baocongantphcm.R.id.logoXoa);
				holder.imageTuyChon.setVisibility(View.GONE);
				holder.text = (TextView) v.findViewById(sapbao.android.baocongantphcm.R.id.textTitle);
				if (heightSmall > 0)
					holder.imageViewG.setLayoutParams(new RelativeLayout.LayoutParams(widthSmall, heightSmall));

				v.setTag(holder);

			} else {
				holder = (Holder) v.getTag();
			}

			final AnPhamSapBao bao = arrAnPhamSave.get(position);

			// Recycled cells are reset both ways, because a cell may have been drawn in the other
			// mode.
			if(isClickTuyChon){
				holder.imageTuyChon.setVisibility(View.VISIBLE);
			}else{
				holder.imageTuyChon.setVisibility(View.GONE);
			}
			if(isClickCheckBox){
				Log.e("arrAnPhamSave position isCheckBox", position + " + " + arrAnPhamSave.get(position).isCheckBox() );
				if(arrAnPhamSave.get(position).isCheckBox()){
					holder.imageTuyChon.setImageResource(R.drawable.checkbox_selected1);
				}else{
					holder.imageTuyChon.setImageResource(R.drawable.checkbox_up);
				}
			}else{
				holder.imageTuyChon.setImageResource(R.drawable.checkbox_up);
			}
			// Loads the thumbnail on every bind, so a recycled cell gets the image for its new
			// position.
			setImageSmall.download(arrAnPhamSave.get(position), holder.imageViewG);

			return v;
		}

		final class Holder {
			ImageView imageViewG, logo, imageTuyChon;
			TextView text;
		}

	}

	@Override
	public void onDestroy() {
		// The receiver is registered on the activity, so it must be removed here or it outlives
		// the fragment.
		isExist = false;
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private void setTimeOutMenu() {
	}

	/**
	 * INVISIBLE rather than GONE keeps the menu's space in the layout after the hide animation.
	 */
	private void hideMenu() {
		handler.removeCallbacks(runnable);
		if (linearMenu != null) {
			linearMenu.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hide_toolbar));
			linearMenu.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onStart() {
		// Set before super.onStart so the flag is already true when the base class runs its start
		// logic.
		isExist = true;
		super.onStart();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the reportActivityStart in onStart so the analytics session is closed.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
	
}
