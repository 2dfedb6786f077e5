/*
 * Opens a publication for reading only if the database holds it flagged as downloaded. Otherwise
 * it passes any stored record on to TaiThongTinActivity and closes. For a readable publication it
 * loads its page and article rows and puts them into Cache, where ListTextAdapter looks pages up.
 * It then pages through the images in a ViewPager whose items SetImageOfflinePage decrypts in the
 * background. A "finish.viewpager" broadcast closes the screen, and onDestroy unregisters that
 * receiver.
 */
package fensatec.android.show;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensatec.android.cache.Cache;
import fensatec.android.database.Database;
import fensatec.android.objects.AnPhamSapBao;
import fensatec.android.objects.Page;
import fensatec.android.shop.TaiThongTinActivity;
import fensatec.android.utils.SetImageOfflinePage;

import java.util.ArrayList;

import sapbao.android.golf.R;

/**
 * The reader: the downloaded pages of publication "MAANPHAM", one a screen. The toolbar's icon
 * opens the text of its articles. A publication not downloaded yet goes to TaiThongTinActivity.
 */
public class SimpleViewPagerActivity extends ActionBarActivity {
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int userID = getSharedPreferences("MyFileRef", MODE_PRIVATE).getInt("userID", 0);
        int ma = getIntent().getIntExtra("MAANPHAM", 0);
        Database db = Database.getInstance(this);
        // The stored record, not an intent extra, decides whether the pages are on the device.
        final AnPhamSapBao ap = db.getAnPham_Sapbao_Save(ma, userID);
        if (ap == null || ap.getIsDownloaded() != 1) {
            // With no record there is nothing to pass on, so the screen only closes.
            if (ap != null) {
                Intent intent = new Intent(this, TaiThongTinActivity.class);
                intent.putExtra("ANPHAM", ap);
                startActivity(intent);
            }
            finish();
            // Returning before setContentView leaves receiver null, which is why onDestroy checks
            // it.
            return;
        }
        setContentView(R.layout.layout_viewpager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("tenLoaiAnPham") + " - " + ap.getTenAnPham());
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pages are shown in the order getAllPage returns them.
        final ArrayList<Page> pages = db.getAllPage(ma, userID);
        // Cache must be filled here, before the article list can open, because ListTextAdapter
        // finds each article's page number through it.
        Cache.setArrayPage(pages);
        Cache.setListArticles(db.getAllArticle(ma, userID));
        findViewById(R.id.toolbar_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SimpleViewPagerActivity.this, ListTextActivity.class);
                intent.putExtra("tenAnPham", ap.getTenAnPham());
                startActivity(intent);
            }
        });

        // Page images use the full screen width. The folder "" + ma matches the one
        // TaiThongTinActivity downloads into.
        final SetImageOfflinePage setImage = new SetImageOfflinePage(this, getWindowManager().getDefaultDisplay().getWidth(), "" + ma);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself, so the test is object identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(SimpleViewPagerActivity.this);
                // Decoding runs asynchronously, so each image appears when it is ready.
                setImage.download(pages.get(position), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view lets the pager drop pages it no longer keeps.
                container.removeView((View) object);
            }
        });

        // Logging out closes the reader.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(receiver, new IntentFilter("finish.viewpager"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
