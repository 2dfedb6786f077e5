/*
 * Decides whether a publication must be fetched, fetches it, and hands it over to the reader.
 * onCreate opens the reader at once for a copy already flagged downloaded, starts DownloadTask
 * when online, and otherwise shows MyUtils' notice dialog. DownloadTask pulls the page and article
 * lists and writes each page image, encrypted, into the per-user, per-publication folder that
 * SetImageOfflinePage reads. It then stores the rows and sets the downloaded flag last. Finally
 * moDocBao opens SimpleViewPagerActivity and closes this screen.
 */
package fensatec.android.shop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fensatec.android.cryptography.AESCrypt;
import fensatec.android.database.Database;
import fensatec.android.objects.AnPhamSapBao;
import fensatec.android.objects.Articles;
import fensatec.android.objects.Page;
import fensatec.android.show.SimpleViewPagerActivity;
import fensatec.android.utils.MyUtils;
import fensatec.android.utils.SetImageOnline_Offline;
import fensatec.android.webservice.WebServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import sapbao.android.golf.R;

/**
 * Shows the publication of the extra "ANPHAM", downloads its pages (stored encrypted under
 * Pictures/&lt;userID&gt;/&lt;maAnPham&gt;) and articles, marks it downloaded and opens the reader.
 */
public class TaiThongTinActivity extends ActionBarActivity {
    private AnPhamSapBao ap;
    private SharedPreferences sp;
    private Database db;
    private TextView txtTrangThai;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_taithongtin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Tải ấn phẩm");
        findViewById(R.id.toolbar_view).setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The userID held in MyFileRef scopes both the database rows and the folders.
        sp = getSharedPreferences("MyFileRef", MODE_PRIVATE);
        db = Database.getInstance(this);
        txtTrangThai = (TextView) findViewById(R.id.txtTrangThai);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Callers must pass the publication as "ANPHAM"; the lines below read it without a null
        // check.
        ap = (AnPhamSapBao) getIntent().getSerializableExtra("ANPHAM");
        ((TextView) findViewById(R.id.txtTen)).setText(ap.getTenLoaiAnPham());
        ((TextView) findViewById(R.id.txtKy)).setText(ap.getTenAnPham());
        // The cover is drawn at half the screen width, e.g. 360 px on a 720 px screen.
        new SetImageOnline_Offline(this, getWindowManager().getDefaultDisplay().getWidth() / 2)
                .download(ap, (ImageView) findViewById(R.id.imageViewG));

        // Only the stored record's flag counts; the intent's copy says nothing about files on the
        // device.
        AnPhamSapBao saved = db.getAnPham_Sapbao_Save(ap.getMaAnPham(), sp.getInt("userID", 0));
        if (saved != null && saved.getIsDownloaded() == 1) {
            moDocBao();
        } else if (MyUtils.checkInternetConnection(this)) {
            new DownloadTask().execute();
        } else {
            MyUtils.showThongBao(this);
        }
    }

    private void moDocBao() {
        Intent intent = new Intent(this, SimpleViewPagerActivity.class);
        intent.putExtra("MAANPHAM", ap.getMaAnPham());
        intent.putExtra("maLoaiAnPham", ap.getMaLoaiAnPham());
        intent.putExtra("tenLoaiAnPham", ap.getTenLoaiAnPham());
        startActivity(intent);
        // The screen finishes after starting the reader, so Back from the reader skips this
        // screen.
        finish();
    }

    private class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            int userID = sp.getInt("userID", 0);
            int ma = ap.getMaAnPham();
            WebServices services = new WebServices(TaiThongTinActivity.this);
            ArrayList<Page> pages = services.getPages(ma, userID);
            ArrayList<Articles> articles = services.getArticles(ma, userID);
            // An empty page list returns false before any local folder or row is touched.
            if (pages.isEmpty()) {
                return false;
            }
            // This is the same path SetImageOfflinePage builds from the user id and "" + ma:
            // Pictures/<userID>/<ma> under the app's external files.
            File folder = new File(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "" + userID), "" + ma);
            folder.mkdirs();
            // Whatever an earlier, broken download left is replaced.
            db.deleteAllPage(userID, ma);
            db.deleteAllTOC(ma, userID);
            db.deleteAllArticle(ma, userID);
            try {
                AESCrypt aes = new AESCrypt(TaiThongTinActivity.this);
                for (int i = 0; i < pages.size(); i++) {
                    Page p = pages.get(i);
                    // Each image is read fully into memory, then encrypted into a file named
                    // tenHinhFull in the folder.
                    InputStream in = new URL(p.getHinhFull()).openStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                    in.close();
                    aes.encryptToFile(bytes.toByteArray(), new File(folder, p.getTenHinhFull()));
                    // A page row is inserted only after its file has been written.
                    db.insertPage(p, userID);
                    // Reports pages done and the total, e.g. 3 and 12 after the third of twelve
                    // pages.
                    publishProgress(i + 1, pages.size());
                }
            } catch (Exception e) {
                // Any failure stops the loop. Rows inserted so far stay, but the downloaded flag
                // stays unset, so the next attempt deletes them and fetches everything again.
                e.printStackTrace();
                return false;
            }
            // Articles are stored only after every page has succeeded.
            for (Articles a : articles) {
                db.insertArticle(a, userID);
            }
            // The flag is set last, so a copy counts as downloaded only once its pages and
            // articles are all stored.
            db.updateAnPhamSapbaoSaveDownloaded(ma, userID, 1);
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The maximum is set on every update because the total is known only inside the task.
            progressBar.setMax(values[1]);
            progressBar.setProgress(values[0]);
            txtTrangThai.setText("Đã tải " + values[0] + "/" + values[1] + " trang");
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (ok) {
                moDocBao();
            } else {
                // On failure the screen stays open; opening it again retries the download.
                txtTrangThai.setText("Không tải được ấn phẩm. Vui lòng thử lại!");
            }
        }
    }
}
