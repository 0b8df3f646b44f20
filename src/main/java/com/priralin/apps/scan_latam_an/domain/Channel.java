/*
 * Holds a channel's id, name, logo URL, main color and list of Experience objects, and converts
 * them to and from org.json objects under fixed keys. The JSON constructor requires all five keys
 * and throws JSONException when any is missing or has the wrong type. Each element of the
 * experiences array is parsed by Experience's own JSON constructor. toJSON writes the same keys
 * back and nests each Experience's toJSON output.
 */
package com.priralin.apps.scan_latam_an.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel {

    private final static String JSON_CHANNEL_ID = "id";
    private final static String JSON_CHANNEL_NAME = "name";
    private final static String JSON_CHANNEL_LOGO = "logo";
    private final static String JSON_CHANNEL_MAIN_COLOR = "mainColor";
    private final static String JSON_CHANNEL_EXPERIENCES = "experiences";

    private String id;
    private String name;
    private String logoUrl;
    private String mainColor;
    private List<Experience> experiences;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMainColor() { return mainColor; }

    /**
     * Returns the live list, so adding to it changes what toJSON writes.
     */
    public List<Experience> getExperiences() {
        return experiences;
    }

    /**
     * Every field except the list stays null. org.json's put removes a key whose value is null, so
     * toJSON then leaves those keys out.
     */
    public Channel() {
        experiences = new ArrayList<>();
    }

    public Channel(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString(JSON_CHANNEL_ID);
        name = jsonObject.getString(JSON_CHANNEL_NAME);
        logoUrl = jsonObject.getString(JSON_CHANNEL_LOGO);
        // Trimmed on read, so toJSON writes back the trimmed value.
        mainColor = jsonObject.getString(JSON_CHANNEL_MAIN_COLOR).trim();

        experiences = new  ArrayList<>();
        JSONArray jsonExperiences = jsonObject.getJSONArray(JSON_CHANNEL_EXPERIENCES);
        for (int i = 0; i < jsonExperiences.length(); i++) {
            experiences.add(new Experience(jsonExperiences.getJSONObject(i)));
        }
    }

    public JSONObject toJSON() throws JSONException {

        JSONObject json = new JSONObject();
        json.put(JSON_CHANNEL_ID, getId());
        json.put(JSON_CHANNEL_NAME, getName());
        json.put(JSON_CHANNEL_LOGO, getLogoUrl());
        json.put(JSON_CHANNEL_MAIN_COLOR, getMainColor());

        JSONArray jsonExperiences = new JSONArray();
        for (Experience experience : this.experiences) {
            jsonExperiences.put(experience.toJSON());
        }
        json.put(JSON_CHANNEL_EXPERIENCES, jsonExperiences);

        return json;
    }

}
