/*
 * Static helpers shared across screens, keeping no state of their own. They cover a connectivity
 * test, a notice dialog, a share sheet, money grouped with dots, a power-of-two sampling factor
 * for bitmaps, and a reader for the ad provider JSON in the app's files directory.
 */
package fensatec.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fensatec.android.ads.AdsProviderModel;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import sapbao.android.golf.R;

public class MyUtils {
    /** The ad provider, as JSON, in the app's files. */
    public static final String ADS_PROVIDER_FILE = "AdsProvider.json";

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, info is null and the result is false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showThongBao(Activity activity) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Thông báo")
                .setView(activity.getLayoutInflater().inflate(R.layout.layout_thongbao, null))
                .setPositiveButton("OK", null)
                .show();
    }

    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.title_name_app));
        intent.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + context.getPackageName());
        Intent chooser = Intent.createChooser(intent, "Chia sẻ");
        // The NEW_TASK flag lets callers pass a context that is not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** 1500000 becomes "1.500.000". */
    public static String formatMoney(int money) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        // No decimals are kept: 0 gives "0" and 999 gives "999", with no separator.
        return new DecimalFormat("#,##0", symbols).format(money);
    }

    /** The largest power of two that keeps the decoded image at least reqWidth by reqHeight. */
    public static int getScale(int width, int height, int reqWidth, int reqHeight) {
        int scale = 1;
        // E.g. a 1000x800 image for 300x200: 2 passes (500 ≥ 300 and 400 ≥ 200), 4 fails (250 <
        // 300), so the result is 2.
        while (width / (scale * 2) >= reqWidth && height / (scale * 2) >= reqHeight) {
            scale *= 2;
        }
        return scale;
    }

    public static AdsProviderModel getAdsProviderModelFromFile(Context context) {
        File f = new File(context.getFilesDir(), ADS_PROVIDER_FILE);
        // A missing file returns null, as does any error below; callers must handle null.
        if (!f.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            // The buffer is sized from the file length, so the whole file becomes one string.
            byte[] data = new byte[(int) f.length()];
            int n = 0;
            while (n < data.length) {
                // read may return fewer bytes than asked for, hence the loop until the buffer is
                // full.
                n += in.read(data, n, data.length - n);
            }
            in.close();
            return new AdsProviderModel(new JSONObject(new String(data, "UTF-8")));
        } catch (Exception e) {
            // Any read or JSON parse error also yields null.
            e.printStackTrace();
            return null;
        }
    }
}
