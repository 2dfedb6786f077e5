/*
 * Shows the signed-in user's recycle bin of saved publications as a grid read from the local
 * database, and lets the user open, select, restore or permanently delete them. onCreateView loads
 * the list, attaches the adapter and registers one broadcast receiver. Other code then drives
 * selection mode, restore and delete by sending the action strings declared here. Each receiver
 * handler edits the database, reloads arrAnPhamSave and refreshes the adapter, then broadcasts
 * icon-state actions back. Background tasks add to the library, delete downloaded content and
 * create a payment order, sharing the ap, orderID and url fields with the UI thread.
 */
package fensatec.android.xmlpaser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import fensatec.android.shop.LauchWebPayPalActivity;
import fensatec.android.shop.TaiThongTinActivity;
import fensatec.android.utils.MyUtils;
import fensatec.android.utils.SetImageOnline_Offline;
import fensatec.android.webservice.WebServices;
import fensatec.android.widgets.MyProgressDialog;
import fensatec.android.widgets.ScrollableGridView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import sapbao.android.golf.R;

/**
 * Fragment whose grid, receiver and tasks all read the fields below, so most state lives at
 * instance level rather than in locals.
 */
public class RecycleBinFragment extends Fragment {

	private static final String TAG = RecycleBinFragment.class.getSimpleName();

	private WebServices services;
	private SetImageOnline_Offline setImageLarge;
	private SetImageOnline_Offline setImageSmall;
	private SharedPreferences sp;
	private Database db;
	private File cacheDir;
	private AddToLibraryTask addToLibraryTask;
	private Button btnAddToLibrary;
	/**
	 * Screen size in pixels and the image sizes derived from it. widthSmall is set in
	 * onCreateView, but heightSmall only in initSizeImage, so grid cells keep their inflated size
	 * while heightSmall is 0.
	 */
	private int widthScreen, heightScreen, widthSmall, heightSmall, widthLarge,
			heightLarge, widthLogo, heightLogo;

	private LinearLayout linearMenu, linearNoAdmob,
			linearThemVaoTruyenCuaToi, linearMua, linearMuaTronBo;

	/**
	 * Rotation constant from Cache.changeOrientation, compared against Surface.ROTATION_* values.
	 */
	private int orientation;

	private ScrollableGridView grid;

	private ImageView imgCover, imgAbove, imgLogo,
			imageQuangCao, imageThuVien, imageTienIch;
	private TextView txtKy, txtTen, txtMuaTronBo, txtCacKyKhac;

	private Context context = getActivity();
	private Activity activity = getActivity();
	private ScrollView scrollViewMain;
	private LinearLayout layoutQuangCao;
	/**
	 * Publication id read from the host activity's intent extras. It is used to look up the saved
	 * record on refresh and is passed on to the login screen.
	 */
	private int maAnPham;
	/**
	 * Publication shown in the header and used for payment orders; initUI does nothing while it is
	 * null.
	 */
	private AnPhamSapBao ap = null;
	private AnPhamSapBao anphamCover = null;
	/**
	 * Publication that AddToLibraryTask adds; it must be set before that task runs.
	 */
	private AnPhamSapBao anphamAddLibrary = null;
	private QuickAction qa = null;
	private LayoutInflater inflater;
	/**
	 * True while selection mode is on: grid taps toggle check boxes instead of opening items, and
	 * each cell shows its check box.
	 */
	private boolean isClickTuyChon = false;
	/**
	 * Set on the first toggle. Until then every cell shows the unchecked image whatever the item's
	 * flag says.
	 */
	private boolean isClickCheckBox = false;
	private ArrayList<Integer> arrCheckBox = new ArrayList<Integer>();
	/**
	 * Recycle-bin items for the current user. It is replaced from the database after each refresh,
	 * restore or delete, and the adapter reads this field directly.
	 */
	private ArrayList<AnPhamSapBao> arrAnPhamSave = new ArrayList<AnPhamSapBao>();
	/**
	 * Login request codes passed to LoginActivity under the ACTION_LOGIN key.
	 */
	public static final int ACTION_GO_TO_LIBRARY = 1;
	public static final int ACTION_BUY = 2;
	/**
	 * Broadcast actions handled by this fragment's receiver.
	 */
	public static final String ACTION_REFRESH_UI = "ACTION_REFRESH_UI";
	public static final String ACTION_CLICK_TUY_CHON = "ACTION_CLICK_TUY_CHON";
	public static final String ACTION_CLICK_XOA_AN_PHAM_REC = "ACTION_CLICK_XOA_AN_PHAM_REC";
	public static final String ACTION_CLICK_XOA_CHECK = "ACTION_CLICK_XOA_CHECK";
	public static final String ACTION_CLICK_RESTORE = "ACTION_CLICK_RESTORE";
	public static final String ACTION_LOGIN = "ACTION_LOGIN";
	boolean isExit = false;
	/**
	 * Order id from the last payment task. -1 means no order has been made yet, and 0 from the web
	 * service means the order call failed.
	 */
	private int orderID = -1;
	private PayPalTask task = null;
	/**
	 * Payment token from the last PayPalTask; it is empty when none was obtained.
	 */
	private String url = "";
	/**
	 * Static flag, true from onStart until onDestroy.
	 */
	public static boolean isExist = false;
	private File folder, folder_thumb;
	private BroadcastReceiver receiver = null;
	private boolean isShow = false;
	private int isPosition;

