/*
 * Fetches the publications on offer, shows them in a grid, and turns a tap into the right next
 * step. isHangDong sets the layout: covers in 2 or 3 columns by orientation, or one-column rows
 * when a subclass returns true. chonAnPham routes a tap to login, the saved copy, the offline
 * notice, a free add (AddToLibraryTask) or a purchase (PayPalTask). A purchase is saved only after
 * the "finish.thanhtoan" broadcast runs PayStatusTask and the order is reported paid. Both paths
 * end in luuAnPham, which stores the publication and opens TaiThongTinActivity.
 */
package fensatec.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import fensatec.android.MyLibraryFragment;
import fensatec.android.ads.AppConfig;
import fensatec.android.cache.Cache;
import fensatec.android.database.Database;
import fensatec.android.login.LoginActivity;
import fensatec.android.objects.AnPhamSapBao;
import fensatec.android.shop.LauchWebPayPalActivity;
import fensatec.android.shop.TaiThongTinActivity;
import fensatec.android.utils.MyUtils;
import fensatec.android.utils.SetImageOnline_Offline;
import fensatec.android.webservice.WebServices;
import fensatec.android.widgets.MyProgressDialog;
import fensatec.android.widgets.ScrollableGridView;

import java.util.ArrayList;

import sapbao.android.golf.R;

/**
 * The newsstand of the home screen: the publications the web service offers, as covers. A tap
 * adds a free one to the library, buys a priced one with PayPal, or opens a saved one.
 * OrderActivity shows the same as rows.
 */
public class LayoutFragment extends Fragment {
    /**
     * Broadcasting this action reloads the list from the web service.
     */
    public static final String ACTION_REFRESH_LAYOUT_FRAGMENT = "ACTION_REFRESH_LAYOUT_FRAGMENT";
    private WebServices services;
    private Database db;
    private SharedPreferences sp;
    private ScrollableGridView grid;
    private SetImageOnline_Offline setImage;
    /**
     * Screen width divided by the column count; set in onCreateView and used for cover heights.
     */
    private int coverWidth;
    /**
     * Replaced whole by each load rather than changed in place; the adapter reads this field on
     * every call.
     */
    private ArrayList<AnPhamSapBao> arrAnPham = new ArrayList<>();
    private AnPhamAdapter adapter = new AnPhamAdapter();
    private BroadcastReceiver receiver;
    /** The publication being bought and its order, -1 when none waits for PayPal. */
    private AnPhamSapBao ap;
    private int orderID = -1;

