/*
 * Checks the VR preferences enums and messages: every enum value must come back from forNumber of
 * its own number, numbers outside an enum give null and fail its verifier, and each message class
 * must hand out one default instance that its parser, getDefaultInstanceForType and builder agree
 * with.
 */
package com.google.vr.sdk.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.vr.sdk.deps.da;
import com.google.vr.sdk.deps.ed;

import org.junit.Test;

/** The VR preferences messages and their enums. */
public class PreferencesTest {

    @Test
    public void enumsMapNumbersBothWaysAndVerifyRanges() {
        // Round-trips each value through its number; assertSame rather than assertEquals, so
        // forNumber must return the constant itself.
        for (Preferences.ControllerConfigurationType type : Preferences.ControllerConfigurationType.values()) {
            assertSame(type, Preferences.ControllerConfigurationType.forNumber(type.getNumber()));
        }
        assertEquals(2, Preferences.ControllerConfigurationType.GVR_CONTROLLER_CONFIGURATION_3DOF_1.getNumber());
        // 4 gives no constant, while the verifier accepts 3 and refuses -1.
        assertNull(Preferences.ControllerConfigurationType.forNumber(4));
        assertTrue(Preferences.ControllerConfigurationType.internalGetVerifier().isInRange(3));
        assertFalse(Preferences.ControllerConfigurationType.internalGetVerifier().isInRange(-1));

        for (Preferences.DeveloperPrefs.MotophoPatchMode mode : Preferences.DeveloperPrefs.MotophoPatchMode.values()) {
            assertSame(mode, Preferences.DeveloperPrefs.MotophoPatchMode.forNumber(mode.getNumber()));
        }
        assertFalse(Preferences.DeveloperPrefs.MotophoPatchMode.internalGetVerifier().isInRange(3));

        assertSame(Preferences.PlayAreaType.GVR_PLAY_AREA_TYPE_RADIAL, Preferences.PlayAreaType.forNumber(1));
        // 0 and 1 are known numbers here, 2 is not.
        assertNull(Preferences.PlayAreaType.forNumber(2));
        assertTrue(Preferences.PlayAreaType.internalGetVerifier().isInRange(0));
    }

    @Test
    public void messagesRegisterDefaultsAndHandOutParsersAndBuilders() {
        Class<?>[] messages = {Preferences.SafetyCylinderParams.class, Preferences.DeveloperPrefs.class,
                Preferences.RadialPlayAreaSettings.class, Preferences.PlayAreaSettings.class,
                Preferences.TrackingConfigurationParams.class};
        for (Class<?> type : messages) {
            @SuppressWarnings("unchecked")
            ed<?, ?> message = ed.getDefaultInstance((Class<ed<?, ?>>) type);
            try {
                // Class.forName initialises the class and runs its static initialiser, which a
                // class literal does not, so the lookup below sees what that initialiser set up.
                Class.forName(type.getName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            message = ed.getDefaultInstance((Class<ed<?, ?>>) type);
            assertSame(type, message.getClass());
            assertSame(message, message.getDefaultInstanceForType());
            assertSame(message, ((da<?>) message.getParserForType()).getDefaultInstance());
            // The parser must be one shared object, returned again on each call.
            assertSame(message.getParserForType(), message.getParserForType());
            Object built = message.newBuilderForType().build();
            assertSame(type, built.getClass());
            // The builder must make a new instance of the same class rather than the default
            // itself.
            assertNotSame(message, built);
        }
        assertSame(Preferences.PlayAreaSettings.parser(),
                ed.getDefaultInstance(Preferences.PlayAreaSettings.class).getParserForType());
    }
}
