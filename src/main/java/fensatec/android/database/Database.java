/*
 * Wraps one SQLite file, sapbao.db, with five tables: users, saved publications, and each
 * publication's downloaded pages, table-of-contents entries and articles. Every row outside the
 * user table carries a userID, and each query filters on it, so several users' data stay apart on
 * one device. Queries go through small helpers: args turns values into selection strings, count
 * runs COUNT(*), and the private readers map each cursor row to a model object by column name.
 * Writes go straight through getWritableDatabase, one statement per call, with no transaction
 * spanning several calls.
 */
package fensatec.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fensatec.android.objects.AnPhamSapBao;
import fensatec.android.objects.Articles;
import fensatec.android.objects.Page;
import fensatec.android.objects.User;

import java.util.ArrayList;

/**
 * The users of this device, the publications each saved (isRemove 0 library, 1 storage) and the
 * downloaded pages, table of contents and articles of each.
 */
public class Database extends SQLiteOpenHelper {
    private static final String DB_NAME = "sapbao.db";
    private static final int DB_VERSION = 1;
    private static Database instance;
    private final Context context;

    private Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Keeps one helper for the application context; storing the Application context keeps an
     * Activity out of the static field, and a different application context builds a new helper.
     */
    public static synchronized Database getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new Database(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only anpham_save has a primary key, on maAnPham and userID; the other tables accept
        // duplicates, so inserting the same page or article twice stores it twice.
        db.execSQL("CREATE TABLE user (userID INTEGER, email TEXT, password TEXT, isLogin INTEGER DEFAULT 0, isEndLogin INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE anpham_save (maAnPham INTEGER, userID INTEGER, maLoaiAnPham INTEGER, tenLoaiAnPham TEXT,"
                + " tenAnPham TEXT, hinhAnPham TEXT, priceOnline INTEGER, saleOnline INTEGER, soKy INTEGER, giamGia INTEGER,"
                + " allowPreview INTEGER, isRemove INTEGER DEFAULT 0, isDownloaded INTEGER DEFAULT 0, PRIMARY KEY (maAnPham, userID))");
        db.execSQL("CREATE TABLE page (maTrang INTEGER, maAnPham INTEGER, userID INTEGER, soTrang INTEGER, tenHinhFull TEXT)");
        db.execSQL("CREATE TABLE toc (maAnPham INTEGER, userID INTEGER, maTrang INTEGER, tieuDe TEXT)");
        db.execSQL("CREATE TABLE article (maBaiViet INTEGER, maAnPham INTEGER, userID INTEGER, maTrang INTEGER, tieuDe TEXT, noiDung TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * String.valueOf turns each value into a selection argument, so an int 5 becomes "5", which
     * SQLite's column affinity matches against the INTEGER 5; no values give an empty array.
     */
    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    private int count(String table, String where, Object... values) {
        // COUNT(*) always yields exactly one row, so moveToFirst needs no check; finally closes
        // the cursor even if reading fails.
        Cursor c = getReadableDatabase().query(table, new String[]{"COUNT(*)"}, where, args(values), null, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    // ---- users

    private User getUserWhere(String where, Object... values) {
        // The limit "1" means that when several rows match, only one of them is returned; no match
        // gives null.
        Cursor c = getReadableDatabase().query("user", null, where, args(values), null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            User u = new User();
            u.setUserID(c.getInt(c.getColumnIndex("userID")));
            u.setEmail(c.getString(c.getColumnIndex("email")));
            u.setPassword(c.getString(c.getColumnIndex("password")));
            u.setIsLogin(c.getInt(c.getColumnIndex("isLogin")));
            u.setIsEndLogin(c.getInt(c.getColumnIndex("isEndLogin")));
            return u;
        } finally {
            c.close();
        }
    }

    /** The user whose login flag is isLogin, null when none. */
    public User getUserLogined(int isLogin) {
        return getUserWhere("isLogin = ?", isLogin);
    }

    public User getUser(int userID) {
        return getUserWhere("userID = ?", userID);
    }

    public boolean userIsExists(String email, String password) {
        return count("user", "email = ? AND password = ?", email, password) > 0;
    }

    public int getUserId(String email, String password) {
        User u = getUserWhere("email = ? AND password = ?", email, password);
        // Returns 0 when no row matches the email and password, the same userID value that
        // updateUserIdEqualZero looks for.
        return u == null ? 0 : u.getUserID();
    }

    /**
     * All five columns are written, so an update with these values also overwrites userID, email
     * and password.
     */
    private ContentValues values(User u) {
        ContentValues v = new ContentValues();
        v.put("userID", u.getUserID());
        v.put("email", u.getEmail());
        v.put("password", u.getPassword());
        v.put("isLogin", u.getIsLogin());
        v.put("isEndLogin", u.getIsEndLogin());
        return v;
    }

    public void insertUser(User u) {
        getWritableDatabase().insert("user", null, values(u));
    }

    /** Gives the row saved with userID 0 for this email and password its real userID. */
    public void updateUserIdEqualZero(User u) {
        // The User must already hold the real userID: values(u) writes it over the 0 while the
        // where clause finds the row by its stored email and password.
        getWritableDatabase().update("user", values(u), "userID = 0 AND email = ? AND password = ?", args(u.getEmail(), u.getPassword()));
    }

    /**
     * Updates one integer column on every row the where clause matches; a null where, as in
     * setAllUserIsEndLogin, updates every user.
     */
    private void setUserFlag(String flag, int value, String where, Object... values) {
        ContentValues v = new ContentValues();
        v.put(flag, value);
        getWritableDatabase().update("user", v, where, args(values));
    }

    public void setUserIsLogin(int userID, int isLogin) {
        setUserFlag("isLogin", isLogin, "userID = ?", userID);
    }

    public void setAllUserIsEndLogin(int isEndLogin) {
        // Called before setUserIsEndLogin, as LoginActivity does, this leaves exactly one row with
        // isEndLogin 1.
        setUserFlag("isEndLogin", isEndLogin, null);
    }

    public void setUserIsEndLogin(int userID, int isEndLogin) {
        setUserFlag("isEndLogin", isEndLogin, "userID = ?", userID);
    }

    // ---- saved publications

    private ArrayList<AnPhamSapBao> getAnPhamWhere(String where, Object... values) {
        ArrayList<AnPhamSapBao> list = new ArrayList<>();
        // Sorted by rowid, so the list keeps the same order from call to call.
        Cursor c = getReadableDatabase().query("anpham_save", null, where, args(values), null, null, "rowid");
        try {
            while (c.moveToNext()) {
                AnPhamSapBao ap = new AnPhamSapBao();
                ap.setMaAnPham(c.getInt(c.getColumnIndex("maAnPham")));
                ap.setUserID(c.getInt(c.getColumnIndex("userID")));
                ap.setMaLoaiAnPham(c.getInt(c.getColumnIndex("maLoaiAnPham")));
                ap.setTenLoaiAnPham(c.getString(c.getColumnIndex("tenLoaiAnPham")));
                ap.setTenAnPham(c.getString(c.getColumnIndex("tenAnPham")));
                ap.setHinhAnPham(c.getString(c.getColumnIndex("hinhAnPham")));
                ap.setPriceOnline(c.getInt(c.getColumnIndex("priceOnline")));
                ap.setSaleOnline(c.getInt(c.getColumnIndex("saleOnline")));
                ap.setSoKy(c.getInt(c.getColumnIndex("soKy")));
                ap.setGiamGia(c.getInt(c.getColumnIndex("giamGia")));
                ap.setAllowPreview(c.getInt(c.getColumnIndex("allowPreview")));
                ap.setIsRemove(c.getInt(c.getColumnIndex("isRemove")));
                ap.setIsDownloaded(c.getInt(c.getColumnIndex("isDownloaded")));
                list.add(ap);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The user's library. */
    public ArrayList<AnPhamSapBao> getAll_AnPham_Sapbao_Save(int userID) {
        return getAnPhamWhere("userID = ? AND isRemove = 0", userID);
    }

    /** The user's storage: publications taken out of the library. */
    public ArrayList<AnPhamSapBao> getAll_AnPham_Sapbao_RecycleBin(int userID) {
        return getAnPhamWhere("userID = ? AND isRemove = 1", userID);
    }

    public AnPhamSapBao getAnPham_Sapbao_Save(int maAnPham, int userID) {
        ArrayList<AnPhamSapBao> list = getAnPhamWhere("maAnPham = ? AND userID = ?", maAnPham, userID);
        // The primary key allows at most one row per maAnPham and userID, so the first row is the
        // only one; no row gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean isExistAnPhamSapbao_Save(int maAnPham, int userID) {
        return count("anpham_save", "maAnPham = ? AND userID = ?", maAnPham, userID) > 0;
    }

    /**
     * usd, usdNhieuKy and checkBox have no columns, so they are not stored and come back from the
     * readers as 0 and false.
     */
    private ContentValues values(AnPhamSapBao ap) {
        ContentValues v = new ContentValues();
        v.put("maAnPham", ap.getMaAnPham());
        v.put("userID", ap.getUserID());
        v.put("maLoaiAnPham", ap.getMaLoaiAnPham());
        v.put("tenLoaiAnPham", ap.getTenLoaiAnPham());
        v.put("tenAnPham", ap.getTenAnPham());
        v.put("hinhAnPham", ap.getHinhAnPham());
        v.put("priceOnline", ap.getPriceOnline());
        v.put("saleOnline", ap.getSaleOnline());
        v.put("soKy", ap.getSoKy());
        v.put("giamGia", ap.getGiamGia());
        v.put("allowPreview", ap.getAllowPreview());
        v.put("isRemove", ap.getIsRemove());
        v.put("isDownloaded", ap.getIsDownloaded());
        return v;
    }

    /** Saves the publication for its userID; one already saved is left as it is. */
    public void insertAnPhamSapBao_Save(AnPhamSapBao ap) {
        getWritableDatabase().insertWithOnConflict("anpham_save", null, values(ap), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateAnPham_Sapbao_Save(AnPhamSapBao ap) {
        // Rewrites every stored column of the row keyed by the object's maAnPham and userID; when
        // no row matches, nothing changes and nothing is inserted.
        getWritableDatabase().update("anpham_save", values(ap), "maAnPham = ? AND userID = ?", args(ap.getMaAnPham(), ap.getUserID()));
    }

    public void delete_AnPham(int maAnPham, int userID) {
        // Deletes only the saved-publication row; deleteAllPage, deleteAllTOC and deleteAllArticle
        // must also be called to drop its downloaded content.
        getWritableDatabase().delete("anpham_save", "maAnPham = ? AND userID = ?", args(maAnPham, userID));
    }

    public void updateAnPhamSapbaoSaveDownloaded(int maAnPham, int userID, int isDownloaded) {
        ContentValues v = new ContentValues();
        v.put("isDownloaded", isDownloaded);
        // Changes only isDownloaded, leaving isRemove and the other columns as they are.
        getWritableDatabase().update("anpham_save", v, "maAnPham = ? AND userID = ?", args(maAnPham, userID));
    }

    /** How many publications the user has saved, library and storage. */
    public int laySoLuongSach(int userID) {
        return count("anpham_save", "userID = ?", userID);
    }

    // ---- downloaded content

    public void insertPage(Page p, int userID) {
        // userID comes from the argument, and getPageWhere does not read it back into the Page.
        ContentValues v = new ContentValues();
        v.put("maTrang", p.getMaTrang());
        v.put("maAnPham", p.getMaAnPham());
        v.put("userID", userID);
        v.put("soTrang", p.getSoTrang());
        v.put("tenHinhFull", p.getTenHinhFull());
        getWritableDatabase().insert("page", null, v);
    }

    private ArrayList<Page> getPageWhere(String where, Object... values) {
        ArrayList<Page> list = new ArrayList<>();
        // Sorted by soTrang, so getAllPage returns pages in that order whatever order they were
        // inserted in.
        Cursor c = getReadableDatabase().query("page", null, where, args(values), null, null, "soTrang");
        try {
            while (c.moveToNext()) {
                Page p = new Page();
                p.setMaTrang(c.getInt(c.getColumnIndex("maTrang")));
                p.setMaAnPham(c.getInt(c.getColumnIndex("maAnPham")));
                p.setSoTrang(c.getInt(c.getColumnIndex("soTrang")));
                p.setTenHinhFull(c.getString(c.getColumnIndex("tenHinhFull")));
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public Page getPage(int maTrang, int userID) {
        ArrayList<Page> list = getPageWhere("maTrang = ? AND userID = ?", maTrang, userID);
        // If the same maTrang was stored twice for the user, the row with the lowest soTrang is
        // returned.
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<Page> getAllPage(int maAnPham, int userID) {
        return getPageWhere("maAnPham = ? AND userID = ?", maAnPham, userID);
    }

    /**
     * Takes userID first and maAnPham second, the reverse of the order used by deleteAllTOC and
     * deleteAllArticle.
     */
    public void deleteAllPage(int userID, int maAnPham) {
        getWritableDatabase().delete("page", "maAnPham = ? AND userID = ?", args(maAnPham, userID));
    }

    /** An article, with its title as an entry of the table of contents. */
    public void insertArticle(Articles a, int userID) {
        ContentValues v = new ContentValues();
        v.put("maBaiViet", a.getMaBaiViet());
        v.put("maAnPham", a.getMaAnPham());
        v.put("userID", userID);
        v.put("maTrang", a.getMaTrang());
        v.put("tieuDe", a.getTieuDe());
        // The copy lets the toc row drop maBaiViet without touching v, which then gains noiDung
        // for the article row, so each call writes one toc row and one article row with the same
        // maTrang and tieuDe.
        ContentValues toc = new ContentValues(v);
        toc.remove("maBaiViet");
        getWritableDatabase().insert("toc", null, toc);
        v.put("noiDung", a.getNoiDung());
        getWritableDatabase().insert("article", null, v);
    }

    public ArrayList<Articles> getAllArticle(int maAnPham, int userID) {
        ArrayList<Articles> list = new ArrayList<>();
        // Sorted by rowid, so articles come back in the order insertArticle stored them.
        Cursor c = getReadableDatabase().query("article", null, "maAnPham = ? AND userID = ?", args(maAnPham, userID), null, null, "rowid");
        try {
            while (c.moveToNext()) {
                Articles a = new Articles();
                a.setMaBaiViet(c.getInt(c.getColumnIndex("maBaiViet")));
                a.setMaAnPham(c.getInt(c.getColumnIndex("maAnPham")));
                a.setMaTrang(c.getInt(c.getColumnIndex("maTrang")));
                a.setTieuDe(c.getString(c.getColumnIndex("tieuDe")));
                a.setNoiDung(c.getString(c.getColumnIndex("noiDung")));
                list.add(a);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void deleteAllTOC(int maAnPham, int userID) {
        getWritableDatabase().delete("toc", "maAnPham = ? AND userID = ?", args(maAnPham, userID));
    }

    public void deleteAllArticle(int maAnPham, int userID) {
        // Article rows are separate from toc rows, so deleteAllTOC and this method are both needed
        // to clear a publication's text.
        getWritableDatabase().delete("article", "maAnPham = ? AND userID = ?", args(maAnPham, userID));
    }
}
