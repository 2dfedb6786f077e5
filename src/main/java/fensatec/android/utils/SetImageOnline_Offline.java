/*
 * Loads a publication cover into an ImageView, caching the file per user. The constructor creates
 * the Images_AnPham folder under the user's folder. download names the file after maAnPham and
 * fetches it only when absent. It then decodes the image scaled toward the requested width and
 * applies it only if the view is still waiting for that file.
 */
package fensatec.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import fensatec.android.objects.AnPhamSapBao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a publication's cover: from Pictures/&lt;userID&gt;/Images_AnPham when it is cached there,
 * else downloaded from its url and cached.
 */
public class SetImageOnline_Offline {
    private final File cacheDir;
    private final int width;

    public SetImageOnline_Offline(Context context, int width) {
        this.width = width;
        int userID = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).getInt("userID", 0);
        cacheDir = new File(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "" + userID), "Images_AnPham");
        // The folder is created here so that downloads can write into it.
        cacheDir.mkdirs();
    }

    public void download(final AnPhamSapBao ap, final ImageView imageView) {
        final File f = new File(cacheDir, ap.getMaAnPham() + ".png");
        imageView.setTag(f);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // An existing file counts as complete because, in this class, it comes only
                    // from the rename below.
                    if (!f.exists()) {
                        InputStream in = new URL(ap.getHinhAnPham()).openStream();
                        // Writing to a .tmp file first keeps a half-written cover from passing the
                        // exists check.
                        File tmp = new File(cacheDir, f.getName() + ".tmp");
                        FileOutputStream out = new FileOutputStream(tmp);
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                        in.close();
                        tmp.renameTo(f);
                    }
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // The first pass reads only the dimensions and allocates no pixels.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getPath(), o);
                    o.inJustDecodeBounds = false;
                    // A required height of 1 lets the width alone bound the scale. E.g. a 1600 px
                    // wide cover for 360 gives 4 (800 and 400 are ≥ 360, 200 is < 360), so it
                    // decodes 400 px wide.
                    o.inSampleSize = MyUtils.getScale(o.outWidth, o.outHeight, width, 1);
                    return BitmapFactory.decodeFile(f.getPath(), o);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A recycled row may show another cover by now.
                if (bitmap != null && f.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
