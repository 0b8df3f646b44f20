/*
 * Holds one experience's id, texts, thumbnail value, last scan date, and favorite, draft and
 * enable flags. It can be built from plain values, from the SDK's COAExperienceInfo or from an
 * org.json object, and is written back with toJSON. The three constructors set different defaults:
 * the plain one marks the experience not enabled, and the SDK one marks it enabled. The JSON one
 * takes each optional flag from its key and otherwise leaves it false. Every constructor sets
 * lastScanDate, which toJSON stores as epoch milliseconds and the JSON constructor reads back with
 * getLong.
 */
package com.priralin.apps.scan_latam_an.domain;

import com.priralin.sdk.COAExperienceInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Experience {

    private final static String JSON_EXPERIENCE_ID = "id";
    private final static String JSON_EXPERIENCE_TITLE = "title";
    private final static String JSON_EXPERIENCE_SUBTITLE = "subtitle";
    private final static String JSON_EXPERIENCE_THUMBNAIL = "thumbnail_url";
    private final static String JSON_EXPERIENCE_LAST_SCAN_DATE = "lastScanDate";
    private final static String JSON_EXPERIENCE_FAVORITE = "favorite";
    private final static String JSON_EXPERIENCE_DRAFT = "draft";
    private final static String JSON_EXPERIENCE_ENABLE = "enable";

    private String id;
    private String title;
    private String subtitle;
    private String thumbnailUrl;
    private Date lastScanDate;
    private boolean favorite;
    private boolean draft;
    private boolean enable;


    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Date getLastScanDate() {
        return lastScanDate;
    }

    /**
     * Sets the date to the current time. toJSON later writes it in milliseconds.
     */
    public void updateLastScanDate() {
        this.lastScanDate = new Date();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isDraft() {
        return draft;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Leaves subtitle null, and lastScanDate starts at creation time.
     */
    public Experience(String id, String title, String thumbnailUrl) {
        this.id = id;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        draft = false;
        favorite = false;
        this.lastScanDate = new Date();
        enable = false;
    }

    /**
     * Favorite always starts false and enable true here, whatever the SDK object holds.
     */
    public Experience(COAExperienceInfo coaExperienceInfo) {
        this.id = coaExperienceInfo.id;
        this.title = coaExperienceInfo.title;
        this.subtitle = coaExperienceInfo.subtitle;
        this.lastScanDate = new Date();
        this.favorite = false;
        this.thumbnailUrl = coaExperienceInfo.thumbnailUrl;
        this.draft = coaExperienceInfo.draft;
        this.enable = true;
    }

    /**
     * Only id and title are required, and getString throws JSONException when either is missing.
     * Absent optional keys leave subtitle and thumbnail null, the date at now, and the flags
     * false.
     */
    public Experience(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString(JSON_EXPERIENCE_ID);
        this.title = jsonObject.getString(JSON_EXPERIENCE_TITLE);
        this.lastScanDate = new Date();
        this.favorite = false;


        if (jsonObject.has(JSON_EXPERIENCE_SUBTITLE)) {
            this.subtitle = jsonObject.getString(JSON_EXPERIENCE_SUBTITLE);
        }

        if (jsonObject.has(JSON_EXPERIENCE_THUMBNAIL)) {
            this.thumbnailUrl = jsonObject.getString(JSON_EXPERIENCE_THUMBNAIL);
        }

        if (jsonObject.has(JSON_EXPERIENCE_LAST_SCAN_DATE)) {
            // Reads the millisecond value that toJSON wrote with getTime.
            this.lastScanDate = new Date(jsonObject.getLong(JSON_EXPERIENCE_LAST_SCAN_DATE));
        }

        if (jsonObject.has(JSON_EXPERIENCE_FAVORITE)) {
            this.favorite = jsonObject.getBoolean(JSON_EXPERIENCE_FAVORITE);
        }

        if (jsonObject.has(JSON_EXPERIENCE_DRAFT)) {
            this.draft = jsonObject.getBoolean(JSON_EXPERIENCE_DRAFT);
        }

        if (jsonObject.has(JSON_EXPERIENCE_ENABLE)) {
            this.enable = jsonObject.getBoolean(JSON_EXPERIENCE_ENABLE);
        }
    }

    /**
     * A null subtitle or thumbnail is put as null, which removes the key, so parsing the output
     * leaves that field null again. getTime needs lastScanDate to be non-null, and every
     * constructor sets it.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_EXPERIENCE_ID, getId());
        json.put(JSON_EXPERIENCE_TITLE, getTitle());
        json.put(JSON_EXPERIENCE_SUBTITLE, getSubtitle());
        json.put(JSON_EXPERIENCE_THUMBNAIL, getThumbnailUrl());
        json.put(JSON_EXPERIENCE_LAST_SCAN_DATE, getLastScanDate().getTime());
        json.put(JSON_EXPERIENCE_FAVORITE, isFavorite());
        json.put(JSON_EXPERIENCE_DRAFT, isDraft());
        json.put(JSON_EXPERIENCE_ENABLE, isEnable());
        return json;
    }

}
