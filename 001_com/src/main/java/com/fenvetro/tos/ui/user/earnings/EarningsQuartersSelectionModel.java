/*
 * Multi-selection over earnings quarters whose state a MultiSelectionModelExtendedConfigurator
 * saves and loads under CONFIG_KEY, with each quarter stored as the text year, comma, quarter.
 * When the list of available quarters is replaced, each quarter missing from the previous set is
 * passed to the configurator as a new item.
 */
package com.fenvetro.tos.ui.user.earnings;

import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.config.MultiSelectionModelExtendedConfigurator;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

/**
 * Selection of earnings quarters, stored and restored through a configurator.
 */
public class EarningsQuartersSelectionModel extends MultiSelectionModel<EarningsQuarter> {

  @NonNls
  public static final String CONFIG_KEY = "QUARTERS_SELECTION_KEY";

  /**
   * The comma joins year and quarter in encode, and, compiled as a pattern, splits them again in
   * decode.
   */
  private static final String VALUES_SEPARATOR = String.valueOf(",");
  private static final Pattern VALUES_PATTERN = Pattern.compile(VALUES_SEPARATOR);

  protected final MultiSelectionModelExtendedConfigurator<EarningsQuarter> configurator
      = new MultiSelectionModelExtendedConfigurator<>(CONFIG_KEY, this,
          EarningsQuartersSelectionModel::encode, EarningsQuartersSelectionModel::decode);

  public void setAvailableQuarters(List<EarningsQuarter> currentQuarters) {
    // The old elements are copied before setElements replaces them, so new quarters can still be
    // told apart from existing ones.
    Collection<EarningsQuarter> oldElements = new HashSet<>(getElements());
    setElements(currentQuarters);
    //find new values
    currentQuarters.stream()
        .filter(quarter -> !oldElements.contains(quarter))
        .forEach(configurator::processNewItem);
  }

  public void save(Preferences node) {
    configurator.save(node);
  }

  public void load(Preferences node) {
    configurator.load(node);
  }

  public void clearQuarters() {
    clear();
    // Clears the configurator's state as well as the selection itself.
    configurator.clear();
  }

  private static String encode(EarningsQuarter quarter) {
    return quarter.getYear() + VALUES_SEPARATOR + quarter.getQuarter();
  }

  private static EarningsQuarter decode(String encoded) {
    // Text that does not split into exactly two parts decodes to null; a non-numeric part makes
    // Integer.valueOf throw NumberFormatException.
    String[] values = VALUES_PATTERN.split(encoded);
    if (values.length != 2) {
      return null;
    }
    int year = Integer.valueOf(values[0]);
    int quarter = Integer.valueOf(values[1]);
    return new EarningsQuarter(year, quarter);
  }
}
