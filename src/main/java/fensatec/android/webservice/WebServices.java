/*
 * Turns each remote operation of the publisher's SOAP service into one Java method that returns
 * plain values or app objects. Every public method goes through call, which builds the request
 * from name/value pairs, posts it and hands back the response as text. callInt, callBoolean and
 * callArray then turn that text into a number, a flag or a JSON array, falling back to a fixed
 * value on any exception. toAnPham maps one JSON object to an AnPhamSapBao for both the offer list
 * and the library sync, and the sync writes the result into Database.
 */
package fensatec.android.webservice;

import android.content.Context;

import fensatec.android.cache.Cache;
import fensatec.android.database.Database;
import fensatec.android.objects.AnPhamSapBao;
import fensatec.android.objects.Articles;
import fensatec.android.objects.Page;
import fensatec.android.objects.ThongTinThietBi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.ArrayList;

/**
 * The app's SOAP client of the publisher's web service at Cache.URL. Each call sends SystemID and
 * SPassword after its own parameters; a failed call gives the method's failure value.
 */
public class WebServices {
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Public and mutable because AppTest.soap reads the same pair to sign its own requests, so a
     * change here changes what every call from both places sends.
     */
    public static int systemID = 1;
    public static String sPassword = "fensatec";

    private final Context context;

    public WebServices(Context context) {
        this.context = context;
    }

