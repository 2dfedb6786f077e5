/*
 * Carries one page between the web service, the database and the reader. hinhFull is where its
 * image is fetched from, and tenHinhFull names the encrypted file kept in the publication's
 * folder. maTrang is the key that articles are matched on, and soTrang is the number shown after
 * "Trang" in the article list.
 */
package fensatec.android.objects;

public class Page {
    private int maTrang;
    private int maAnPham;
    private int soTrang;
    private String tenHinhFull;
    /** The url the page image is downloaded from. */
    private String hinhFull;

    public int getMaTrang() {
        return maTrang;
    }

    public void setMaTrang(int maTrang) {
        this.maTrang = maTrang;
    }

    public int getMaAnPham() {
        return maAnPham;
    }

    public void setMaAnPham(int maAnPham) {
        this.maAnPham = maAnPham;
    }

    public int getSoTrang() {
        return soTrang;
    }

    public void setSoTrang(int soTrang) {
        this.soTrang = soTrang;
    }

    public String getTenHinhFull() {
        return tenHinhFull;
    }

    public void setTenHinhFull(String tenHinhFull) {
        this.tenHinhFull = tenHinhFull;
    }

    public String getHinhFull() {
        return hinhFull;
    }

    public void setHinhFull(String hinhFull) {
        this.hinhFull = hinhFull;
    }

}
