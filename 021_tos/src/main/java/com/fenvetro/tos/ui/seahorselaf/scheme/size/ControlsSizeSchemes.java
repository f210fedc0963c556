/*
 * Lists the three control-size presets, each pairing a stable key for lookup with a name for
 * display.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.size;

public enum ControlsSizeSchemes {
  NORMAL("normal", "Normal"),
  TIGHT("tight", "Tight"),
  ROOMY("roomy", "Roomy");

  private final String key;
  private final String guiName;

  ControlsSizeSchemes(String key, String guiName) {
    this.key = key;
    this.guiName = guiName;
  }

  public String getKey() {
    return key;
  }

  public String getGuiName() {
    return guiName;
  }

  /**
   * Scans the presets in declaration order and compares keys exactly, so case matters. An unknown
   * or null key returns null.
   */
  public static ControlsSizeSchemes lookupByKey(String key) {
    for (ControlsSizeSchemes sizeScheme : values()) {
      if (sizeScheme.getKey().equals(key))
        return sizeScheme;
    }

    return null;
  }
}
