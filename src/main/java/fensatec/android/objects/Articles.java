/*
 * Holds one article of a publication as five plain fields. Database writes it to the article table
 * and its title, with maTrang, to the toc table, and Cache shares a list of these objects across
 * the reader's screens.
 */
package fensatec.android.objects;

public class Articles {
    private int maBaiViet;
    private int maAnPham;
    private int maTrang;
    private String tieuDe;
    private String noiDung;

    public int getMaBaiViet() {
        return maBaiViet;
    }

    public void setMaBaiViet(int maBaiViet) {
        this.maBaiViet = maBaiViet;
    }

    public int getMaAnPham() {
        return maAnPham;
    }

    public void setMaAnPham(int maAnPham) {
        this.maAnPham = maAnPham;
    }

    public int getMaTrang() {
        return maTrang;
    }

    public void setMaTrang(int maTrang) {
        this.maTrang = maTrang;
    }

    public String getTieuDe() {
        return tieuDe;
    }

    public void setTieuDe(String tieuDe) {
        this.tieuDe = tieuDe;
    }

    public String getNoiDung() {
        return noiDung;
    }

    public void setNoiDung(String noiDung) {
        this.noiDung = noiDung;
    }

}
