/*
 * Dialog for choosing which items the active-account gadget shows and whether non-applicable items
 * are hidden. Item lists are stored as strings: ComponentFactory decodes a string into names and
 * maps each name to a Builder, and encodes Builders back into a string. The hide checkbox maps to
 * an ItemDisplayMode. Each Builder is shown as a container labelled with its label, and a Builder
 * already in the list cannot be added twice. The dialog opens over the frame found for the
 * context.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.ListConfigurator;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.ItemContainer;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ActiveAccountConfigurator extends ListConfigurator<ComponentFactory.Builder> {

  /**
   * These labels are localized once, when the class loads, and fall back to the English text
   * shown.
   */
  public static final String CUSTOMIZE_GADGET =
      LocalizerHook.getString_u("userbase.actaccnt.gadget.ActiveAccountConfigurator.CustomizeGadget", "Customize Gadget");
  public static final String LOOKUP_AN_ITEM =
      LocalizerHook.getString_u("userbase.actaccnt.gadget.ActiveAccountConfigurator.LookupAnItem", "Lookup an item");
  public static final String HIDE_NON_APPLICABLE_ITEMS =
      LocalizerHook.getString_u("userbase.actaccnt.gadget.ActiveAccountConfigurator.HideNonApplicableItems", "Hide non-applicable items");

  public ActiveAccountConfigurator(ContextDescriptor cd) {
    super(DetachedFrame.lookup(cd), CUSTOMIZE_GADGET, LOOKUP_AN_ITEM);
  }

  /**
   * A checked box means HIDE_UNSED, and an unchecked box means SHOW_ALL; the checkbox exists only
   * after createSettingsPanel has run.
   */
  public ItemDisplayMode getItemDisplayMode() {
    return boxItemMode.isSelected() ? ItemDisplayMode.HIDE_UNSED : ItemDisplayMode.SHOW_ALL;
  }

  public void setItemDisplayMode(ItemDisplayMode displayMode) {
    boxItemMode.setSelected(displayMode == ItemDisplayMode.HIDE_UNSED);
  }

  @Override
  protected int getPreferredListWidth() {
    // Fixed preferred width handed to the list configurator's layout.
    return 250;
  }

  @Override
  protected JPanel createSettingsPanel() {
    boxItemMode = UIName.set(new JCheckBox(HIDE_NON_APPLICABLE_ITEMS), "ActiveAccountConfigurator.2");
    boxItemMode.setFocusPainted(false);
    JPanel panel = UIName.set(new JPanel(new MigLayout("wrap 1, insets 0, gap 0 0")), "ActiveAccountConfigurator.1");
    panel.add(boxItemMode, null);
    return panel;
  }

  /**
   * Assigned only in createSettingsPanel.
   */
  private JCheckBox boxItemMode;

  @Override
  protected List<ComponentFactory.Builder> readItems(String string) {
    // The result keeps the decoded order, with one Builder per name, and getComponentBuilder
    // resolves each name.
    List<String> names = ComponentFactory.decode(string);
    List<ComponentFactory.Builder> result = new ArrayList<>();
    for (String name : names) {
      result.add(ComponentFactory.getComponentBuilder(name));
    }
    return result;
  }

  @Override
  protected String writeItems(List<ComponentFactory.Builder> items) {
    return ComponentFactory.encode(items);
  }

  @Override
  protected ItemContainer<ComponentFactory.Builder> createContainer(ComponentFactory.Builder item) {
    return new Item(item);
  }

  @Override
  protected boolean canAdd(ComponentFactory.Builder item) {
    // Compares against the inherited items list, so each Builder can appear at most once.
    return !items.contains(item);
  }

  /**
   * Wraps a Builder in the BASIC column category and shows the Builder's label as its name.
   */
  private static class Item extends ItemContainer<ComponentFactory.Builder> {
    private Item(ComponentFactory.Builder item) {
      super(item, ColumnCategory.BASIC);
    }

    @Override
    public String getName() {
      return item.getLabel();
    }
  }
}