    /** The method's result as text, null when the call failed. */
    private String call(String method, Object... params) {
        SoapObject request = new SoapObject(NAMESPACE, method);
        // params must alternate a String name and its value, for example ("OrderID", 7) adds one
        // property; an odd count throws ArrayIndexOutOfBoundsException before anything is sent.
        for (int i = 0; i < params.length; i += 2) {
            request.addProperty((String) params[i], params[i + 1]);
        }
        // The credentials are added after the method's own parameters, so they come last in every
        // request.
        request.addProperty("SystemID", systemID);
        request.addProperty("SPassword", sPassword);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 write the request in the form a .NET web service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        try {
            // The SOAP action is the namespace plus the method name; the 30000 ms timeout bounds
            // how long the calling thread blocks.
            new HttpTransportSE(Cache.URL, 30000).call(NAMESPACE + method, envelope);
            Object result = envelope.getResponse();
            // An empty response becomes "" so that null stays reserved for network or SOAP
            // failures; "" still ends in each helper's failure value.
            return result == null ? "" : result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the text as an int; null from a failed call, "" or any non-numeric text makes
     * parseInt throw, and the caller's failure value comes back instead, e.g. "42" gives 42 and
     * "abc" gives failure.
     */
    private int callInt(int failure, String method, Object... params) {
        try {
            return Integer.parseInt(call(method, params));
        } catch (Exception e) {
            return failure;
        }
    }

    /**
     * Only the exact lowercase text "true" counts; "True", "" or a failed call all give false.
     */
    private boolean callBoolean(String method, Object... params) {
        return "true".equals(call(method, params));
    }

    /**
     * Any failure, including null or text that is not a JSON array, gives an empty array, so the
     * list methods return empty lists and never null.
     */
    private JSONArray callArray(String method, Object... params) {
        try {
            return new JSONArray(call(method, params));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public int getAppVersion() {
        return callInt(0, "GetAppVersion");
    }

    /**
     * Returns 0 on failure, which a real conversion result of 0 can't be told apart from.
     */
    public double convertVND2USD(int vnd) {
        try {
            return Double.parseDouble(call("ConvertVND2USD", "VND", vnd));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The user's id, 0 when the email and password don't match. */
    public int kiemTraDangNhap(String email, String password) {
        return callInt(0, "KiemTraDangNhap", "Email", email, "Password", password);
    }

    public boolean addToLibrary(int userID, int maAnPham) {
        return callBoolean("AddToLibrary", "UserID", userID, "MaAnPham", maAnPham);
    }

    /**
     * The new order's id, or 0 when the call fails or the reply is not a number.
     */
    public int getOrderSingleIssue(int maAnPham, int paymentMethod, int userID, String coupon) {
        return callInt(0, "GetOrderSingleIssue", "MaAnPham", maAnPham, "PaymentMethod", paymentMethod, "UserID", userID, "Coupon", coupon);
    }

    public int getOrderMultiIssue(int maLoaiAnPham, int soKy, int giamGia, int paymentMethod, int userID, String coupon) {
        return callInt(0, "GetOrderMultiIssue", "MaLoaiAnPham", maLoaiAnPham, "SoKy", soKy, "GiamGia", giamGia,
                "PaymentMethod", paymentMethod, "UserID", userID, "Coupon", coupon);
    }

    /** The PayPal token of the order, "" when none. */
    public String getPayPalUrl(int orderID) {
        String token = call("GetPayPalUrl", "OrderID", orderID);
        // A failed call also gives "", the same as an order without a token.
        return token == null ? "" : token;
    }

    public boolean getOrderPayStatus(int orderID) {
        return callBoolean("GetOrderPayStatus", "OrderID", orderID);
    }

    public boolean sendInformationDevice(ThongTinThietBi t) {
        return callBoolean("SendInformationDevice", "UserID", t.getUserId(), "Model", t.getModel(),
                "FirmwareVersion", t.getFirmwareVersion(), "Manufacture", t.getManufacture());
    }

    /** The account's balance in VND, negative when it can't be read. */
    public int getAccountBalance(int userID) {
        // -1 rather than 0 on failure, so a real zero balance stays distinguishable.
        return callInt(-1, "GetAccountBalance", "UserID", userID);
    }

    public boolean napTheCao(int userID, String serial, String pin) {
        return callBoolean("NapTheCao", "UserID", userID, "Serial", serial, "Pin", pin);
    }

    /**
     * Missing keys fall back to org.json's defaults, 0 for numbers and "" for text, so a partial
     * row still yields an object. userID is not set here; dongBo_myLibrary adds it.
     */
    private static AnPhamSapBao toAnPham(JSONObject o) {
        AnPhamSapBao ap = new AnPhamSapBao();
        ap.setMaAnPham(o.optInt("MaAnPham"));
        ap.setMaLoaiAnPham(o.optInt("MaLoaiAnPham"));
        ap.setTenLoaiAnPham(o.optString("TenLoaiAnPham"));
        ap.setTenAnPham(o.optString("TenAnPham"));
        ap.setHinhAnPham(o.optString("HinhAnPham"));
        ap.setPriceOnline(o.optInt("PriceOnline"));
        ap.setSaleOnline(o.optInt("SaleOnline"));
        ap.setSoKy(o.optInt("SoKy"));
        ap.setGiamGia(o.optInt("GiamGia"));
        ap.setAllowPreview(o.optInt("AllowPreview"));
        return ap;
    }

    /** The publications on offer. */
    public ArrayList<AnPhamSapBao> getAnPhamMoi() {
        ArrayList<AnPhamSapBao> list = new ArrayList<>();
        JSONArray a = callArray("GetAnPhamMoi");
        for (int i = 0; i < a.length(); i++) {
            list.add(toAnPham(a.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Saves the user's library on the server (of type maLoaiAnPham, -1 for all) into Database;
     * publications already saved stay as they are.
     */
    public void dongBo_myLibrary(int maLoaiAnPham, int userID) {
        // Filtering happens on the client: GetMyLibrary returns the whole library and only
        // matching types are written, e.g. maLoaiAnPham 3 skips every row whose MaLoaiAnPham is
        // not 3.
        Database db = Database.getInstance(context);
        JSONArray a = callArray("GetMyLibrary", "UserID", userID);
        for (int i = 0; i < a.length(); i++) {
            AnPhamSapBao ap = toAnPham(a.optJSONObject(i));
            if (maLoaiAnPham == -1 || ap.getMaLoaiAnPham() == maLoaiAnPham) {
                // Tags each row with the user so the saved copy belongs to that account in the
                // local store.
                ap.setUserID(userID);
                db.insertAnPhamSapBao_Save(ap);
            }
        }
    }

    public ArrayList<Page> getPages(int maAnPham, int userID) {
        ArrayList<Page> list = new ArrayList<>();
        JSONArray a = callArray("GetPages", "MaAnPham", maAnPham, "UserID", userID);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Page p = new Page();
            // The publication id comes from the argument, not from the server row.
            p.setMaAnPham(maAnPham);
            p.setMaTrang(o.optInt("MaTrang"));
            p.setSoTrang(o.optInt("SoTrang"));
            p.setHinhFull(o.optString("HinhFull"));
            // The local file name is derived from the page id: MaTrang 57 gives "57.img".
            p.setTenHinhFull(p.getMaTrang() + ".img");
            list.add(p);
        }
        return list;
    }

    public ArrayList<Articles> getArticles(int maAnPham, int userID) {
        ArrayList<Articles> list = new ArrayList<>();
        JSONArray a = callArray("GetArticles", "MaAnPham", maAnPham, "UserID", userID);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Articles art = new Articles();
            art.setMaAnPham(maAnPham);
            art.setMaBaiViet(o.optInt("MaBaiViet"));
            art.setMaTrang(o.optInt("MaTrang"));
            art.setTieuDe(o.optString("TieuDe"));
            art.setNoiDung(o.optString("NoiDung"));
            list.add(art);
        }
        return list;
    }
}
