package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Represents standard color palette
 */
public abstract class PredefinedColorPalette extends ColorPalette {

  private final String id;
  /**
   * Categories with no entry stay absent from the EnumMap.
   */
  protected Map<ColorCategory, Color[]> defaultColors = new EnumMap<>(ColorCategory.class);

  PredefinedColorPalette(@NonNls String id, ColorSpace colorSpace) {
    super(colorSpace);
    this.id = id;
  }

  /**
   * @return Returns non localized id
   */
  public String getId() {
    return id;
  }

  /**
   * Returns array of default colors for specified category.
   *
   * @param category Category
   * @return Array of default colors
   */
  public Color[] getDefaultColors(ColorCategory category) {
    // Returns null for a category that createDefaultColors did not fill.
    return defaultColors.get(category);
  }

  protected abstract void createDefaultColors();

  /**
   * The id is registered before any colors are built, so a palette with a clashing id is never
   * initialized.
   */
  public void initAndAddToMap(Map<String, PredefinedColorPalette> map) {
    // put has already stored this palette under the id when the duplicate is found. The earlier
    // palette in the map is replaced even though the exception is thrown.
    if (map.put(id, this) != null) {
      throw new IllegalArgumentException("Palette id must be unique!");
    }
    createColorsMap();
    createDefaultColors();
  }
}
