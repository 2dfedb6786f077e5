package fensatec.android.ads;

public class AppConfig {
    /**
     * true in the version with ads, where every publication is free. MainActivity sets it from
     * the preference "isCheckAnPham".
     */
    public static boolean IS_VERSION_NOT_PAID = false;
}
