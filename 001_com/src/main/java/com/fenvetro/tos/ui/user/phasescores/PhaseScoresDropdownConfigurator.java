/*
 * Keeps a set of keys for expanded dropdowns, each key being the pair of top-level and
 * second-level group names. remember, forget and restore move a dropdown's expanded state into and
 * out of the set, and retain drops keys whose groups no longer exist. Because keys hold names, not
 * objects, a dropdown rebuilt for the same names gets back its state. The set is saved as numbered
 * child nodes and read back from them.
 */
package com.fenvetro.tos.ui.user.phasescores;

import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSecondLevelGroup;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresTopLevelGroup;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

/**
 * Remembers which dropdowns are expanded.
 */
@NonNls
class PhaseScoresDropdownConfigurator implements Configurable {

  /**
   * Only children named like DROPDOWN_EXPANDED_3 are read; a bare DROPDOWN_EXPANDED_ with no
   * digits, or any other name, is skipped.
   */
  private static final Pattern DROPDOWN_NODE_NAME = Pattern.compile("DROPDOWN_EXPANDED_\\d+");

  /**
   * A HashSet, so duplicate keys collapse and iteration order, which sets the stored numbering, is
   * unspecified.
   */
  private final Set<DropdownKey> keysOfExpanded = new HashSet<>();

  public void remember(PhaseScoresDropdown dropdown) {
    DropdownKey key = getKey(dropdown);
    // Collapsing removes the key, so the set holds only dropdowns last seen expanded.
    if (dropdown.isExpanded()) {
      this.keysOfExpanded.add(key);
    } else {
      this.keysOfExpanded.remove(key);
    }
  }

  public void forget(PhaseScoresDropdown dropdown) {
    this.keysOfExpanded.remove(getKey(dropdown));
  }

  public void restore(PhaseScoresDropdown dropdown) {
    // A missing key means collapsed, and setExpanded(false) is still called explicitly.
    boolean expanded = this.keysOfExpanded.contains(getKey(dropdown));
    dropdown.setExpanded(expanded);
  }

  /**
   * Collects the keys of every second-level group under every given top-level group and keeps only
   * those; an empty list clears the whole set.
   */
  public void retain(List<PhaseScoresTopLevelGroup> groups) {
    Set<DropdownKey> keysToRetain = new HashSet<>();
    for (PhaseScoresTopLevelGroup topLevelGroup : groups) {
      for (PhaseScoresSecondLevelGroup secondLevelGroup : topLevelGroup.getSecondLevelGroups()) {
        keysToRetain.add(getKey(topLevelGroup, secondLevelGroup));
      }
    }
    this.keysOfExpanded.retainAll(keysToRetain);
  }

  @Override
  public void loadConfiguration(Preferences node) {
    // Clearing first makes loading replace the remembered state instead of adding to it.
    this.keysOfExpanded.clear();
    for (String nodeName : node.childrenNames()) {
      if (DROPDOWN_NODE_NAME.matcher(nodeName).matches()) {
        Preferences dropdownNode = node.node(nodeName);
        String topLevelGroupName = dropdownNode.get("TOP_LEVEL_GROUP", null);
        String secondLevelGroupName = dropdownNode.get("SECOND_LEVEL_GROUP", null);
        // A node that lacks either name is skipped.
        if (topLevelGroupName != null && secondLevelGroupName != null) {
          keysOfExpanded.add(getKey(topLevelGroupName, secondLevelGroupName));
        }
      }
    }
  }

  @Override
  public void storeConfiguration(Preferences node) {
    // Numbering starts at 0, so two keys are written as DROPDOWN_EXPANDED_0 and
    // DROPDOWN_EXPANDED_1.
    int i = 0;
    for (DropdownKey key : keysOfExpanded) {
      Preferences dropdownNode = node.node("DROPDOWN_EXPANDED_" + i);
      dropdownNode.put("TOP_LEVEL_GROUP", key.getTopLevelGroupName());
      dropdownNode.put("SECOND_LEVEL_GROUP", key.getSecondLevelGroupName());
      i++;
    }
  }

  private DropdownKey getKey(PhaseScoresDropdown dropdown) {
    return getKey(dropdown.getParentGroup(), dropdown.getGroup());
  }

  private DropdownKey getKey(PhaseScoresTopLevelGroup topLevelGroup, PhaseScoresSecondLevelGroup secondLevelGroup) {
    return getKey(topLevelGroup.getName(), secondLevelGroup.getName());
  }

  private DropdownKey getKey(String topLevelGroupName, String secondLevelGroupName) {
    return new DropdownKey(topLevelGroupName, secondLevelGroupName);
  }

  /**
   * Value key whose equality needs both names to match.
   */
  private static class DropdownKey {
    private final String topLevelGroupName;
    private final String secondLevelGroupName;

    public DropdownKey(String topLevelGroupName, String secondLevelGroupName) {
      this.topLevelGroupName = topLevelGroupName;
      this.secondLevelGroupName = secondLevelGroupName;
    }

    public String getTopLevelGroupName() {
      return topLevelGroupName;
    }

    public String getSecondLevelGroupName() {
      return secondLevelGroupName;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      DropdownKey that = (DropdownKey) o;

      // A key with a null name equals only itself, so contains and remove find it only through the
      // same instance.
      return  topLevelGroupName != null &&
              topLevelGroupName.equals(that.topLevelGroupName) &&
              secondLevelGroupName != null &&
              secondLevelGroupName.equals(that.secondLevelGroupName);
    }

    @Override
    public int hashCode() {
      // A null name hashes as 0; this agrees with equals, since keys that are equal have equal
      // non-null names and therefore equal hashes.
      int result = topLevelGroupName != null ? topLevelGroupName.hashCode() : 0;
      result = 31 * result + (secondLevelGroupName != null ? secondLevelGroupName.hashCode() : 0);
      return result;
    }
  }
}
