/*
 * Keeps the app's mask lists in SharedPreferences as JSON arrays under separate keys: masks
 * fetched from the server and masks unlocked locally, with getAllMasks joining the two, unlocked
 * first. refreshMasksIfNeeded starts a background fetch when the saved fetch time is more than
 * five seconds old. When the fetch completes, the discovered list and the time are saved and a
 * MaskListUpdatedEvent is posted on the default EventBus so subscribers can reload. A separate
 * string set records which mask IDs have already been seen. All state lives in one preferences
 * file and is read again on every call.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.priralin.apps.scan_latam_an.DisneyScanApplication;
import com.priralin.apps.scan_latam_an.domain.Mask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class MaskUtils {

    /**
     * Carries no data; it only signals that the stored discovered list and update time have just
     * been rewritten.
     */
    public static class MaskListUpdatedEvent {
    }

    private final static String PREFERENCES = "MyPreferences";
    private final static String PREFERENCES_LAST_MASK_LIST_UPDATE_TIME ="com.priralin.preferences.mask.last.update";
    private final static String PREFERENCES_UNLOCKED_MASK_LIST = "com.priralin.preferences.unlocked.masks";
    private final static String PREFERENCES_DISCOVER_MASK_LIST = "com.priralin.preferences.discover.masks";

    /**
     * Measured in seconds, matching the division by 1000 in refreshMasksIfNeeded.
     */
    private final static long MASK_LIST_REFRESH_TIME = 5;

    private static ArrayList<String> getMasksIds(ArrayList<Mask> masks) {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < masks.size(); i++) {
            ids.add(masks.get(i).getId());
        }
        return ids;
    }

    /**
     * An ID already present in either stored list is skipped. Each new ID is inserted at the
     * front, so a batch [a, b] with neither known leaves the unlocked list as [b, a, ...older
     * entries]. The updated list is written back in one save.
     */
    public static void unlockMasks(ArrayList<String> maskIds) throws JSONException {
        ArrayList<Mask> unlockedMasks = getSavedMasksForKey(PREFERENCES_UNLOCKED_MASK_LIST);
        ArrayList<Mask> allMasks = getAllMasks();
        ArrayList<String> allMasksIds = getMasksIds(allMasks);

        Iterator<String> iterator = maskIds.iterator();
        while (iterator.hasNext()) {
            String maskId = iterator.next();

            // only masks not already known are added as unlocked
            if (! allMasksIds.contains(maskId)) {
                unlockedMasks.add(0, new Mask(maskId));
            }
        }
        saveMasksForKey(unlockedMasks, PREFERENCES_UNLOCKED_MASK_LIST);
    }

    /**
     * Returns an empty list when the key was never saved. If the stored JSON fails part way, the
     * masks read before the error are kept and the rest are dropped.
     */
    private static ArrayList<Mask> getSavedMasksForKey(String key) {
        ArrayList<Mask> masks = new ArrayList<>();
        SharedPreferences settings = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String savedMasksJson = settings.getString(key, "");
        if (savedMasksJson != "") {
            try {
                JSONArray savedMasksJsonArray = new JSONArray(savedMasksJson);
                for (int i = 0; i < savedMasksJsonArray.length(); i++) {
                    masks.add(new Mask(savedMasksJsonArray.getJSONObject(i)));
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return masks;
    }


    /**
     * An empty list writes nothing, so the value already stored under the key stays in place. A
     * JSON error while building the array also leaves the stored value unchanged, because the
     * write happens only after every mask is converted.
     */
    private static void saveMasksForKey(ArrayList<Mask> masks, String key) {
        try {
            JSONArray masksJsonArray = new JSONArray();
            for (Mask maskInfo : masks) {
                masksJsonArray.put(maskInfo.toJSON());
            }
            if (masksJsonArray.length() > 0) {
                SharedPreferences settings = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(key, masksJsonArray.toString());
                editor.commit();
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * The fetch runs on a background thread; the listener runs after it finishes, on the main
     * thread, where AsyncTask delivers results.
     */
    private static void getMasksFromServer() {
        new DiscoverExperiencesTask(new DiscoverExperiencesTask.Listener() {
            @Override
            public void onDiscoverResult(ArrayList<Mask> masks) {
                Logger.log("MASKUTILS", "Discovery completed...");
                saveMasksForKey(masks, PREFERENCES_DISCOVER_MASK_LIST);
                // save updated time
                setLastUpdateTime(System.currentTimeMillis());
                // notify a new list is available
                EventBus.getDefault().post(new MaskUtils.MaskListUpdatedEvent());
            }
        }, DisneyScanApplication.getContext()).execute();
    }

    private static void setLastUpdateTime(long time) {
        SharedPreferences settings = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(PREFERENCES_LAST_MASK_LIST_UPDATE_TIME, time);
        editor.commit();
    }

    /**
     * Returns 0 when nothing was saved, so the first refresh check sees a very large elapsed time
     * and fetches.
     */
    private static long getLastUpdateTime() {
        SharedPreferences settings = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return settings.getLong(PREFERENCES_LAST_MASK_LIST_UPDATE_TIME, 0);
    }

    public static void refreshMasksIfNeeded() {
        // Integer division: a last update 12,000 ms ago gives 12, which exceeds 5 and triggers a
        // fetch; 5,999 ms gives 5, which does not.
        long elapsed = (System.currentTimeMillis() - getLastUpdateTime()) / 1000;
        if (elapsed > MASK_LIST_REFRESH_TIME) {
            getMasksFromServer();
        }
    }

    /**
     * Unlocked masks come first, followed by discovered ones; nothing removes a mask that appears
     * in both lists.
     */
    public static ArrayList<Mask> getAllMasks() {
        ArrayList<Mask> allMasks = new ArrayList<>();
        allMasks.addAll(getSavedMasksForKey(PREFERENCES_UNLOCKED_MASK_LIST));
        allMasks.addAll(getSavedMasksForKey(PREFERENCES_DISCOVER_MASK_LIST));
        return allMasks;
    }

    //****************************************************************************
    // Already seen masks
    //****************************************************************************
    private final static String PREFERENCES_ALREADY_SEEN_MASKS_IDS = "com.priralin.preferences.already.seen.masks.ids";

    public static boolean maskIsAlreadySeen(String maskId) {
        SharedPreferences settings = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Null when nothing has been saved yet, in which case no mask counts as seen.
        Set<String> value = settings.getStringSet(PREFERENCES_ALREADY_SEEN_MASKS_IDS, null);
        if (value != null) {
            return value.contains(maskId);
        } else {
            return false;
        }
    }

    public static void saveMaskIdAsAlreadySeen(String maskId) {
        SharedPreferences settings = DisneyScanApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A copy: a change to the set the preferences hand out would not be saved.
        Set<String> value = new HashSet<>(settings.getStringSet(PREFERENCES_ALREADY_SEEN_MASKS_IDS, new HashSet<String>()));
        // An ID that is already present skips the write entirely.
        if (! value.contains(maskId)) {
            value.add(maskId);
            SharedPreferences.Editor editor = settings.edit();
            editor.putStringSet(PREFERENCES_ALREADY_SEEN_MASKS_IDS, value);
            editor.commit();
        }
    }

    //****************************************************************************
    // DiscoverExperiencesTask
    //****************************************************************************
    private static class DiscoverExperiencesTask extends AsyncTask<Void, Void, Void> {

        public interface Listener {
            void onDiscoverResult(ArrayList<Mask> masks);
        }

        /**
         * Filled by doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step completes.
         */
        private ArrayList<Mask> masks;
        private Listener listener;
        private Context appContext;

        public DiscoverExperiencesTask(Listener listener, Context appContext) {
            this.listener = listener;
            this.appContext = appContext;
        }

        @Override
        protected Void doInBackground(Void... params) {
            this.masks = new ArrayList<>();
            // The helper is given the list to fill; whatever it adds is what onPostExecute hands
            // to the listener.
            APIHelper.discoverNewExperiences(masks, appContext);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onDiscoverResult(masks);
            }
        }
    }
}
