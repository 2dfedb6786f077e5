package fensatec.android.ads;

import org.json.JSONObject;

/**
 * One of the app's own ads: where it is placed, its type (1 is an image), the image url and the
 * link opened on a tap.
 */
public class AdsModel {
    private int placementId;
    private int adTypeId;
    private String content;
    private String linkUrl;

    public AdsModel(JSONObject o) {
        placementId = o.optInt("PlacementId");
        adTypeId = o.optInt("AdTypeId");
        content = o.optString("Content");
        linkUrl = o.optString("LinkUrl");
    }

    public int getPlacementId() {
        return placementId;
    }

    public int getAdTypeId() {
        return adTypeId;
    }

    public String getContent() {
        return content;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
