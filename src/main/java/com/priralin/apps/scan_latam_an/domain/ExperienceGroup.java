/*
 * Holds a named list of Experience objects and converts it to and from an org.json object with a
 * name string and an experiences array. Each array element is handled by Experience's own JSON
 * methods.
 */
package com.priralin.apps.scan_latam_an.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceGroup {

    private final static String JSON_GROUP_NAME = "name";
    private final static String JSON_GROUP_EXPERIENCES = "experiences";

    private String name;
    private List<Experience> experiences;

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so changes to it show up in the next toJSON.
     */
    public List<Experience> getExperiences() {
        return experiences;
    }

    /**
     * The name stays null. toJSON then leaves out the name key, because put with a null value
     * removes it.
     */
    public ExperienceGroup() {
        experiences = new ArrayList<>();
    }

    public ExperienceGroup(JSONObject jsonObject) throws JSONException {

        // Both name and experiences are required, and a missing one throws JSONException. So does
        // any array element that is not an object or lacks Experience's required keys.
        name = jsonObject.getString(JSON_GROUP_NAME);

        experiences = new  ArrayList<>();
        JSONArray jsonExperiences = jsonObject.getJSONArray(JSON_GROUP_EXPERIENCES);
        for (int i = 0; i < jsonExperiences.length(); i++) {
            experiences.add(new Experience(jsonExperiences.getJSONObject(i)));
        }
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_GROUP_NAME, getName());

        JSONArray jsonExperiences = new JSONArray();
        for (Experience experience : this.experiences) {
            jsonExperiences.put(experience.toJSON());
        }
        json.put(JSON_GROUP_EXPERIENCES, jsonExperiences);

        return json;
    }

}
