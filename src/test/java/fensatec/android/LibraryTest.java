/*
 * Checks the library and storage screens as seen by a logged-in user. Each test creates a fresh
 * account whose server library holds publications 101 and 201, then logs in so the app syncs them
 * into Database. Next it opens drawer item 1 (library) or 4 (storage) and acts on the grid.
 * Results are checked both on screen and in the database rows, whose isRemove flag is 0 for items
 * in the library and 1 for items in storage.
 */
package fensatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import fensatec.android.database.Database;
import fensatec.android.objects.AnPhamSapBao;
import fensatec.android.shop.TaiThongTinActivity;
import fensatec.android.show.SimpleViewPagerActivity;
import sapbao.android.golf.R;

public class LibraryTest extends AppTest {

    /** A user whose server library holds 101 and 201, logged in (so synced), on MainActivity. */
    private MainActivity userWithLibrary() throws Exception {
        // The server id comes straight from KiemTraDangNhap so the library can be filled before
        // the app's own login runs.
        String email = newAccount("secret1");
        userID = Integer.parseInt(soap("KiemTraDangNhap", "Email", email, "Password", "secret1"));
        // Added before login so the sync during login picks both up.
        soap("AddToLibrary", "UserID", userID, "MaAnPham", 101);
        soap("AddToLibrary", "UserID", userID, "MaAnPham", 201);
        login(email, "secret1");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Set by userWithLibrary, which each test must call before the database queries that use it.
     */
    private int userID;

    private static GridView grid(MainActivity a, long drawerItem) throws Exception {
        clickDrawer(a, drawerItem);
        // Lets the fragment switch complete before the grid is looked up.
        settle();
        return (GridView) a.findViewById(R.id.grid);
    }

    /** Selection mode from the options icon, then a tap on the item. */
    private static void select(MainActivity a, GridView grid, int position) {
        a.findViewById(R.id.toolbar_tuy_chon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No row view is needed: the grid's listener gets a null view along with the position.
        grid.performItemClick(null, position, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void libraryListsSavedPublicationsAndATapOpensTheReader() throws Exception {
        MainActivity a = userWithLibrary();
        GridView grid = grid(a, 1);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_tuy_chon).getVisibility());
        // Position 1 holds 201, so the reader is started for that publication.
        grid.performItemClick(null, 1, 0);
        Intent reader = nextStarted(a);
        assertEquals(SimpleViewPagerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(201, reader.getIntExtra("MAANPHAM", 0));

        // Logs out through the header and confirms, then logs in as a second user owning only 201;
        // the same grid must refresh to that user's single item.
        drawerPart(a, true).getChildAt(1).performClick();
        clickPositive();
        String other = newAccount("secret1");
        soap("AddToLibrary", "UserID", Integer.parseInt(soap("KiemTraDangNhap", "Email", other, "Password", "secret1")), "MaAnPham", 201);
        login(other, "secret1");
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(201, nextStarted(a).getIntExtra("MAANPHAM", 0));
    }

    @Test
    public void selectedItemsMoveToStorageAndClearingResetsTheSelection() throws Exception {
        MainActivity a = userWithLibrary();
        GridView grid = grid(a, 1);
        select(a, grid, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_del_ap).getVisibility());
        // Clearing leaves selection mode: the options icon returns and the delete icon hides.
        a.findViewById(R.id.toolbar_tuy_chon_xoa).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_tuy_chon).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.toolbar_del_ap).getVisibility());

        select(a, grid, 0);
        // In the library, delete moves the item to storage: 101's row stays with isRemove 1 and
        // the grid drops to one item.
        a.findViewById(R.id.toolbar_del_ap).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Database db = Database.getInstance(a);
        assertEquals(1, db.getAnPham_Sapbao_Save(101, userID).getIsRemove());
        assertEquals(0, db.getAnPham_Sapbao_Save(201, userID).getIsRemove());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void storageListsRemovedOnesOpensThemAndRestores() throws Exception {
        MainActivity a = userWithLibrary();
        Database db = Database.getInstance(a);
        AnPhamSapBao ap = db.getAnPham_Sapbao_Save(101, userID);
        // Marks 101 as removed directly in the database, so storage has one item without going
        // through the library screen.
        ap.setIsRemove(1);
        db.updateAnPham_Sapbao_Save(ap);
        GridView grid = grid(a, 4);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent open = nextStarted(a);
        // A tap on an item in storage opens the download screen with the publication as extra, not
        // the reader.
        assertEquals(TaiThongTinActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(101, ((AnPhamSapBao) open.getSerializableExtra("ANPHAM")).getMaAnPham());

        select(a, grid, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_restore).getVisibility());
        a.findViewById(R.id.toolbar_restore).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Restore clears isRemove; both rows remain in the database and storage is empty.
        assertEquals(0, db.getAnPham_Sapbao_Save(101, userID).getIsRemove());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(2, db.getAll_AnPham_Sapbao_Save(userID).size());
    }

    @Test
    public void storageDeleteRemovesPagesArticlesFilesAndTheRow() throws Exception {
        MainActivity a = userWithLibrary();
        Database db = Database.getInstance(a);
        Intent download = new Intent(a, TaiThongTinActivity.class).putExtra("ANPHAM", db.getAnPham_Sapbao_Save(101, userID));
        final TaiThongTinActivity t = Robolectric.buildActivity(TaiThongTinActivity.class, download).setup().get();
        // Waits for the download to finish before counting files.
        waitFor(t::isFinishing);
        File folder = new File(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "" + userID), "101");
        // The download leaves three files in the folder for this user and publication 101.
        assertEquals(3, folder.list().length);
        AnPhamSapBao ap = db.getAnPham_Sapbao_Save(101, userID);
        ap.setIsRemove(1);
        db.updateAnPham_Sapbao_Save(ap);

        GridView grid = grid(a, 4);
        select(a, grid, 0);
        // In storage, delete removes everything: the row, its pages and articles, and the folder
        // on disk.
        a.findViewById(R.id.toolbar_del_ap).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(db.getAnPham_Sapbao_Save(101, userID));
        assertTrue(db.getAllPage(101, userID).isEmpty());
        assertTrue(db.getAllArticle(101, userID).isEmpty());
        assertFalse(folder.exists());
        assertEquals(0, grid.getAdapter().getCount());
    }
}
