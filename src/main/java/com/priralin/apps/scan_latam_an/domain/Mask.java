/*
 * Holds a mask id, a thumbnail URL built from that id, and the time in milliseconds of the last
 * thumbnail load. It is read from and written to an org.json object holding the id and that time
 * under image.update.
 */
package com.priralin.apps.scan_latam_an.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Mask {

    private static final String JSON_MASK_ID = "id";
    private static final String JSON_MASK_LAST_IMAGE_UPDATE = "image.update";
    private static final String COA_MASK_THUMBNAIL_URL_PREFIX = "http://assets.thumbhost.example";
    private static final String COA_MASK_THUMBNAIL_URL_SUFIX = "discover-thumb.png";

    private String id;
    private String thumbnailUrl;
    /**
     * Zero means no load has been recorded yet. The list adapter then only records the current
     * time instead of forcing a reload.
     */
    private long lastUpdateInMillis = 0;

    public String getId() {
        return id;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getLastUpdateInMillis() {
        return lastUpdateInMillis;
    }

    public void setLastUpdateInMillis(long lastUpdateInMillis) {
        this.lastUpdateInMillis = lastUpdateInMillis;
    }


    /**
     * The update time starts at zero.
     */
    public Mask(String id) {
        this.id = id;
        this.thumbnailUrl = getThumbnailUrlFromMaskId(id);
    }

    public Mask(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString(JSON_MASK_ID);
        this.thumbnailUrl = getThumbnailUrlFromMaskId(id);
        // This key is required: getLong throws JSONException when it is missing or not a number.
        this.lastUpdateInMillis = jsonObject.getLong(JSON_MASK_LAST_IMAGE_UPDATE);
    }

    private String getThumbnailUrlFromMaskId(String id) {
        // Example: id "abc" gives the prefix followed by "/abc-discover-thumb.png". The system
        // property scan.thumbnail.host, a setting, replaces the prefix.
        return System.getProperty("scan.thumbnail.host", COA_MASK_THUMBNAIL_URL_PREFIX) + "/" + id + "-" + COA_MASK_THUMBNAIL_URL_SUFIX;
    }

    /**
     * The URL is not written, because both constructors rebuild it from the id.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_MASK_ID, getId());
        json.put(JSON_MASK_LAST_IMAGE_UPDATE, getLastUpdateInMillis());
        return json;
    }
}
