/*
 * Holds one publication as plain fields with getters and setters, filled by Database from
 * anpham_save and by other screens. Every field but usd, usdNhieuKy and checkBox maps to a column,
 * so those three last only while the object is in memory. Being Serializable, it can be passed
 * whole in an Intent or a Bundle.
 */
package fensatec.android.objects;

import java.io.Serializable;

public class AnPhamSapBao implements Serializable {
    /**
     * Together with userID it keys a saved row, and Database keeps at most one row per pair, so
     * saving the same pair again through insertAnPhamSapBao_Save changes nothing.
     */
    private int maAnPham;
    private int maLoaiAnPham;
    private String tenLoaiAnPham;
    private String tenAnPham;
    private String hinhAnPham;
    private int priceOnline;
    private int saleOnline;
    /**
     * Kept only in memory; a round trip through Database resets it to 0.
     */
    private double usd;
    private double usdNhieuKy;
    private int soKy;
    private int giamGia;
    private int allowPreview;
    private int userID;
    private int isRemove;
    private int isDownloaded;
    /**
     * Screen state only; it is never written to the database and reads back as false.
     */
    private boolean checkBox;

    public int getMaAnPham() {
        return maAnPham;
    }

    public void setMaAnPham(int maAnPham) {
        this.maAnPham = maAnPham;
    }

    public int getMaLoaiAnPham() {
        return maLoaiAnPham;
    }

    public void setMaLoaiAnPham(int maLoaiAnPham) {
        this.maLoaiAnPham = maLoaiAnPham;
    }

    public String getTenLoaiAnPham() {
        return tenLoaiAnPham;
    }

    public void setTenLoaiAnPham(String tenLoaiAnPham) {
        this.tenLoaiAnPham = tenLoaiAnPham;
    }

    public String getTenAnPham() {
        return tenAnPham;
    }

    public void setTenAnPham(String tenAnPham) {
        this.tenAnPham = tenAnPham;
    }

    public String getHinhAnPham() {
        return hinhAnPham;
    }

    public void setHinhAnPham(String hinhAnPham) {
        this.hinhAnPham = hinhAnPham;
    }

    public int getPriceOnline() {
        return priceOnline;
    }

    public void setPriceOnline(int priceOnline) {
        this.priceOnline = priceOnline;
    }

    public int getSaleOnline() {
        return saleOnline;
    }

    public void setSaleOnline(int saleOnline) {
        this.saleOnline = saleOnline;
    }

    public double getUsd() {
        return usd;
    }

    public void setUsd(double usd) {
        this.usd = usd;
    }

    public double getUsdNhieuKy() {
        return usdNhieuKy;
    }

    public void setUsdNhieuKy(double usdNhieuKy) {
        this.usdNhieuKy = usdNhieuKy;
    }

    public int getSoKy() {
        return soKy;
    }

    public void setSoKy(int soKy) {
        this.soKy = soKy;
    }

    public int getGiamGia() {
        return giamGia;
    }

    public void setGiamGia(int giamGia) {
        this.giamGia = giamGia;
    }

    public int getAllowPreview() {
        return allowPreview;
    }

    public void setAllowPreview(int allowPreview) {
        this.allowPreview = allowPreview;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getIsRemove() {
        return isRemove;
    }

    public void setIsRemove(int isRemove) {
        this.isRemove = isRemove;
    }

    public int getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(int isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isCheckBox() {
        return checkBox;
    }

    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

}
