/*
 * Detects the operating system once from the os.name system property when the class loads and
 * answers OS-specific questions from that cached value. Retina detection on macOS is computed on
 * the first call and cached in a static field.
 */
package com.fenvetro.tos.ui.seahorselaf.osdependent;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;

/**
 * Utility class that contains knowledge about specifics of different operating systems.
 * It allows to check the current operating system and to provide
 * information about some of its specifics.
 */
public class OsFeatureChecker {

    private static Boolean retina;
    private static OperatingSystem OPERATING_SYSTEM;

    static {
        // Matching is by lowercase substring in order mac, win, then nix or nux, so "Mac OS X"
        // gives MAC and "Linux" gives NIX; anything else is UNKNOWN.
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.contains("mac")) {
            OPERATING_SYSTEM = OperatingSystem.MAC;
        } else if (osName.contains("win")) {
            OPERATING_SYSTEM = OperatingSystem.WINDOWS;
        } else if (osName.contains("nix") || osName.contains("nux")) {
            OPERATING_SYSTEM = OperatingSystem.NIX;
        } else {
            OPERATING_SYSTEM = OperatingSystem.UNKNOWN;
        }
    }

    public enum OperatingSystem {
        WINDOWS,
        MAC,
        NIX,
        UNKNOWN;
    }

    private OsFeatureChecker() {
    }

    public static OperatingSystem getOperatingSystem() {
        return OPERATING_SYSTEM;
    }

    public static boolean hasLagsWithMouseEnterExit() {
        return OPERATING_SYSTEM == OperatingSystem.MAC;
    }

    public static boolean isMacRetina() {
        if (retina != null) {
            return retina;
        }
        // Set to false before probing, so a non-Mac system or a failed probe leaves a cached false
        // and later calls return at once.
        retina = false;
        if (OPERATING_SYSTEM == OperatingSystem.MAC) {
            GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
            try {
                // Reads a non-public field named scale on the default screen device by reflection;
                // only an Integer equal to 2 counts as Retina, and a missing or inaccessible field
                // leaves false.
                Field field = graphicsDevice.getClass().getDeclaredField("scale");
                if (field != null) {
                    field.setAccessible(true);
                    Object scale = field.get(graphicsDevice);
                    retina = scale instanceof Integer && (Integer) scale == 2;
                }
            } catch (IllegalAccessException | NoSuchFieldException ignored) {
            }
        }
        return retina;
    }

    public static boolean isMac() {
        return OPERATING_SYSTEM == OperatingSystem.MAC;
    }
}