	/**
	 * Creates the web-service client used by the tasks and asks the application for its analytics
	 * tracker; the returned tracker is not kept.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		services = new WebServices(this.getActivity());
		((Cache) getActivity().getApplication())
				.getTracker(Cache.TrackerName.APP_TRACKER);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_order, container,
				false);
		// userID 0 means no signed-in user. The id also names the per-user image folder.
		sp = getActivity().getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);

		widthScreen = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		heightScreen = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		orientation = getActivity().getWindowManager().getDefaultDisplay()
				.getOrientation();
		// The raw rotation is overwritten by one derived from width and height, so layout choices
		// follow the screen's actual shape.
		orientation = Cache.changeOrientation(widthScreen, heightScreen);

		// Registered once per created view and unregistered in onDestroy.
		registerReceiver();
		db = Database.getInstance(this.getActivity());
		// Per-user image directory, e.g. Pictures/42/Images_AnPham for userID 42. mkdirs runs for
		// each level so later writes find both folders.
		cacheDir = new File(getActivity().getExternalFilesDir(
				Environment.DIRECTORY_PICTURES), ""
				+ sp.getInt("userID", 0));
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		cacheDir = new File(cacheDir, "Images_AnPham");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		scrollViewMain = (ScrollView) rootView.findViewById(R.id.scrollViewMain);
		txtCacKyKhac = (TextView) rootView
				.findViewById(R.id.txtKyPhatHanhKhac);
		layoutQuangCao = (LinearLayout) rootView.findViewById(R.id.layoutQuangCao);
		imageQuangCao = (ImageView) rootView
				.findViewById(R.id.imageQuangCao);
		layoutQuangCao.setVisibility(View.GONE);

		linearMenu = (LinearLayout) rootView
				.findViewById(R.id.linearMenu);
		linearNoAdmob = (LinearLayout) rootView
				.findViewById(R.id.linearNoAdmob);
		linearMuaTronBo = (LinearLayout) rootView
				.findViewById(R.id.linearMuaTronBo);
		linearMuaTronBo.setVisibility(View.GONE);

		imgCover = (ImageView) rootView.findViewById(R.id.imageViewH);
		imgAbove = (ImageView) rootView
				.findViewById(R.id.imageViewG);

		txtTen = (TextView) rootView.findViewById(R.id.txtTen);
		txtKy = (TextView) rootView.findViewById(R.id.txtKy);
		txtMuaTronBo = (TextView) rootView
				.findViewById(R.id.txtMuaTRonBo);
		grid = (ScrollableGridView) rootView
				.findViewById(R.id.grid);
		linearMua = (LinearLayout) rootView
				.findViewById(R.id.linearMua);
		linearMua.setVisibility(View.GONE);
		linearThemVaoTruyenCuaToi = (LinearLayout) rootView
				.findViewById(R.id.linearThemVaoTruyenCuaToi);
		btnAddToLibrary = (Button) rootView
				.findViewById(R.id.btnAddToLibrary);

		// The unpaid build hides linearNoAdmob.
		if (AppConfig.IS_VERSION_NOT_PAID) {
			linearNoAdmob.setVisibility(View.GONE);
		} else {
			linearNoAdmob.setVisibility(View.VISIBLE);
		}
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps need a signed-in user; otherwise the login screen opens with ACTION_BUY.
				if (sp.getInt("userID", 0) > 0) {
					// Selection mode: flip the item's flag, redraw every cell, and broadcast
					// ACTION_ICON_RESTORE.
					if (isClickTuyChon) {

						isClickCheckBox = true;
						if (arrAnPhamSave.get(position).isCheckBox()) {
							arrAnPhamSave.get(position).setCheckBox(false);
						} else {
							arrAnPhamSave.get(position).setCheckBox(true);
						}

						initUI();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						Intent intent = new Intent("ACTION_ICON_RESTORE");
						getActivity().sendBroadcast(intent);
					} else {
						// Normal mode opens the detail screen. An item already in the saved table
						// opens without a connection check. Otherwise a connection is required,
						// and the item is inserted into the saved table after the screen starts.
						boolean b = db.isExistAnPhamSapbao_Save(
								arrAnPhamSave.get(position).getMaAnPham(), sp.getInt("userID", 0));
						if (b) {// co trong db
							Intent intent = new Intent(
									getActivity(),
									TaiThongTinActivity.class);
							intent.putExtra("ANPHAM",
									arrAnPhamSave.get(position));
							startActivity(intent);
						} else {// khong co trong db
							if (MyUtils
									.checkInternetConnection(getActivity())) {
								Intent intent = new Intent(
										getActivity(),
										TaiThongTinActivity.class);
								intent.putExtra("ANPHAM",
										arrAnPhamSave.get(position));
								startActivity(intent);
								anphamAddLibrary = arrAnPhamSave.get(position);
								db.insertAnPhamSapBao_Save(anphamAddLibrary);
								initUI();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else {
								MyUtils.showThongBao(getActivity());
							}

						}

					}
				} else {
					requestLogin(ACTION_BUY);
				}
			}
		});
		// typeScreen 1 or 2 gets 3 columns in portrait and 5 in landscape; any other value gets 2
		// and 3.
		if ((sp.getInt("typeScreen", 0) == 2)
				|| (sp.getInt("typeScreen", 0) == 1)) {
			if ((orientation == Surface.ROTATION_0)
					|| (orientation == Surface.ROTATION_180)) {
				grid.setNumColumns(3);
			} else {
				grid.setNumColumns(5);
			}
		} else {
			if ((orientation == Surface.ROTATION_0)
					|| (orientation == Surface.ROTATION_180)) {
				grid.setNumColumns(2);
			} else {
				grid.setNumColumns(3);
			}
		}

		// Cell width divides the portrait width by the column count plus a half. For example, a
		// 1080-pixel width with typeScreen 1 gives (int)(1080 / 3.5) = 308. In landscape the
		// screen height is used instead.
		if ((sp.getInt("typeScreen", 0) == 2)
				|| (sp.getInt("typeScreen", 0) == 1)) {
			if ((orientation != Surface.ROTATION_90)
					&& (orientation != Surface.ROTATION_270)) {
				widthSmall = (int) (widthScreen / 3.5);
			} else {
				widthSmall = (int) (heightScreen / 3.5);
			}
		} else {
			if ((orientation != Surface.ROTATION_90)
					&& (orientation != Surface.ROTATION_270)) {
				widthSmall = (int) (widthScreen / 2.5);
			} else {
				widthSmall = (int) (heightScreen / 2.5);
			}
		}

		// maAnPham stays 0 when the activity intent has no extras.
		Bundle b = getActivity().getIntent().getExtras();
		if (b != null) {
			maAnPham = b.getInt("MAANPHAM");
		}

		// The small-image loader is created before the adapter is attached, since getView calls it
		// for every cell.
		setImageSmall = new SetImageOnline_Offline(this.getActivity(),
				widthSmall);
		arrAnPhamSave = db.getAll_AnPham_Sapbao_RecycleBin(sp.getInt("userID", 0));
		adapter = new CacKyKhacAdapter();
		grid.setAdapter(adapter);
		// An empty bin broadcasts ACTION_ICON_CHECK; otherwise ACTION_MY_LIBRARY is sent.
		if (arrAnPhamSave.size() == 0) {
			Intent intent = new Intent("ACTION_ICON_CHECK");
			getActivity().sendBroadcast(intent);

		} else {
			Intent intent = new Intent("ACTION_MY_LIBRARY");
			getActivity().sendBroadcast(intent);
		}
		// The banner is decoded for a third of the portrait width.
		if ((orientation == Surface.ROTATION_0)
				|| (orientation == Surface.ROTATION_180)) {
			setupImageQuangCao(imageQuangCao,widthScreen / 3);
		} else {
			setupImageQuangCao(imageQuangCao,heightScreen / 3);
		}
		// Opens the store listing. If no app handles the market scheme, the exception is only
		// logged.
		imageQuangCao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=sapbao.android"));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});


		return rootView;
	}

	

	/**
	 * Asks for confirmation, then has DeleteTask remove one publication's downloaded content. The
	 * saved record itself is kept.
	 */
	private void xoa(final AnPhamSapBao ap) {
		TextView tv = new TextView(getActivity());
		tv.setPadding(10, 10, 10, 10);
		
		tv.setText(" Bạn muốn xóa nội dung đã download của ấn phẩm này? ");
		new AlertDialog.Builder(getActivity()).setTitle("Thông báo")
				.setView(tv)
				.setPositiveButton("Xóa", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new DeleteTask().execute(ap);
					}
				})
				.setNegativeButton("Không", null)
				.show();

	}
	/**
	 * Sizes the logo to two thirds of the portrait width, keeping its aspect ratio. For example, a
	 * 900x300 drawable on a 1080-wide screen gives 720x240. The image is only replaced when the
	 * drawable is wider than that target.
	 */
	private void setupImageLogo(ImageView image) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the bounds, so the ratio costs no bitmap memory.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.x_startscreen_white,
				o);

		int ow = o.outWidth;
		int oh = o.outHeight;
		float r = (float) ow / oh;

		if ((orientation == Surface.ROTATION_0)
				|| (orientation == Surface.ROTATION_180)) {
			widthLogo = widthScreen * 2 / 3;
			heightLogo = (int) (widthLogo / r);
		} else {
			widthLogo = heightScreen * 2 / 3;
			heightLogo = (int) (widthLogo / r);
		}


		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inJustDecodeBounds = false;
		o2.inSampleSize = 1;
		Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.x_startscreen_white, o2);
		if (ow > widthLogo) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthLogo, heightLogo);
			image.setLayoutParams(params);
			image.setImageBitmap(logoBitmap);
		}

	}

	/**
	 * Decodes the banner drawable with a sample size chosen by MyUtils.getScale for the given
	 * target width.
	 */
	private void setupImageQuangCao(ImageView image,int width) {
		// Clears the old bitmap before decoding the new one.
		image.setImageBitmap(null);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.sapbao_light,
				o);

		int w = o.outWidth;
		int h = o.outHeight;

		float r = (float) w / h;
		// w / (w / h) is just h, so the target height is the drawable's own height; e.g. 600x200
		// gives r = 3.0 and 600 / 3.0 = 200.
		int height = (int) (w / r);

		o.inJustDecodeBounds = false;
		o.inSampleSize = MyUtils.getScale(w, h, width, height);

		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.sapbao_light,
				o);

		image.setImageBitmap(b);

	}

	/**
	 * Fills the header from ap and picks which panel shows. A record with both a sale and a price
	 * shows the buy panel after a background price conversion. Otherwise the add-to-library panel
	 * shows and anphamCover is set. The cover image is loaded in both cases.
	 */
	private void initUI() {

		if (ap != null) {
			txtTen.setText(ap.getTenLoaiAnPham().toUpperCase());
			txtKy.setText(ap.getTenAnPham());
			// The unpaid build zeroes both prices, so it always takes the free branch below.
			if (AppConfig.IS_VERSION_NOT_PAID) {
				ap.setPriceOnline(0);
				ap.setSaleOnline(0);
			}
			if (ap.getSaleOnline() != 0 && ap.getPriceOnline() != 0) {// co
																		// gia
																		// tinh
																		// phi
				linearThemVaoTruyenCuaToi.setVisibility(View.GONE);
				final int gia = ap.getPriceOnline();
				// Converts the price to USD when online and caches it on ap; offline it reuses the
				// cached value.
				AsyncTask<Void, Void, Void> asy = new AsyncTask<Void, Void, Void>() {
					double usd = 0;
					int soky;
					double usdNhieuKy = 0;
					int tongTien;

					@Override
					protected Void doInBackground(Void... params) {
						if (MyUtils
								.checkInternetConnection(getActivity())) {
							usd = services.convertVND2USD(gia);
							ap.setUsd(usd);
						} else {
							usd = ap.getUsd();
						}

						soky = ap.getSoKy();
						int giamGia = ap.getGiamGia();
						// For bundles, total = issues × price, minus the discount percent. For
						// example, 3 issues at 20000 with 10 gives 60000 - 6000 = 54000, using
						// integer arithmetic.
						if (soky != 0 && soky > 1) {
							tongTien = soky * gia;
							if (giamGia != 0) {
								tongTien = tongTien
										- (tongTien * giamGia / 100);
							}
							if (MyUtils
									.checkInternetConnection(getActivity())) {
								usdNhieuKy = services.convertVND2USD(tongTien);
								ap.setUsdNhieuKy(usdNhieuKy);
							} else {
								usdNhieuKy = ap.getUsdNhieuKy();
							}

						}
						

						return null;
					}

					// Runs on the UI thread. soky 0 hides the bundle row, more than 1 shows it
					// labelled with the count, and exactly 1 leaves it unchanged.
					protected void onPostExecute(Void result) {
						NumberFormat format = NumberFormat
								.getCurrencyInstance(Locale.US);

						if (soky == 0) {
							linearMuaTronBo.setVisibility(View.GONE);
						} else if (soky > 1) {
							linearMuaTronBo.setVisibility(View.VISIBLE);
							String muaTronBo = "MUA " + soky + " KỲ";
							txtMuaTronBo.setText(muaTronBo.toUpperCase());
						}

						linearMua.setVisibility(View.VISIBLE);
						linearThemVaoTruyenCuaToi.setVisibility(View.GONE);

					}
				};
				asy.execute();
				int allowPreview = ap.getAllowPreview();
				if (allowPreview == 0) {

				}

			} else {// ko co gia tinh phi

				linearMua.setVisibility(View.GONE);

				linearThemVaoTruyenCuaToi.setVisibility(View.VISIBLE);
				anphamCover = ap;
			}

			setImageLarge.download(ap, imgCover);

		}
	}

	/**
	 * Opens the login screen tagged with this class name, the publication id and the action to
	 * resume after login.
	 */
	private void requestLogin(int actionLogin) {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("fromActivity", RecycleBinFragment.class.getSimpleName());
		intent.putExtra("MAANPHAM", maAnPham);
		intent.putExtra(ACTION_LOGIN, actionLogin);
		startActivity(intent);
	}

	

	/**
	 * True when the publication is in the current user's saved table.
	 */
	private boolean isInMyLIB(int maAnPham) {
		return db.isExistAnPhamSapbao_Save(maAnPham, sp.getInt("userID", 0));
	}

	

	/**
	 * Starts a PayPalTask only when online and signed in, and only when no task exists or the last
	 * one has finished, so repeated taps cannot run orders in parallel. isOne picks a single issue
	 * over the bundle. The coupon code sent is the fixed text noValue.
	 */
	private void payPalCash(boolean isOne) {
		if (MyUtils.checkInternetConnection(getActivity())) {
			String maPhieuGiamGia = "noValue";
			if (sp.getInt("userID", 0) > 0) {
				if (task == null) {
					task = new PayPalTask(isOne);
					task.execute(maPhieuGiamGia);
				} else if (task.getStatus() == AsyncTask.Status.FINISHED) {
					task = new PayPalTask(isOne);
					task.execute(maPhieuGiamGia);
				}
			} else {
				// LOGIN
				requestLogin(ACTION_BUY);
			}
		} else {
			MyUtils.showThongBao(getActivity());
		}

	}

	/**
	 * Downloads and decodes an image, returning null on an IO error. It blocks on the connection,
	 * so it must run off the main thread.
	 */
	private Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (IOException e) {
			Log.e("TAG", "Error getting bitmap", e);
		}
		return bm;
	}

	/**
	 * In landscape the large width is a third or half of the screen height, depending on
	 * typeScreen; in portrait it is 60% of the width. Heights then use a fixed ratio of about
	 * 1.414, e.g. widthSmall 308 gives heightSmall (int)435.66 = 435.
	 */
	@SuppressWarnings("deprecation")
	private void initSizeImage() {
		if (orientation == Surface.ROTATION_90
				|| orientation == Surface.ROTATION_270) {
			if ((sp.getInt("typeScreen", 0) == 2)
					|| (sp.getInt("typeScreen", 0) == 1)) {
				widthLarge = heightScreen / 3;
			} else {
				widthLarge = heightScreen / 2;
			}
		} else {
			if ((sp.getInt("typeScreen", 0) == 2)
					|| (sp.getInt("typeScreen", 0) == 1)) {
				widthLarge = widthScreen * 6 / 10;
			} else {
				widthLarge = widthScreen * 6 / 10;
			}
		}
		double r = 1.41448118586;
		heightLarge = (int) (widthLarge * r);
		heightSmall = (int) (widthSmall * r);
	}

	/**
	 * Adds anphamAddLibrary on the server and, on success, to the local saved table. It returns
	 * false without calling the server when the item is already saved.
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
				kq =services.addToLibrary(sp.getInt("userID", 0), anphamAddLibrary.getMaAnPham());
				if (kq) {
					db.insertAnPhamSapBao_Save(anphamAddLibrary);
				}
			}
			return kq;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Toast.makeText(getActivity(), "Đã thêm thành công!",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(),TaiThongTinActivity.class);
				intent.putExtra("ANPHAM", anphamAddLibrary);
				startActivity(intent);
				Intent intent2 = new Intent("update.list");
				getActivity().sendBroadcast(intent2);
			} else {
				Toast.makeText(getActivity(), "Ấn phẩm chưa được thêm!",Toast.LENGTH_SHORT).show();
			}

			dialog.dismiss();
			dialog = null;
		}

	}

	/**
	 * Checks the payment status of the stored order and completes the purchase when paid. It does
	 * nothing before an order exists, and it calls the web service on the calling thread.
	 */
	private void proccessResultPayPalWebView() {
		if (orderID != -1) {
			boolean status = services.getOrderPayStatus(orderID);
			if (status) {
				xuLySauKhiThanhToanThanhCong();
			}
		}
	}

	/**
	 * Stamps ap with the user id, saves it locally and opens its detail screen.
	 */
	private void xuLySauKhiThanhToanThanhCong() {

		ap.setUserID(sp.getInt("userID", 0));
		db.insertAnPhamSapBao_Save(ap);
		Log.i(TAG, "insert anpham");
		Intent intent = new Intent(getActivity(), TaiThongTinActivity.class);
		intent.putExtra("ANPHAM", ap);
		startActivity(intent);

	}

	private void registerReceiver() {

		// A view made again (the fragment kept) drops the earlier view's receiver
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		// One receiver handles all five actions, each registered with its own filter. Every
		// handler ends by calling initUI and notifyDataSetChanged, so the grid matches
		// arrAnPhamSave.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// isExit records whether the page's publication is still saved for this user.
				if (intent.getAction().equals(ACTION_REFRESH_UI)) {
					AnPhamSapBao anpham = db.getAnPham_Sapbao_Save(maAnPham,
							sp.getInt("userID", 0));
					if (anpham == null) {
						isExit = false;
					} else {
						isExit = true;
					}
					arrAnPhamSave = db.getAll_AnPham_Sapbao_RecycleBin(sp.getInt("userID", 0));
					initUI();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				}
				
				// Enters selection mode, so cells show check boxes.
				if (intent.getAction().equals(ACTION_CLICK_TUY_CHON)) {

					isClickTuyChon = true;
					initUI();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				}
				// Leaves selection mode and clears every item's check flag.
				if (intent.getAction().equals(ACTION_CLICK_XOA_CHECK)) {
					isClickTuyChon = false;
					for (int i = 0; i < arrAnPhamSave.size(); i++) {
						arrAnPhamSave.get(i).setCheckBox(false);
					}
					initUI();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				}
				// Permanently deletes each checked item: its pages, contents, articles, image
				// folder and thumb subfolder, then its record. Folders are created before listing
				// so list() has a directory to read. Files go first because File.delete removes
				// only empty directories, and thumb goes before its parent for the same reason.
				if (intent.getAction().equals(ACTION_CLICK_XOA_AN_PHAM_REC)) {
					for (int i = 0; i < arrAnPhamSave.size(); i++) {
						if (arrAnPhamSave.get(i).isCheckBox()) {
							db.deleteAllPage(sp.getInt("userID", 0),
									arrAnPhamSave.get(i).getMaAnPham());
							db.deleteAllTOC(
									arrAnPhamSave.get(i).getMaAnPham(),
									sp.getInt("userID", 0));
							db.deleteAllArticle(arrAnPhamSave.get(i)
									.getMaAnPham(), sp.getInt("userID", 0));

							folder = new File(getActivity()
									.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
									"" + sp.getInt("userID", 0));
							if (!folder.exists()) {
								folder.mkdirs();
							}

							folder = new File(folder, Integer.toString(arrAnPhamSave.get(i)
									.getMaAnPham()));
							if (!folder.exists()) {
								folder.mkdirs();
							}
							folder_thumb = new File(folder, "thumb");
							if (!folder_thumb.exists()) {
								folder_thumb.mkdirs();
							}

							if (folder_thumb.exists()) {
								String[] children = folder_thumb.list();
								for (int ii = 0; ii < children.length; ii++) {
									new File(folder_thumb, children[ii])
											.delete();
								}
								folder_thumb.delete();
							}

							if (folder.exists()) {
								String[] children = folder.list();
								for (int iii = 0; iii < children.length; iii++) {
									new File(folder, children[iii]).delete();
								}
								folder.delete();
							}
							db.delete_AnPham(arrAnPhamSave.get(i).getMaAnPham(), sp.getInt("userID", 0));
						}
					}

					// After reloading, it broadcasts ACTION_ICON_CHECK when the bin is empty and
					// ACTION_ICON_CHECK_RECY otherwise.
					arrAnPhamSave = db
							.getAll_AnPham_Sapbao_RecycleBin(sp.getInt("userID", 0));
					initUI();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					if (arrAnPhamSave.size() == 0) {
						Intent intent1 = new Intent("ACTION_ICON_CHECK");
						getActivity().sendBroadcast(intent1);
					} else {
						Intent intent1 = new Intent("ACTION_ICON_CHECK_RECY");
						getActivity().sendBroadcast(intent1);
					}

				}
				// Restore sets each checked item's remove flag to 0 and saves it, then reloads the
				// bin from the database.
				if (intent.getAction().equals(ACTION_CLICK_RESTORE)) {

					for (int i = 0; i < arrAnPhamSave.size(); i++) {
						if (arrAnPhamSave.get(i).isCheckBox()) {
							arrAnPhamSave.get(i).setIsRemove(0);
							db.updateAnPham_Sapbao_Save(arrAnPhamSave.get(i));
						}
					}
					arrAnPhamSave = db
							.getAll_AnPham_Sapbao_RecycleBin(sp.getInt("userID", 0));
					initUI();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					if (arrAnPhamSave.size() == 0) {
						Intent intent1 = new Intent("ACTION_ICON_CHECK");
						getActivity().sendBroadcast(intent1);
					} else {
						Intent intent1 = new Intent("ACTION_ICON_CHECK_RECY");
						getActivity().sendBroadcast(intent1);
					}

				}
				

			}
		};
		getActivity().registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_UI));
		getActivity().registerReceiver(receiver, new IntentFilter(ACTION_CLICK_TUY_CHON));
		getActivity().registerReceiver(receiver, new IntentFilter(ACTION_CLICK_XOA_AN_PHAM_REC));
		getActivity().registerReceiver(receiver, new IntentFilter(ACTION_CLICK_XOA_CHECK));
		getActivity().registerReceiver(receiver, new IntentFilter(ACTION_CLICK_RESTORE));
		

	}

	/**
	 * Clears the field after unregistering, so a later registerReceiver call does not unregister
	 * the same receiver again.
	 */
	@Override
	public void onDestroy() {
		isExist = false;
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		
		super.onDestroy();
	}
	private Handler handlerQuangCao = new Handler();
	private Runnable runnableQuangCao = new Runnable() {

		@Override
		public void run() {
		}
	};
	/**
	 * runnable hides the menu. hideMenu removes any pending post first, so a queued one cannot
	 * fire after the menu is hidden.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			hideMenu();
		}
	};

	private void setTimeOutQuangCao() {
	}

	/**
	 * Slides the banner in.
	 */
	private void showQuangCao() {
		if (layoutQuangCao != null) {
			layoutQuangCao.setAnimation(AnimationUtils.loadAnimation(this.getActivity(),
					R.anim.show_toolbar));
			layoutQuangCao.setVisibility(View.VISIBLE);
			setTimeOutQuangCao();
		}
	}

	/**
	 * Cancels pending banner callbacks and hides the banner with INVISIBLE, so it keeps its layout
	 * space.
	 */
	private void hideQuangCao() {
		handlerQuangCao.removeCallbacks(runnableQuangCao);
		if (layoutQuangCao != null) {
			layoutQuangCao.setAnimation(AnimationUtils.loadAnimation(this.getActivity(),
					R.anim.hide_toolbar));
			layoutQuangCao.setVisibility(View.INVISIBLE);
			setTimeOutQuangCao();
		}
	}
	private MyProgressDialog dialog;
	/**
	 * Deletes one publication's downloaded pages, contents, articles and image files. It then
	 * writes 0 to the record's downloaded value through updateAnPhamSapbaoSaveDownloaded, keeping
	 * the record.
	 */
	private class DeleteTask extends AsyncTask<AnPhamSapBao, Void, Void> {
		private ProgressDialog dialog;
		private int maAnPham;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If the dialog fails to show, the error is logged and the task continues with dialog
			// null, which onPostExecute checks.
			try {
				dialog = ProgressDialog.show(getActivity(),"Vui lòng đợi!", "Đang xóa dữ liệu...");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(AnPhamSapBao... params) {
			
			// Only the first argument is read.
			maAnPham = params[0].getMaAnPham();
			db.deleteAllPage(sp.getInt("userID", 0), maAnPham);
			db.deleteAllTOC(maAnPham, sp.getInt("userID", 0));
			db.deleteAllArticle(maAnPham, sp.getInt("userID", 0));

			// Uses the same folder layout and deletion order as the bulk delete in the receiver.
			folder = new File(getActivity().getExternalFilesDir(
					Environment.DIRECTORY_PICTURES), ""
					+ sp.getInt("userID", 0));
			if (!folder.exists()) {
				folder.mkdirs();
			}
			folder = new File(folder, Integer.toString(maAnPham));
			if (!folder.exists()) {
				folder.mkdirs();
			}
			folder_thumb = new File(folder, "thumb");
			if (!folder_thumb.exists()) {
				folder_thumb.mkdirs();
			}

			if (folder_thumb.exists()) {
				String[] children = folder_thumb.list();
				for (int i = 0; i < children.length; i++) {
					new File(folder_thumb, children[i]).delete();
				}
				folder_thumb.delete();
			}

			if (folder.exists()) {
				String[] children = folder.list();
				for (int i = 0; i < children.length; i++) {
					new File(folder, children[i]).delete();
				}
				folder.delete();
			}
			db.updateAnPhamSapbaoSaveDownloaded(maAnPham, sp.getInt("userID", 0), 0);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}

			Toast.makeText(getActivity(), "Xóa thành công",
					Toast.LENGTH_SHORT).show();
			

		}
	}
	private void setTimeOutMenu() {
	}

	/**
	 * Slides the menu in.
	 */
	private void showMenu() {
		if (linearMenu != null) {
			linearMenu.setAnimation(AnimationUtils.loadAnimation(this.getActivity(),
					R.anim.show_toolbar));
			linearMenu.setVisibility(View.VISIBLE);
			setTimeOutMenu();
		}
	}

	private void hideMenu() {
		handler.removeCallbacks(runnable);
		if (linearMenu != null) {
			linearMenu.setAnimation(AnimationUtils.loadAnimation(this.getActivity(),
					R.anim.hide_toolbar));
			linearMenu.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * After confirmation it broadcasts a finish action for each named screen, then finishes the
	 * host activity.
	 */
	private void thoat() {
		TextView tv = new TextView(getActivity());
		tv.setText(" Bạn muốn thoát ứng dụng? ");
		new AlertDialog.Builder(getActivity()).setTitle("Thông báo")
				.setView(tv)
				.setPositiveButton("Thoát", new DialogInterface.OnClickListener() {
					private Intent intent;

					public void onClick(DialogInterface dialog, int whichButton) {
						
						intent = new Intent("finish.viewpager");
						getActivity().sendBroadcast(intent);
						intent = new Intent("finish.danhsachanpham");
						getActivity().sendBroadcast(intent);
						intent = new Intent("finish.recyclebin");
						getActivity().sendBroadcast(intent);
						intent = new Intent("finish.search");
						getActivity().sendBroadcast(intent);
						intent = new Intent("finish.notdownloaded");
						getActivity().sendBroadcast(intent);
						intent = new Intent("finish.explore");
						getActivity().sendBroadcast(intent);
						intent = new Intent("finish.chuyenmuc_noibat");
						getActivity().sendBroadcast(intent);
						intent = new Intent("finish.shop");
						getActivity().sendBroadcast(intent);
						getActivity().finish();
					}
				}).setNegativeButton("Không", null).show();
	}
	
	/**
	 * Marks the fragment live and reports the host activity's start to analytics; onStop reports
	 * the stop.
	 */
	@Override
	public void onStart() {
		isExist = true;
		 super.onStart();
		   GoogleAnalytics.getInstance(this.getActivity()).reportActivityStart(this.getActivity());
	}
	@Override
	public void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this.getActivity()).reportActivityStop(this.getActivity());
	}
	/**
	 * Views of one grid cell, stored as the cell's tag so recycled cells skip findViewById.
	 */
	final class ViewHolder {
		ImageView imageViewG;
		ImageView logo;
		ImageView imageTuyChon;
		TextView text;
	}

	private CacKyKhacAdapter adapter;

	/**
	 * Reads arrAnPhamSave directly, so callers must call notifyDataSetChanged after replacing or
	 * editing it. getItem and getItemId return fixed placeholders.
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
		public View getView(final int position, View v, ViewGroup parent) {
			View convertView = v;
			final ViewHolder holder;

			// In new cells the logo and check box start hidden. The image size is fixed only when
			// heightSmall is known.
			if (convertView == null) {
				inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_shop_item, null);
				holder = new ViewHolder();
				holder.imageViewG = (ImageView) convertView
						.findViewById(R.id.imageViewG);
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.logo.setVisibility(View.GONE);
				holder.imageTuyChon = (ImageView) convertView
						.findViewById(R.id.logoXoa);
				holder.imageTuyChon.setVisibility(View.GONE);

				holder.text = (TextView) convertView
						.findViewById(R.id.textTitle);

				if (heightSmall > 0) {
					holder.imageViewG.setLayoutParams(new RelativeLayout.LayoutParams(
							widthSmall, heightSmall));
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AnPhamSapBao bao = arrAnPhamSave.get(position);
			// Check box visibility follows selection mode. Its image reflects the item's flag only
			// after the first toggle.
			if (isClickTuyChon) {
				holder.imageTuyChon.setVisibility(View.VISIBLE);
				
			} else {
				holder.imageTuyChon.setVisibility(View.GONE);
			}
			if (isClickCheckBox) {
				Log.e("arrAnPhamSave position isCheckBox", position + " + "
						+ arrAnPhamSave.get(position).isCheckBox());
				if (arrAnPhamSave.get(position).isCheckBox()) {
					holder.imageTuyChon.setImageResource(R.drawable.checkbox_selected1);
					
				} else {
					holder.imageTuyChon.setImageResource(R.drawable.checkbox_up);
					
				}
			} else {
				holder.imageTuyChon.setImageResource(R.drawable.checkbox_up);
				
			}

			// The loader fills the recycled image view with this position's cover.
			setImageSmall
					.download(arrAnPhamSave.get(position), holder.imageViewG);

			return convertView;
		}

	}

	

	/**
	 * Creates a server order, either for a single issue or for the bundle, then requests a payment
	 * token for it. url holds the token and thongBaoString the failure text. orderID and url are
	 * written on the background thread and read later on the UI thread.
	 */
	private class PayPalTask extends AsyncTask<String, Void, Void> {
		private boolean isOne;
		private MyProgressDialog dialog;
		String thongBaoString = "";

		public PayPalTask(boolean isOne) {
			this.isOne = isOne;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = MyProgressDialog.show(getActivity(), "", "\u0110ang x\u01b0\u0309 ly\u0301...");
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				String maPhieuGiamGia = params[0];
				// Resets url so a failed run cannot reuse the previous token. With ap null nothing
				// is requested and the toast shows empty text.
				url = "";
				if (ap != null) {
					if (isOne) {
						orderID = services.getOrderSingleIssue(ap.getMaAnPham(), 7,
								sp.getInt("userID", 0), maPhieuGiamGia);
					} else {
						orderID = services.getOrderMultiIssue(ap.getMaLoaiAnPham(),
								ap.getSoKy(), ap.getGiamGia(), 7,
								sp.getInt("userID", 0), maPhieuGiamGia);
					}

					// An order id of 0 means the order was not created.
					if (orderID != 0) {
						url = services.getPayPalUrl(orderID);
						if (url.equals("")) {
							thongBaoString = "Token can't create";
						}
					} else {
						thongBaoString = "Không tạo được đơn hàng.";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A token opens the checkout page; otherwise the failure text is shown.
			if (!url.equals("")) {
				launchMyWeb(url);
			} else {
				Toast.makeText(getActivity(), thongBaoString, Toast.LENGTH_SHORT)
						.show();
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

		/**
		 * Appends the token to the checkout URL and opens it in the in-app web activity.
		 */
		private void launchMyWeb(String token) {
			String url = "https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout&token="
					+ token;
			Intent intent = new Intent(getActivity(), LauchWebPayPalActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}

	}
}
