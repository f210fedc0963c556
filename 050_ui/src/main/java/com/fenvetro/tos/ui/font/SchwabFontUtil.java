package com.fenvetro.tos.ui.font;

import java.awt.GraphicsEnvironment;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Picks a font family from a fixed preference list.
 */
public class SchwabFontUtil {
  // Font families to look for, in order of preference
  public static final String[] SCHWAB_FONT_FAMILIES = new String[] {"Arial", "Liberation Sans"};

  private SchwabFontUtil() {
  }

  /**
   * Returns the first preferred font family name present in the system (or null).
   */
  public static @Nullable String getSchwabFontFamily() {
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    // The set is only for lookup; preference order comes from the array loop.
    Set<String> availableFamilies = Set.of(env.getAvailableFontFamilyNames());
    for (String fontFamily : SCHWAB_FONT_FAMILIES) {
      if (availableFamilies.contains(fontFamily)) {
        return fontFamily;
      }
    }
    return null;
  }
}