    /** true shows rows of name, issue and price (OrderActivity), false covers. */
    protected boolean isHangDong() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are set once per fragment. The activity's Application must be a Cache, or the cast
        // below throws ClassCastException; the returned tracker is not kept.
        services = new WebServices(getActivity());
        db = Database.getInstance(getActivity());
        ((Cache) getActivity().getApplication()).getTracker(Cache.TrackerName.APP_TRACKER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_order, container, false);
        // sp is first set here, before any tap can reach chonAnPham.
        sp = getActivity().getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        rootView.findViewById(R.id.linearMenu).setVisibility(View.GONE);
        rootView.findViewById(R.id.layoutQuangCao).setVisibility(View.GONE);
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // 2 columns when changeOrientation reports ROTATION_0, 3 otherwise. E.g. 720 px wide with
        // 2 columns gives coverWidth 360; 1280 px with 3 gives 426.
        int columns = Cache.changeOrientation(width, height) == Surface.ROTATION_0 ? 2 : 3;
        grid = (ScrollableGridView) rootView.findViewById(R.id.grid);
        grid.setNumColumns(isHangDong() ? 1 : columns);
        coverWidth = width / columns;
        // Rows ask for images a fifth of the screen wide, e.g. 144 px on a 720 px screen; covers
        // use a column's width.
        setImage = new SetImageOnline_Offline(getActivity(), isHangDong() ? width / 5 : coverWidth);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes arrAnPham, the same list the adapter shows.
                chonAnPham(arrAnPham.get(position));
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ACTION_REFRESH_LAYOUT_FRAGMENT)) {
                    taiDanhSach();
                } else if (orderID != -1) {
                    // "finish.thanhtoan": the PayPal page has closed; only a paid order is saved.
                    new PayStatusTask(orderID, ap).execute();
                    // Cleared after the check starts, so a repeated broadcast does not query the
                    // same order again.
                    orderID = -1;
                }
            }
        };
        getActivity().registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_LAYOUT_FRAGMENT));
        // The same receiver is registered under a second filter; the single unregister in
        // onDestroyView removes both.
        getActivity().registerReceiver(receiver, new IntentFilter("finish.thanhtoan"));
        // The first load starts as soon as the view exists.
        taiDanhSach();
        return rootView;
    }

    private void taiDanhSach() {
        new AsyncTask<Void, Void, ArrayList<AnPhamSapBao>>() {
            @Override
            protected ArrayList<AnPhamSapBao> doInBackground(Void... params) {
                // Runs off the UI thread; the list is replaced only in onPostExecute, on the main
                // thread.
                return services.getAnPhamMoi();
            }

            @Override
            protected void onPostExecute(ArrayList<AnPhamSapBao> list) {
                arrAnPham = list;
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void chonAnPham(AnPhamSapBao anpham) {
        int userID = sp.getInt("userID", 0);
        // 0, the default when no id is stored, and any negative id count as not logged in.
        if (userID <= 0) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // The publication id and the buy action travel along with the login request.
            intent.putExtra("fromActivity", LayoutFragment.class.getSimpleName());
            intent.putExtra("MAANPHAM", anpham.getMaAnPham());
            intent.putExtra(MyLibraryFragment.ACTION_LOGIN, MyLibraryFragment.ACTION_BUY);
            startActivity(intent);
        } else if (db.isExistAnPhamSapbao_Save(anpham.getMaAnPham(), userID)) {
            // The stored record is passed, not the web service's object.
            moTaiThongTin(db.getAnPham_Sapbao_Save(anpham.getMaAnPham(), userID));
        } else if (!MyUtils.checkInternetConnection(getActivity())) {
            MyUtils.showThongBao(getActivity());
        } else if (anpham.getPriceOnline() == 0 || AppConfig.IS_VERSION_NOT_PAID) {
            new AddToLibraryTask(anpham).execute();
        } else {
            new PayPalTask(anpham).execute();
        }
    }

    private void moTaiThongTin(AnPhamSapBao anpham) {
        Intent intent = new Intent(getActivity(), TaiThongTinActivity.class);
        intent.putExtra("ANPHAM", anpham);
        startActivity(intent);
    }

    private void luuAnPham(AnPhamSapBao anpham) {
        // The current user is stamped on before the insert, so the saved row belongs to them.
        anpham.setUserID(sp.getInt("userID", 0));
        db.insertAnPhamSapBao_Save(anpham);
        // Broadcasts update.list, then opens TaiThongTinActivity, which downloads the publication.
        getActivity().sendBroadcast(new Intent("update.list"));
        moTaiThongTin(anpham);
    }

    private class AddToLibraryTask extends AsyncTask<Void, Void, Boolean> {
        private final AnPhamSapBao anpham;
        private MyProgressDialog dialog;

        AddToLibraryTask(AnPhamSapBao anpham) {
            this.anpham = anpham;
        }

        @Override
        protected void onPreExecute() {
            dialog = MyProgressDialog.show(getActivity(), "", "");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The server add comes first; luuAnPham saves locally only when it returns true.
            return services.addToLibrary(sp.getInt("userID", 0), anpham.getMaAnPham());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();
            if (result) {
                Toast.makeText(getActivity(), "Đã thêm thành công!", Toast.LENGTH_SHORT).show();
                luuAnPham(anpham);
            } else {
                Toast.makeText(getActivity(), "Ấn phẩm chưa được thêm!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Orders the single issue and opens its PayPal page. */
    private class PayPalTask extends AsyncTask<Void, Void, String> {
        private final AnPhamSapBao anpham;
        private MyProgressDialog dialog;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible
         * on the main thread.
         */
        private int order;

        PayPalTask(AnPhamSapBao anpham) {
            this.anpham = anpham;
        }

        @Override
        protected void onPreExecute() {
            dialog = MyProgressDialog.show(getActivity(), "", "\u0110ang x\u01b0\u0309 ly\u0301...");
        }

        @Override
        protected String doInBackground(Void... params) {
            // An order of 0 means none was created.
            order = services.getOrderSingleIssue(anpham.getMaAnPham(), 7, sp.getInt("userID", 0), "noValue");
            // No url is requested for order 0. That null shows the order-failure toast, while an
            // empty token gets a toast of its own.
            return order != 0 ? services.getPayPalUrl(order) : null;
        }

        @Override
        protected void onPostExecute(String token) {
            dialog.dismiss();
            if (token == null) {
                Toast.makeText(getActivity(), "Không tạo được đơn hàng.", Toast.LENGTH_SHORT).show();
            } else if (token.equals("")) {
                Toast.makeText(getActivity(), "Token can't create", Toast.LENGTH_SHORT).show();
            } else {
                // Recorded only when the PayPal page is about to open, so the next
                // finish.thanhtoan checks this order; a new purchase replaces any pending one.
                ap = anpham;
                orderID = order;
                Intent intent = new Intent(getActivity(), LauchWebPayPalActivity.class);
                // The token is appended to PayPal's express-checkout address.
                intent.putExtra("url", "https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout&token=" + token);
                startActivity(intent);
            }
        }
    }

    private class PayStatusTask extends AsyncTask<Void, Void, Boolean> {
        private final int order;
        private final AnPhamSapBao anpham;

        PayStatusTask(int order, AnPhamSapBao anpham) {
            this.order = order;
            this.anpham = anpham;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Asks the server whether the order has been paid.
            return services.getOrderPayStatus(order);
        }

        @Override
        protected void onPostExecute(Boolean paid) {
            // The fragment may be detached by the time the answer arrives, and luuAnPham needs its
            // activity. An unpaid order saves nothing.
            if (paid && getActivity() != null) {
                luuAnPham(anpham);
            }
        }
    }

    private class AnPhamAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrAnPham.size();
        }

        @Override
        public Object getItem(int position) {
            return arrAnPham.get(position);
        }

        @Override
        public long getItemId(int position) {
            // maAnPham serves as the item id.
            return arrAnPham.get(position).getMaAnPham();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                // isHangDong returns a constant, so a recycled view already has the layout this
                // mode needs.
                v = LayoutInflater.from(getActivity()).inflate(isHangDong() ? R.layout.layout_order_row : R.layout.layout_shop_item, parent, false);
            }
            AnPhamSapBao anpham = arrAnPham.get(position);
            // In rows, the price label reads e.g. "25.000 VNĐ" for 25000. A price of 0, or the
            // IS_VERSION_NOT_PAID flag, shows the free label instead.
            if (isHangDong()) {
                ((TextView) v.findViewById(R.id.txtTen)).setText(anpham.getTenLoaiAnPham());
                ((TextView) v.findViewById(R.id.txtKy)).setText(anpham.getTenAnPham());
                ((TextView) v.findViewById(R.id.txtGia)).setText(anpham.getPriceOnline() == 0 || AppConfig.IS_VERSION_NOT_PAID
                        ? "Miễn phí" : MyUtils.formatMoney(anpham.getPriceOnline()) + " VNĐ");
            } else {
                v.findViewById(R.id.logo).setVisibility(View.GONE);
                // Covers keep the page's proportions, whether or not the image has come yet.
                v.findViewById(R.id.imageViewG).getLayoutParams().height = (int) (coverWidth * 1.4);
                ((TextView) v.findViewById(R.id.textTitle)).setText(anpham.getTenAnPham());
            }
            // Both modes load into imageViewG; the view's tag drops covers that arrive after the
            // view was reused.
            setImage.download(anpham, (ImageView) v.findViewById(R.id.imageViewG));
            return v;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop follow the fragment's onStart and onStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView, so a recreated view registers afresh and
        // leaves no receiver behind.
        getActivity().unregisterReceiver(receiver);
    }
}
