/*
 * Robolectric tests of the download-and-read path for publications. download() is the shared
 * setup: it logs in a new account with publication 101 in its server library, lets
 * TaiThongTinActivity fetch that publication, and returns the intent it starts for the reader. It
 * also sets the userID field that page() uses to find the stored page files. The tests then check
 * the encrypted files on external storage, the Database rows, decryption with the user's key, the
 * reader and article screens, and list adapters. One adapter's text size depends on the typeScreen
 * preference.
 */
package fensatec.android.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import fensatec.android.AppTest;
import fensatec.android.cache.Cache;
import fensatec.android.cryptography.AESCrypt;
import fensatec.android.database.Database;
import fensatec.android.objects.AnPhamSapBao;
import fensatec.android.objects.Category;
import fensatec.android.optimize_list.CategoryListAdapter;
import fensatec.android.optimize_list.CustomViewGroupSearch;
import fensatec.android.optimize_list.ListSearchAdapter2;
import fensatec.android.shop.TaiThongTinActivity;
import sapbao.android.golf.R;

public class ReaderTest extends AppTest {
    /**
     * Set by download(); page() builds paths from it, so page() is meaningful only after
     * download() has run.
     */
    private int userID;

    /** A user with 101 in the library, downloaded by TaiThongTinActivity; the reader it opens. */
    private Intent download() throws Exception {
        String email = newAccount("secret1");
        userID = Integer.parseInt(soap("KiemTraDangNhap", "Email", email, "Password", "secret1"));
        soap("AddToLibrary", "UserID", userID, "MaAnPham", 101);
        login(email, "secret1");
        // Reads the row for 101 that login saved locally and passes it to TaiThongTinActivity as
        // the serializable ANPHAM extra.
        AnPhamSapBao ap = Database.getInstance(RuntimeEnvironment.getApplication()).getAnPham_Sapbao_Save(101, userID);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaiThongTinActivity.class).putExtra("ANPHAM", ap);
        final TaiThongTinActivity t = Robolectric.buildActivity(TaiThongTinActivity.class, intent).setup().get();
        // The next started activity is read only after TaiThongTinActivity finishes, so it is the
        // reader started at the end of the download.
        waitFor(t::isFinishing);
        return nextStarted(t);
    }

    /**
     * Pages live under the pictures directory, then userID, then 101, and are named 10100 +
     * soTrang with an .img suffix; page 1 is 10101.img.
     */
    private File page(int soTrang) {
        return new File(new File(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "" + userID), "101"),
                (10100 + soTrang) + ".img");
    }

    @Test
    public void downloadStoresEncryptedPagesAndArticlesMarksItAndOpensTheReader() throws Exception {
        Intent reader = download();
        assertEquals(SimpleViewPagerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(101, reader.getIntExtra("MAANPHAM", 0));
        Database db = Database.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(1, db.getAnPham_Sapbao_Save(101, userID).getIsDownloaded());
        // The download stores three pages and the articles; the second article's title is checked.
        assertEquals(3, db.getAllPage(101, userID).size());
        assertEquals("Kỹ thuật swing", db.getAllArticle(101, userID).get(1).getTieuDe());
        // A raw PNG file has the letters PNG in its first eight bytes, so their absence shows the
        // page was not stored in plain form.
        byte[] head = new byte[8];
        FileInputStream in = new FileInputStream(page(1));
        in.read(head);
        in.close();
        assertFalse(new String(head, "ISO-8859-1").contains("PNG"));
        // Decrypting with the logged-in user's key gives a bitmap whose width equals the 200
        // passed in.
        assertEquals(200, new AESCrypt(RuntimeEnvironment.getApplication()).decryptBitmap(page(1), 200).getWidth());
    }

    @Test
    public void downloadOfAPublicationOutsideTheLibraryFails() throws Exception {
        login(newAccount("secret1"), "secret1");
        // Publication 102 is built by hand and never added to this user's library.
        AnPhamSapBao ap = new AnPhamSapBao();
        ap.setMaAnPham(102);
        ap.setTenLoaiAnPham("Tạp chí Golf");
        ap.setTenAnPham("Số 2 - 2026");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaiThongTinActivity.class).putExtra("ANPHAM", ap);
        final TaiThongTinActivity t = Robolectric.buildActivity(TaiThongTinActivity.class, intent).setup().get();
        final TextView state = (TextView) t.findViewById(R.id.txtTrangThai);
        // The status text is polled for the failure prefix; the activity stays open and starts
        // nothing.
        waitFor(() -> state.getText().toString().startsWith("Không tải được"));
        assertFalse(t.isFinishing());
        assertNull(nextStarted(t));
    }

    @Test
    public void anotherUsersKeyCannotOpenThePages() throws Exception {
        download();
        // Replaces the stored userKey with one made from another email, after which decryption
        // returns null.
        prefs().edit().putString("userKey", Cache.setUserKey("someone@example.com")).commit();
        assertNull(new AESCrypt(RuntimeEnvironment.getApplication()).decryptBitmap(page(1), 200));
    }

    @Test
    public void readerShowsDecryptedPagesAndOpensTheText() throws Exception {
        Intent intent = download();
        SimpleViewPagerActivity a = Robolectric.buildActivity(SimpleViewPagerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        final ImageView first = (ImageView) pager.getChildAt(0);
        // Pages are decoded in the background, so the test waits until the first ImageView has a
        // drawable.
        waitFor(() -> first.getDrawable() != null);
        // Opening the reader fills Cache with the publication's two articles.
        assertEquals(2, Cache.getListArticles().size());
        a.findViewById(R.id.toolbar_view).performClick();
        Intent text = nextStarted(a);
        assertEquals(ListTextActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("Số 1 - 2026", text.getStringExtra("tenAnPham"));

        // Once the row is marked not downloaded (0), a newly opened reader finishes at once and
        // sends the user to TaiThongTinActivity.
        Database.getInstance(a).updateAnPhamSapbaoSaveDownloaded(101, userID, 0);
        SimpleViewPagerActivity b = Robolectric.buildActivity(SimpleViewPagerActivity.class, intent).setup().get();
        assertTrue(b.isFinishing());
        assertEquals(TaiThongTinActivity.class.getName(), nextStarted(b).getComponent().getClassName());
    }

    @Test
    public void articleListOpensAnArticleAndZoomChangesItsFontSize() throws Exception {
        Intent intent = download();
        // The reader is set up first because ListTextActivity receives only tenAnPham and relies
        // on the state the reader leaves in Cache.
        Robolectric.buildActivity(SimpleViewPagerActivity.class, intent).setup();
        ListTextActivity list = Robolectric.buildActivity(ListTextActivity.class,
                new Intent().putExtra("tenAnPham", "Số 1 - 2026")).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lvText);
        // Row 1 shows the page label and the article title; clicking it passes the article HTML as
        // the noidung extra.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Trang 2", ((TextView) row.findViewById(R.id.txtPageNo1)).getText().toString());
        assertEquals("Kỹ thuật swing", ((TextView) row.findViewById(R.id.txtDesc)).getText().toString());
        lv.performItemClick(row, 1, 1);
        Intent article = nextStarted(list);
        assertEquals("<p>Năm bước để có cú swing ổn định.</p>", article.getStringExtra("noidung"));

        NewViewTextForSwipeActivity a = Robolectric.buildActivity(NewViewTextForSwipeActivity.class, article).setup().get();
        WebView web = (WebView) a.findViewById(R.id.web1);
        // Each zoom-in adds 1 to the default font size and each zoom-out subtracts 1, so two ins
        // and one out end at size + 1.
        int size = web.getSettings().getDefaultFontSize();
        a.findViewById(R.id.btnZoomIn).performClick();
        a.findViewById(R.id.btnZoomIn).performClick();
        assertEquals(size + 2, web.getSettings().getDefaultFontSize());
        a.findViewById(R.id.btnZoomOut).performClick();
        assertEquals(size + 1, web.getSettings().getDefaultFontSize());
    }

    @Test
    public void searchRowsShowTitleTextAndThePagesThumbnail() throws Exception {
        Intent intent = download();
        SimpleViewPagerActivity reader = Robolectric.buildActivity(SimpleViewPagerActivity.class, intent).setup().get();
        // The adapter is fed the article list that opening the reader put in Cache.
        ListSearchAdapter2 adapter = new ListSearchAdapter2(reader, R.layout.layout_search_content_row, Cache.getListArticles());
        View row = adapter.getView(0, null, null);
        assertEquals("Giải golf mùa xuân", ((TextView) row.findViewById(R.id.txtDesc2)).getText().toString());
        assertEquals("Hơn 100 golfer tham dự giải đấu mùa xuân.", ((TextView) row.findViewById(R.id.txtMoTa)).getText().toString().trim());
        final ImageView image = (ImageView) row.findViewById(R.id.imageSearchArticle);
        waitFor(() -> image.getDrawable() != null);
        // The thumbnail of a page is laid out taller than it is wide.
        assertTrue(image.getLayoutParams().height > image.getLayoutParams().width);

        // The view group exposes img and txtTenAnPham fields bound to its inflated children.
        CustomViewGroupSearch search = new CustomViewGroupSearch(reader);
        assertNotNull(search.img);
        assertEquals(search.findViewById(R.id.textTenAnPham), search.txtTenAnPham);
    }

    @Test
    public void categoryNamesTakeTheTextSizeOfTheScreenType() {
        ArrayList<Category> list = new ArrayList<>();
        Category c = new Category();
        c.setCategoryName("Thể thao");
        list.add(c);
        // Expected sizes in sp, indexed by typeScreen 0, 1 and 2. Each is converted to pixels with
        // the display metrics and compared within 0.01.
        float[] sizes = {16, 12, 25};
        for (int type = 0; type < 3; type++) {
            // The preference is committed before each adapter is built, so every loop pass reads
            // its own screen type.
            prefs().edit().putInt("typeScreen", type).commit();
            CategoryListAdapter adapter = new CategoryListAdapter(RuntimeEnvironment.getApplication(), R.layout.layout_category_row, list);
            TextView name = (TextView) adapter.getView(0, null, null);
            assertEquals("Thể thao", name.getText().toString());
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizes[type],
                    RuntimeEnvironment.getApplication().getResources().getDisplayMetrics()), name.getTextSize(), 0.01);
        }
    }
}
