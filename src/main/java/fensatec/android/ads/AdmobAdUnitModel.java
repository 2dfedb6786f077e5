/*
 * Holds one AdMob ad unit read from a JSON object; a missing key gives false or an empty id, the
 * defaults of optBoolean and optString.
 */
package fensatec.android.ads;

import org.json.JSONObject;

public class AdmobAdUnitModel {
    private boolean isBannerAd;
    private String adUnitId;

    public AdmobAdUnitModel(JSONObject o) {
        isBannerAd = o.optBoolean("IsBannerAd");
        adUnitId = o.optString("AdUnitId");
    }

    public boolean isIsBannerAd() {
        return isBannerAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
