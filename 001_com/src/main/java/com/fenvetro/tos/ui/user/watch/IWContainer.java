/*
 * Builds the index watch view: a table above a vertically scrolling stack of diagram pages, plus a
 * watchlist selector and bars/arrows toggles handed out through getCustomControls. IWModel holds
 * the symbols and the diagram type. The container listens to it, re-splitting symbols into pages
 * when the list changes and refreshing pages when quotes update. Resource getters choose dark or
 * bright color schemes from the look-and-feel. DiagramScrollPanel uses an unattached measuring
 * panel to work out how many pages fit the width, then spreads the symbols evenly across them.
 */
package com.fenvetro.tos.ui.user.watch;

import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.controls.common.LabeledFlatDropDownButton;
import com.fenvetro.tos.ui.controls.modernui.panel.ScrollableCustomPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTabsFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTabsFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.ui.user.watchlist.WatchListSelector;
import com.fenvetro.tos.ui.user.watchlist.WatchListSpinnerModel;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;

public class IWContainer extends JPanel implements LAFAware, Resettable, IWModelListener, ActionListener {
  private static final String BARS_BUTTON_TEXT = LocalizerHook.getString_u("userbase.watch.IWContainer.BarsButtonText", "Bars");
  private static final String ARROWS_BUTTON_TEXT = LocalizerHook.getString_u("userbase.watch.IWContainer.ArrowsButtonText", "Arrows");
  private static final String WATCHLIST_LABEL = LocalizerHook.getString_u("userbase.watch.IWContainer.WatchlistLabel", "Watchlist: ");

  /**
   * Builds a new scheme on every request, so colors always come from the palette of the
   * look-and-feel passed in.
   */
  private static final ResourceGetter<IndexWatchColorScheme> COLOR_SCHEME_GETTER =
      new ResourceGetter<IndexWatchColorScheme>() {
        public IndexWatchColorScheme getDarkResource(SeahorseLookAndFeel laf) {
          return new DarkIndexWatchColorScheme(laf);
        }
        public IndexWatchColorScheme getBrightResource(SeahorseLookAndFeel laf) {
          return new BrightIndexWatchColorScheme(laf);
        }
      };

  /**
   * Derives the border color from the matching scheme's top separator color.
   */
  private static final ResourceGetter<Color> SEPARATOR_COLOR_GETTER = new ResourceGetter<Color>() {
    public Color getDarkResource(SeahorseLookAndFeel laf) {
      return COLOR_SCHEME_GETTER.getDarkResource(laf).getTopSeparatorColor();
    }
    public Color getBrightResource(SeahorseLookAndFeel laf) {
      return COLOR_SCHEME_GETTER.getBrightResource(laf).getTopSeparatorColor();
    }
  };

  private final IWModel model;
  private final FlatToggleButton barsButton;
  private final FlatToggleButton arrowsButton;
  private final WatchListSelector wlSelector;
  private final DiagramScrollPanel diagramScrollPanel;

  public IWContainer(ContextDescriptor cd) {
    model = new IWModel(cd, IWModel.SYMBOL_COMPARATOR);
    model.addIWModelListener(this);
    barsButton = createToggleButton(BARS_BUTTON_TEXT);
    arrowsButton = createToggleButton(ARROWS_BUTTON_TEXT);
    ButtonGroup diagramTypeButtons = new ButtonGroup();
    diagramTypeButtons.add(barsButton);
    diagramTypeButtons.add(arrowsButton);
    // Bars is the default, and setModelFromButtons copies that choice into the model as type 0.
    barsButton.setSelected(true);
    setModelFromButtons();

    wlSelector = new WatchListSelector(cd, this, model, false);
    ((LabeledFlatDropDownButton)wlSelector.getSelectorComponent()).setKeyLabelText(WATCHLIST_LABEL);
    wlSelector.setEmptyTitle(WatchListSpinnerModel.getDefaultText());
    // Supplies the id of the watchlist that WatchListAgent picks for this context, or 0 when it
    // returns none.
    wlSelector.setWatchListProvider(() -> {
      WatchList defaultList = WatchListAgent.getAppropriateWatchList(cd);
      return defaultList != null ? defaultList.getWatchListId() : 0;
    });
    wlSelector.setWatchListMenuMode(WatchListMenuMode.SIMPLE);

    JPanel tablePanel = set(new JPanel(new BorderLayout()), "IWContainer.6");
    tablePanel.add(set(new IWTablePanel(model, COLOR_SCHEME_GETTER), "IWContainer.3"), BorderLayout.WEST);
    tablePanel.setBorder(new SeahorseMatteBorder(0, 0, 0.1f, 0, SEPARATOR_COLOR_GETTER));

    diagramScrollPanel = new DiagramScrollPanel(cd, model);
    // There is no horizontal scrolling; a narrower width instead splits the symbols into more
    // pages stacked vertically.
    JScrollPane diagramScrollPane = set(new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "IWContainer.1");
    diagramScrollPane.setViewportView(diagramScrollPanel);

    JPanel components = set(new JPanel(new BorderLayout()), "IWContainer.7");
    components.add(tablePanel, BorderLayout.NORTH);
    components.add(diagramScrollPane, BorderLayout.CENTER);

    setLayout(new BorderLayout());
    JPanel wrappingPanel = set(new JPanel(new BorderLayout()), "IWContainer.8");
    wrappingPanel.add(components, BorderLayout.CENTER);
    add(ViewWithTrailingIconFactory.wrap(cd, wrappingPanel), BorderLayout.CENTER);

    symbolListChanged();
  }

