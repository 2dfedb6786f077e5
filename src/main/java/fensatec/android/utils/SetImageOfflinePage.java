/*
 * Loads the decrypted image of a downloaded page into an ImageView, off the UI thread. The
 * constructor fixes the folder from the stored user id and the given folder name, matching the
 * layout TaiThongTinActivity writes. download tags the view with its target file, so only the
 * latest request made for a view is applied to it.
 */
package fensatec.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import fensatec.android.cryptography.AESCrypt;
import fensatec.android.objects.Page;

import java.io.File;

/**
 * Shows a stored page: its image under Pictures/&lt;userID&gt;/&lt;folder&gt;, decrypted with the user's
 * key and scaled to the width.
 */
public class SetImageOfflinePage {
    private final Context context;
    private final File folder;
    private final int width;

    public SetImageOfflinePage(Context context, int width, String folder) {
        this.context = context;
        this.width = width;
        int userID = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).getInt("userID", 0);
        this.folder = new File(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "" + userID), folder);
    }

    public void download(final Page page, final ImageView imageView) {
        final File f = new File(folder, page.getTenHinhFull());
        // The tag records which file this view is waiting for; a reused view gets a new tag.
        imageView.setTag(f);
        // Runs on the thread pool, so several pages decode in parallel instead of one by one on
        // the default serial executor.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    return new AESCrypt(context).decryptBitmap(f, width);
                } catch (Exception e) {
                    // A decryption error yields null, and the view is left empty.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && f.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
