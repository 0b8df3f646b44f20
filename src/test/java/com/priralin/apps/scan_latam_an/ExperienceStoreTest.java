/*
 * Checks that the experience store keeps its experiences, channels, groups and geo list across a
 * simulated restart, and that each JSON-backed domain type survives toJSON and rejects an object
 * missing a required key. The first test fills the singleton store, saves it with saveAll, then
 * clears the singleton by reflection so that getInstance builds a new store from what was saved.
 * The second test uses the domain constructors alone, with no store involved.
 */
package com.priralin.apps.scan_latam_an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priralin.apps.scan_latam_an.domain.Channel;
import com.priralin.apps.scan_latam_an.domain.Experience;
import com.priralin.apps.scan_latam_an.domain.ExperienceGroup;
import com.priralin.apps.scan_latam_an.domain.Mask;
import com.priralin.apps.scan_latam_an.domain.managers.ExperienceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The experience store and the JSON forms it keeps. */
public class ExperienceStoreTest extends AppTest {

    /** A new process: the store is read back from what it saved. */
    private static ExperienceManager reload() throws Exception {
        // Nulls the private static "instance" field so the next getInstance() cannot return the
        // cached object and must build one again; if that field is renamed, getDeclaredField
        // throws NoSuchFieldException and the test fails.
        Field instance = ExperienceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ExperienceManager.getInstance();
    }

    /**
     * Keeps the list's order, so assertEquals on two results compares both content and order.
     */
    private static List<String> ids(List<Experience> experiences) {
        List<String> ids = new ArrayList<>();
        for (Experience experience : experiences) {
            ids.add(experience.getId());
        }
        return ids;
    }

    @Test
    public void experiencesChannelsGroupsAndGeoListSurviveAReload() throws Exception {
        ExperienceManager store = ExperienceManager.getInstance();
        Experience favorite = new Experience(new JSONObject("{\"id\":\"a\",\"title\":\"A\",\"lastScanDate\":1000}"));
        favorite.setFavorite(true);
        store.addExperience(favorite);
        store.addExperience(new Experience("b", "B", "fantasia"));
        // The colour has spaces around it, and the assertion after the reload expects it back as
        // "#fff".
        Channel channel = new Channel(new JSONObject("{\"id\":\"c1\",\"name\":\"Movies\",\"logo\":\"l\",\"mainColor\":\" #fff \","
                + "\"experiences\":[{\"id\":\"a\",\"title\":\"A\"}]}"));
        store.setChannels(new ArrayList<>(Arrays.asList(channel)));
        store.setGroups(new ArrayList<>(Arrays.asList(new ExperienceGroup(new JSONObject("{\"name\":\"G\",\"experiences\":[]}")))));
        // The geo order is captured before saving; after the reload the same nine ids must come
        // back in the same order.
        List<String> geoOrder = ids(store.getGeoExperiences());
        // Only the third geo experience (index 2) is enabled, so after the reload the first
        // disabled one in order is still index 0.
        store.getGeoExperiences().get(2).setEnable(true);
        store.saveAll();

        ExperienceManager reloaded = reload();
        assertEquals(Arrays.asList("a"), ids(reloaded.getFavoriteExperiences()));
        assertEquals(1000, reloaded.getExperience("a").getLastScanDate().getTime());
        assertEquals("fantasia", reloaded.getExperience("b").getThumbnailUrl());
        assertEquals("#fff", reloaded.getChannelWithName("Movies").getMainColor());
        assertEquals("a", reloaded.getChannelWithName("Movies").getExperiences().get(0).getId());
        // A channel name that was never stored gives null rather than an exception.
        assertNull(reloaded.getChannelWithName("Series"));
        assertEquals("G", reloaded.getGroups().get(0).getName());
        assertEquals(geoOrder, ids(reloaded.getGeoExperiences()));
        assertEquals(9, geoOrder.size());

        Experience next = reloaded.getNextGeoExperienceDisable();
        assertEquals(geoOrder.get(0), next.getId());
        // The position is the index in the geo list: the ninth entry gives 8.
        assertEquals(8, reloaded.getPositionForExperience(reloaded.getGeoExperienceById(geoOrder.get(8))));
        for (Experience experience : reloaded.getGeoExperiences()) {
            experience.setEnable(true);
        }
        // With all nine enabled, no disabled experience is left, so the result is null.
        assertNull(reloaded.getNextGeoExperienceDisable());
        assertTrue(geoOrder.contains(reloaded.getRandomGeoExperienceId()));
    }

    @Test
    public void jsonFormsRoundTripAndRequireTheirKeys() throws JSONException {
        Experience experience = new Experience(new JSONObject("{\"id\":\"x\",\"title\":\"X\",\"subtitle\":\"s\",\"draft\":true,\"enable\":true}"));
        JSONObject json = experience.toJSON();
        Experience copy = new Experience(json);
        assertEquals("s", copy.getSubtitle());
        assertTrue(copy.isDraft() && copy.isEnable());
        // The input has no lastScanDate, so this compares whatever default the constructor set
        // with what the copy reads back.
        assertEquals(experience.getLastScanDate(), copy.getLastScanDate());

        Mask mask = new Mask(new JSONObject("{\"id\":\"m\",\"image.update\":42}"));
        // The thumbnail URL is built from the metadata host and the id: id "m" gives host +
        // "/m-discover-thumb.png".
        assertEquals(server.metadataHost() + "/m-discover-thumb.png", mask.getThumbnailUrl());
        // The "image.update" value 42 comes back as the last update in milliseconds after a round
        // trip through toJSON.
        assertEquals(42, new Mask(mask.toJSON()).getLastUpdateInMillis());

        // Each entry drops one key that the passing examples above include: the Experience has no
        // title, the Channel no mainColor, the group no name, and the Mask no image.update.
        String[] missingKeys = {
            "{\"id\":\"x\"}",
            "{\"id\":\"c\",\"name\":\"n\",\"logo\":\"l\",\"experiences\":[]}",
            "{\"experiences\":[]}",
            "{\"id\":\"m\"}",
        };
        for (int i = 0; i < missingKeys.length; i++) {
            try {
                JSONObject object = new JSONObject(missingKeys[i]);
                // The index picks the constructor, so the array order and these branches must stay
                // in step.
                if (i == 0) {
                    new Experience(object);
                } else if (i == 1) {
                    new Channel(object);
                } else if (i == 2) {
                    new ExperienceGroup(object);
                } else {
                    new Mask(object);
                }
                // Reached only when the constructor accepted the object without throwing.
                fail("accepted " + missingKeys[i]);
            } catch (JSONException expected) {
                // a required key is missing
            }
        }
    }
}