  /**
   * Forces a rebuild and refreshes the measuring panel's UI, because that panel sits outside the
   * component tree and would otherwise keep its old UI.
   */
  public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
    diagramScrollPanel.rebuildPanels(true, true);
  }

  private FlatToggleButton createToggleButton(String text) {
    FlatToggleButton toggleButton = set(new FlatToggleButton(text), "IWContainer.2");
    toggleButton.addActionListener(this);
    toggleButton.setColorSchemeGetter(new ResourceGetter<ButtonColorScheme>() {
      public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
        return new DarkTabsFlatButtonColorScheme(laf.getColorPalette(),
            laf.getColorScheme().getFocusColorScheme());
      }

      public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
        return new BrightTabsFlatButtonColorScheme(laf.getColorPalette(),
            laf.getColorScheme().getFocusColorScheme());
      }
    });
    return toggleButton;
  }

  /**
   * Controls for the caller to place outside this panel: the watchlist selector and both toggle
   * buttons.
   */
  public List<JComponent> getCustomControls() {
    return Arrays.asList(
        set(wlSelector.getSelectorComponent(), "IWContainer.9"),
        barsButton, arrowsButton);
  }

  /**
   * When the symbol list changes, the page split is recomputed even if the page count stays the
   * same.
   */
  public void symbolListChanged() {
    diagramScrollPanel.rebuildPanels(true, false);
  }

  /**
   * When quotes change, only a repaint is requested and pages keep their symbols.
   */
  public void quotesUpdated() {
    diagramScrollPanel.updatePanels(false, true);
  }

  public void actionPerformed(ActionEvent ae) {
    // The ButtonGroup lets at most one of the two be selected, so the model follows the clicked
    // one before the pages repaint.
    if (ae.getSource() == barsButton || ae.getSource() == arrowsButton) {
      setModelFromButtons();
      diagramScrollPanel.updatePanels(false, true);
    }
  }

  // diagram type: 0 - bars, 1 - arrows
  private void setModelFromButtons() {
    // When neither button is selected, the model keeps its previous type.
    if (barsButton.isSelected())
      model.setDiagramType(0);
    else if (arrowsButton.isSelected())
      model.setDiagramType(1);
  }

  /**
   * Restores the defaults: watchlist id 0 and bars.
   */
  public void reset() {
    wlSelector.setWatchListId(0);
    barsButton.setSelected(true);
    setModelFromButtons();
  }

  /**
   * A vertical stack of IWDiagramPanel pages, one per grid row, each showing a contiguous slice of
   * the model's symbols.
   */
  private static class DiagramScrollPanel extends ScrollableCustomPanel {
    private final ContextDescriptor cd;
    private final IWModel model;
    private final GridBagConstraints gbc = new GridBagConstraints();
    /**
     * Never added to this panel; it is used only to measure how many symbols fit into a width and
     * has its UI refreshed when the look-and-feel changes.
     */
    private final IWDiagramPanel fake;

    private DiagramScrollPanel(ContextDescriptor cd, IWModel model) {
      super(new EnhancedGridBagLayout(), false, true);
      // Each page stretches across the full width and ends its row, so pages stack vertically.
      gbc.weightx = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      this.cd = cd;
      this.model = model;
      fake = set(new IWDiagramPanel(cd, model, COLOR_SCHEME_GETTER), "IWContainer.4");
    }

    /**
     * Runs an unforced rebuild first, so a width change that alters the page count adds or removes
     * pages before they are laid out.
     */
    public void doLayout() {
      rebuildPanels(false, false);
      super.doLayout();
    }

    private void rebuildPanels(boolean force, boolean updateUI) {
      if (updateUI)
        LAFUtil.updateComponentTreeUI(fake);
      Insets insets = getInsets();
      int availableWidth = getWidth() - (insets.left + insets.right);
      int maxSymbolsOnPage = fake.getMaxSymbolsOnPage(availableWidth);
      int symbolCount = model.getSymbolCount();
      // Ceiling division with at least one page: 25 symbols at 10 per page gives 3 pages. When
      // nothing fits (0 per page), a single page holds all symbols.
      int pages = maxSymbolsOnPage != 0 ? Math.max(1, (symbolCount + maxSymbolsOnPage - 1) / maxSymbolsOnPage) : 1;
      // Unforced calls stop here when the page count already matches, so ordinary layout passes
      // leave the slices alone.
      if (!force && getComponentCount() == pages)
        return;
      // Pages are added or removed only at the end, so existing ones are reused.
      while (getComponentCount() < pages)
        add(set(new IWDiagramPanel(cd, model, COLOR_SCHEME_GETTER), "IWContainer.5"), gbc);
      while (getComponentCount() > pages)
        remove(getComponentCount() - 1);
      // Spreads symbols evenly instead of filling pages to capacity. For example, 25 symbols on 3
      // pages gives 9 per page, at offsets 0, 9 and 18 with lengths 9, 9 and 7.
      int desiredSymbolsOnPage = (symbolCount + pages - 1) / pages;
      for (int index = 0; index < pages; index++) {
        int offset = desiredSymbolsOnPage * index;
        int length = Math.min(desiredSymbolsOnPage, symbolCount - offset);
        IWDiagramPanel dp = (IWDiagramPanel)getComponent(index);
        dp.setSymbols(offset, length, index, pages);
      }
      // Pages are invalidated before revalidate so the new slices take part in the layout, and
      // they are repainted only after it.
      updatePanels(true, false);
      revalidate();
      updatePanels(false, true);
    }

    /**
     * The cast relies on rebuildPanels adding only IWDiagramPanel pages.
     */
    private void updatePanels(boolean invalidate, boolean repaint) {
      for (int i = 0; i < getComponentCount(); i++)
        ((IWDiagramPanel)getComponent(i)).updatePanels(invalidate, repaint);
    }
  }
}
