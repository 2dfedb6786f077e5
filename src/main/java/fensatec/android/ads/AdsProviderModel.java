/*
 * Builds an ad provider from a JSON object, turning its "Ads" and "AdmobAdUnits" arrays into
 * AdsModel and AdmobAdUnitModel lists in array order.
 */
package fensatec.android.ads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ad provider read from the file: 1 the app's own ads, 2 AdMob.
 */
public class AdsProviderModel {
    private int providerId;
    private ArrayList<AdsModel> ads = new ArrayList<>();
    private ArrayList<AdmobAdUnitModel> admobAdUnits = new ArrayList<>();

    public AdsProviderModel(JSONObject o) {
        providerId = o.optInt("ProviderId");
        JSONArray a = o.optJSONArray("Ads");
        // The null check in the loop condition leaves a list empty when its key is missing or not
        // an array, so the getters never return null; they return the lists themselves, not
        // copies.
        for (int i = 0; a != null && i < a.length(); i++) {
            ads.add(new AdsModel(a.optJSONObject(i)));
        }
        JSONArray u = o.optJSONArray("AdmobAdUnits");
        for (int i = 0; u != null && i < u.length(); i++) {
            admobAdUnits.add(new AdmobAdUnitModel(u.optJSONObject(i)));
        }
    }

    public int getProviderId() {
        return providerId;
    }

    public ArrayList<AdsModel> getAds() {
        return ads;
    }

    public ArrayList<AdmobAdUnitModel> getAdmobAdUnits() {
        return admobAdUnits;
    }
}
