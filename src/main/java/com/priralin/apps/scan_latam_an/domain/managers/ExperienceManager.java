/*
 * Keeps the app's experiences, channels, groups and geo-positioned experiences in memory inside a
 * lazily created singleton, and stores each collection as a JSON array string under its own key in
 * one private SharedPreferences file. The constructor first blanks the stored geo-experience list
 * when the stored version key differs from the constant, then fills a table of countries keyed by
 * ISO code that all share one date window, and finally calls loadAll to read the four keys back.
 * Callers change state through the setters, addExperience or updateExperience, and only a later
 * saveAll or a matching save method writes those changes to disk. When no geo list is stored, nine
 * defaults are shuffled and saved at once, so their order stays fixed across restarts until the
 * version constant changes.
 */
package com.priralin.apps.scan_latam_an.domain.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.priralin.apps.scan_latam_an.DisneyScanApplication;
import com.priralin.apps.scan_latam_an.domain.Channel;
import com.priralin.apps.scan_latam_an.domain.CountryInfo;
import com.priralin.apps.scan_latam_an.domain.Experience;
import com.priralin.apps.scan_latam_an.domain.ExperienceGroup;
import com.priralin.apps.scan_latam_an.utils.Logger;
import com.priralin.apps.scan_latam_an.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class ExperienceManager {
    /**
     * All four data keys and the version key live in this one preferences file, which each method
     * reopens in private mode when it needs it.
     */
    private static final String PREFERENCES = "MyPreferences";
    private static final String PREFERENCES_EXPERIENCES = "com.priralin.preferences.experiences";
    private static final String PREFERENCES_GROUPS = "com.priralin.preferences.groups";
    private static final String PREFERENCES_CHANNELS = "com.priralin.preferences.channels";
    /**
     * Holds the geo list in its shuffled order; the constructor writes an empty string here on a
     * version mismatch, so loadGeoExperiences seeds and shuffles it again.
     */
    private static final String PREFERENCES_GEO_EXPERIENCES = "com.priralin.preferences.geo.experiences";
    // PREFERENCES_VERSION_VALUE: increment the version value, every time the geofencing experiences has changed
    private static final String PREFERENCES_VERSION_KEY = "com.priralin.preferences.version";
    /**
     * Compared with the stored value by plain string equality, so any different string triggers
     * the reset, not only a higher number; a fresh install reads the default "" and so also resets
     * and then stores this value.
     */
    private static final String PREFERENCES_VERSION_VALUE = "1.0";

    /**
     * Created on the first getInstance call; the constructor reads preferences through
     * DisneyScanApplication.getContext(), so that context must be ready before the first call.
     */
    private static ExperienceManager instance;
    /**
     * Keyed by experience id, so an experience whose id is already present replaces the earlier
     * entry and ids stay unique here.
     */
    private Map<String, Experience> allExperiences = new HashMap<>();
    /**
     * The setters and loaders replace these lists as a whole, and the getters hand out the same
     * list objects, so a caller that edits a returned list edits the manager's state.
     */
    private List<Channel> channels = new ArrayList<>();
    private List<ExperienceGroup> groups = new ArrayList<>();
    private List<Experience> geoExperiences = new ArrayList<>();
    /**
     * Filled once in the constructor; each entry is keyed by the code that CountryInfo.getIso()
     * returns, so a repeated code would overwrite the earlier country.
     */
    private Map<String, CountryInfo> availableCountriesForGeoExperiences = new HashMap<>();

    public static ExperienceManager getInstance() {
        if (instance == null) {
            instance = new ExperienceManager();
        }
        return instance;
    }

    private ExperienceManager() {

        // Reads the version before loadAll runs, so a mismatch is handled before the geo list is
        // loaded.
        SharedPreferences sharedPref = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String storedGeofencingExperiencesVersion = sharedPref.getString(PREFERENCES_VERSION_KEY, "");
        if(!storedGeofencingExperiencesVersion.equals(PREFERENCES_VERSION_VALUE)){
            Logger.log("Deleting old geo-experiences shuffle");
            SharedPreferences.Editor editor = sharedPref.edit();
            // Writing "" rather than removing the key still counts as nothing stored in
            // loadGeoExperiences, which then seeds a fresh shuffle.
            editor.putString(PREFERENCES_GEO_EXPERIENCES, "");
            editor.putString(PREFERENCES_VERSION_KEY, PREFERENCES_VERSION_VALUE);
            // commit writes synchronously, so the blank value and the new version are on disk
            // before loading begins.
            editor.commit();
        }

        // These two bounds are shared by every country added below; they are parsed by
        // Utils.stringToDate in the day-month-year layout shown.
        Date minGeoDate = Utils.stringToDate("31-10-2018 00:00:00");
        Date maxGeoDate = Utils.stringToDate("01-01-2019 23:59:59");
        // Countries
        CountryInfo info = new CountryInfo("Brazil", "BR", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Mexico", "MX", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Colombia", "CO", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Argentina", "AR", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Perú", "PE", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Venezuela", "VE", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Chile", "CL", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Ecuador", "EC", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Guatemala", "GT", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Cuba", "CU", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Bolivia", "BO", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Haití", "HT", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("República Dominicana", "DO", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Paraguay", "PY", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Nicaragua", "NI", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Puerto Rico", "PR", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Uruguay", "UY", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Jamaica", "JM", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Trinidad y Tobago", "TT", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Guyana", "GY", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Suriname", "SR", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Guadeloupe", "GP", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Martinique", "MQ", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Bahamas", "BS", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Belize", "BZ", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Barbados", "BB", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("French Guiana", "GF", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Saint Lucia", "LC", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Curacao", "CW", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Aruba", "AW", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Saint Vincent and the Grenadines", "VC", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Virgin Islands, U.S.", "VI", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Grenada", "GD", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Antigua and Barbuda", "AG", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Dominica", "DM", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Bermuda", "BM", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Cayman Islands", "KY", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Greenland", "GL", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Saint Kitts and Nevis", "KN", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Turks and Caicos Islands", "TC", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Saint Martin (French part)", "MF", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Virgin Islands, British", "VG", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Anguilla", "AI", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Saint Barthélemy, France", "BL", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Saint Pierre and Miquelon", "PM", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Montserrat", "MS", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);
        info = new CountryInfo("Falkland Islands (Malvinas)", "FK", minGeoDate, maxGeoDate);
        availableCountriesForGeoExperiences.put(info.getIso(), info);

        // Runs after the version check, so a mismatch leads to a new seeded and saved geo list
        // during this same construction.
        loadAll();
    }

    public List<Experience> getAllExperiences() {
        // Returns a new list each time, ordered by HashMap iteration rather than insertion; adding
        // to or removing from it leaves the map alone, but the Experience objects are shared.
        return new ArrayList<>(allExperiences.values());
    }

    /**
     * Scans every stored experience and returns a new list, empty when none is marked favorite, in
     * the same HashMap order.
     */
    public List<Experience> getFavoriteExperiences() {
        List<Experience> favoriteExperiences = new ArrayList<>();
        for (Experience experience : allExperiences.values()) {
            if (experience.isFavorite()) {
                favoriteExperiences.add(experience);
            }
        }
        return favoriteExperiences;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    /**
     * Returns the first channel whose name equals the argument, or null when none does; a null
     * argument never matches, because equals(null) is false.
     */
    public Channel getChannelWithName(String name) {
        for (Channel channel : getChannels()) {
            if (channel.getName().equals(name)) {
                return channel;
            }
        }
        return null;
    }

    public void setGroups(List<ExperienceGroup> groups) {
        this.groups = groups;
    }

    public List<ExperienceGroup> getGroups() {
        return groups;
    }

    public void setGeoExperiences(List<Experience> geoExperiences) {
        this.geoExperiences = geoExperiences;
    }

    public List<Experience> getGeoExperiences() {
        return geoExperiences;
    }

    public Experience getExperience(String experienceId) {
        return allExperiences.get(experienceId);
    }

    /**
     * Inserts or overwrites by id, the same as updateExperience, so updating an unknown id simply
     * adds it.
     */
    public void addExperience(Experience experience) {
        allExperiences.put(experience.getId(), experience);
    }

    public void updateExperience(Experience experience) {
        allExperiences.put(experience.getId(), experience);
    }

    /**
     * Each collection is committed separately in this order, so if a later step fails the earlier
     * keys are already saved.
     */
    public void saveAll() {
        saveExperiences();
        saveChannels();
        saveGroups();
        saveGeoExperiences();
    }

    public void saveExperiences() {
        JSONArray experiencesArray = new JSONArray();
        try {
            for (Experience experience : getAllExperiences()) {
                experiencesArray.put(experience.toJSON());
            }
            // An empty collection never overwrites the key, so the last non-empty value stays
            // stored and is what the next load returns.
            if (experiencesArray.length() > 0) {
                SharedPreferences sharedPref = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(PREFERENCES_EXPERIENCES, experiencesArray.toString());
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveChannels() {
        JSONArray channelArray = new JSONArray();
        try {
            for (Channel channel : getChannels()) {
                channelArray.put(channel.toJSON());
            }
            // Like saveExperiences, an empty channel list leaves the earlier stored channels in
            // place.
            if (channelArray.length() > 0) {
                SharedPreferences sharedPref = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(PREFERENCES_CHANNELS, channelArray.toString());
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveGroups() {
        JSONArray groupArray = new JSONArray();
        try {
            for (ExperienceGroup group : getGroups()) {
                groupArray.put(group.toJSON());
            }
            // An empty group list skips the write, so the earlier stored groups remain.
            if (groupArray.length() > 0) {
                SharedPreferences sharedPref = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(PREFERENCES_GROUPS, groupArray.toString());
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the geo list in its current order; this is how the shuffle made on first load carries
     * over between launches.
     */
    public void saveGeoExperiences() {
        JSONArray groupArray = new JSONArray();
        try {
            for (Experience experience : getGeoExperiences()) {
                groupArray.put(experience.toJSON());
            }
            if (groupArray.length() > 0) {
                SharedPreferences sharedPref = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(PREFERENCES_GEO_EXPERIENCES, groupArray.toString());
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* LOADER */

    public void loadAll() {
        loadExperiences();
        loadChannels();
        loadGroups();
        loadGeoExperiences();
    }

    /**
     * Has no empty-string check: with nothing stored, new JSONArray("") throws, the exception is
     * caught and printed, and the map stays as it was.
     */
    private void loadExperiences() {
        SharedPreferences sharedPref = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String experiencesString = sharedPref.getString(PREFERENCES_EXPERIENCES, "");
        try {
            JSONArray experiencesArray = new JSONArray(experiencesString);
            for (int i = 0; i < experiencesArray.length(); i++) {
                Experience experience = new Experience(experiencesArray.getJSONObject(i));
                // Adds into the existing map instead of replacing it, so stored entries overwrite
                // in-memory ones with the same id and other entries are kept; entries parsed
                // before a bad one remain added.
                addExperience(experience);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadGroups() {
        SharedPreferences sharedPref = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String groupsString = sharedPref.getString(PREFERENCES_GROUPS, "");

        // An empty string means nothing was saved yet, so the current list, empty by default, is
        // kept.
        if (groupsString.equals("")) {
            return;
        }

        try {
            JSONArray groupArray = new JSONArray(groupsString);
            // The parsed groups go into a new list that is set only after every entry parses, so
            // one bad entry leaves the previous groups untouched.
            List<ExperienceGroup> groups = new ArrayList<>();
            for (int i = 0; i < groupArray.length(); i++) {
                ExperienceGroup group = new ExperienceGroup(groupArray.getJSONObject(i));
                groups.add(group);
            }
            setGroups(groups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadChannels() {
        SharedPreferences sharedPref = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String channelsString = sharedPref.getString(PREFERENCES_CHANNELS, "");

        // Nothing stored yet keeps the current channel list.
        if (channelsString.equals("")) {
            return;
        }

        try {
            JSONArray channelsArray = new JSONArray(channelsString);
            // Built apart from the field and swapped in at the end, so a parse failure keeps the
            // previous channels.
            List<Channel> channels = new ArrayList<>();
            for (int i = 0; i < channelsArray.length(); i++) {
                Channel channel = new Channel(channelsArray.getJSONObject(i));
                channels.add(channel);
            }
            setChannels(channels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadGeoExperiences() {
        SharedPreferences sharedPref = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String groupsString = sharedPref.getString(PREFERENCES_GEO_EXPERIENCES, "");
        // The null check only matters if null was stored, since getString falls back to "" when
        // the key is missing.
        if (groupsString == null || groupsString.equals("")) {
            // Nothing stored yet: add the default geopositioned experiences in random order
            Experience e = new Experience("bb9e22408cf648e9853866186ec31090", "Exp 1", "croissant_de_triomphe");
            geoExperiences.add(e);
            e = new Experience("8f1bc7c18c5a43a3ac67d5fd0ab59883", "Exp 2", "fantasia");
            geoExperiences.add(e);
            e = new Experience("cd5771c4782e491181c4693488260ef4", "Exp 3", "magician_mickey");
            geoExperiences.add(e);
            e = new Experience("2c4a7a2d3716458194eb5c9b254b1a71", "Exp 4", "mickey_birthday_party");
            geoExperiences.add(e);
            e = new Experience("e69d121098f84298b76b15bee37f03e7", "Exp 5", "steamboat_willie");
            geoExperiences.add(e);
            e = new Experience("076b979aa5b84638b5501b7aa0bc5bad", "Exp 6", "the_band_concert");
            geoExperiences.add(e);
            e = new Experience("ea8ee7694c434b1dbf3049aef178ac04", "Exp 7", "the_little_whirlwind");
            geoExperiences.add(e);
            e = new Experience("ccd2b8cca49442c78356939e5f242c05", "Exp 8", "the_three_musketeers");
            geoExperiences.add(e);
            e = new Experience("69494d061be84875bb455d3cb9aeb9a1", "Exp 9", "tugboat_mickey");
            geoExperiences.add(e);

            // Shuffles once in memory; the save that follows keeps this order, so later launches
            // read the same sequence instead of a new one.
            Collections.shuffle(geoExperiences);
            // Save geoExperiences in preferences
            saveGeoExperiences();
            return;
        }

        try {
            JSONArray groupArray = new JSONArray(groupsString);
            // Appends to the current geoExperiences list instead of replacing it; if an entry
            // fails to parse, the entries read before it stay in the list.
            for (int i = 0; i < groupArray.length(); i++) {
                Experience e = new Experience(groupArray.getJSONObject(i));
                geoExperiences.add(e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches the geo list only, not allExperiences, and returns the first entry with an equal id
     * or null.
     */
    public Experience getGeoExperienceById(String id) {
        for (Experience experience : getGeoExperiences()) {
            if (experience.getId().equals(id)) {
                return experience;
            }
        }
        return null;
    }

    public String getRandomGeoExperienceId() {
        Random rand = new Random();
        // With nine entries nextInt(9) yields 0 to 8; an empty list makes nextInt throw
        // IllegalArgumentException, so at least one geo experience must be present.
        int randomPosition = rand.nextInt(geoExperiences.size()); // Returns range between 0 and size-1.
        return getGeoExperiences().get(randomPosition).getId();
    }

    /**
     * Walks the list in its stored shuffled order, so the disabled experiences are returned one
     * after another in that order as each is enabled.
     */
    public Experience getNextGeoExperienceDisable() {
        for (Experience experience : getGeoExperiences()) {
            if (!experience.isEnable()) {
                return experience;
            }
        }
        return null; // If all enabled, return null
    }

    /**
     * Returns the index of the first entry with an equal id; for a list A, B, C asking for C gives
     * 2, while an id not in the list also gives 0, the same as a match at the first position.
     */
    public int getPositionForExperience(Experience experience) {
        int pos = 0;
        for (int i = 0; i < getGeoExperiences().size(); i++) {
            Experience exp = getGeoExperiences().get(i); // Get Experience on position i
            if (experience.getId().equals(exp.getId())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

}
