/*
 * Shows only video news in a news reader, with a combo box that narrows the subscription to one
 * video channel or to all of them. The user passport property is watched to work out which channel
 * modes the account may not use. Those modes are disabled in the selector, and the selector is
 * hidden unless every mode is allowed. getSubscriptionAttributes builds a video subscription from
 * the selector's effective source. Incoming entities are then filtered down to video items. The
 * selected mode is saved to and restored from preferences.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.toschart.news.NewsCountAttribute;
import com.fenvetro.toschart.news.NewsSourcesAttribute;
import com.fenvetro.toschart.news.NewsSymbolAttribute;
import com.fenvetro.toschart.news.NewsType;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JPanel;

public class ToolsVideoNewsPanel extends NewsReaderPanel {

  /**
   * Preference entry for the selected mode, defaulting to ALL when nothing is stored.
   */
  private static final Node<ToolsVideoViewMode> VIEW_MODE =
      Node.ofEnum("VIEWMODE", ToolsVideoViewMode.ALL, ToolsVideoViewMode.class);

  private ChannelSelector channelsFilter;

  public ToolsVideoNewsPanel(ContextDescriptor cd) {
    this(cd, NewsReaderPanelParameters.createDefaultPanelParameters());
  }

  public ToolsVideoNewsPanel(ContextDescriptor cd, NewsReaderPanelParameters parameters) {
    super(cd, parameters);
    // Registers for passport changes and, going by the method name, fires once right away, so the
    // channel restrictions are applied on creation.
    cd.addAndFireListener(UserPassportProperty.KEY, this);
  }

  @Override
  protected JPanel createManagePanel() {
    JPanel managePanel = new PanelWithSeparators.HorizontalLayoutPanel();

    channelsFilter = new ChannelSelector();
    managePanel.add(channelsFilter);
    return managePanel;
  }

  @Override
  public void loadConfiguration(Preferences node) {
    super.loadConfiguration(node);
    // A stored mode that is now disabled is ignored by ChannelSelector.setSelectedItem, and the
    // current selection stays.
    channelsFilter.setSelectedItem(node.get(VIEW_MODE));
  }

  @Override
  public void storeConfiguration(Preferences node) {
    super.storeConfiguration(node);
    node.put(VIEW_MODE, (ToolsVideoViewMode) channelsFilter.getSelectedItem());
  }

  //*******************************************************************************************************************
  //                                     Newsreader panel news sources filtering
  //*******************************************************************************************************************

  @Override
  public void propertyFired(PropertyKey<?> key) {
    // The null check skips events that arrive before createManagePanel has built the selector.
    if (UserPassportProperty.KEY == key && channelsFilter != null) {
      List<ToolsVideoViewMode> prohibitedNewsSources = getListOfProhibitedSources();
      channelsFilter.disableModes(prohibitedNewsSources);
      channelsFilter.setVisible(prohibitedNewsSources.isEmpty());
      // Counts every mode but one. With the values ALL, CNBC and REUTERS this gives 2, so the
      // early return happens when both channels are prohibited; that return skips both the
      // resubscription and the superclass handling.
      int totalSources = ToolsVideoViewMode.values().length - 1;
      if (prohibitedNewsSources.size() == totalSources) {
        return;
      }
      updateSubscription();
    }
    super.propertyFired(key);
  }

  /**
   * Collects each mode whose isAllowed check fails for the current context, in enum order.
   */
  private List<ToolsVideoViewMode> getListOfProhibitedSources() {
    List<ToolsVideoViewMode> prohibitedNewsSources = new ArrayList<>();
    ToolsVideoViewMode[] values = ToolsVideoViewMode.values();
    for (ToolsVideoViewMode viewMode : values) {
      if (!viewMode.isAllowed(cd)) {
        prohibitedNewsSources.add(viewMode);
      }
    }
    return prohibitedNewsSources;
  }

  @Override
  protected NewsSymbolAttribute[] getSubscriptionAttributes() {
    // A watch list filter asks for the MAX count; otherwise the DEFAULT count is used.
    NewsCountAttribute countAttribute = isWatchListFilterOn ? NewsCountAttribute.MAX : NewsCountAttribute.DEFAULT;
    NewsSourcesAttribute sourcesAttribute = NewsSourcesAttribute.EMPTY;
    NewsSource effectiveNewsSource = channelsFilter.getEffectiveNewsSource();
    // A null source, as for ALL, keeps the sources attribute EMPTY. Any other source becomes a
    // single-element set.
    if (effectiveNewsSource != null) {
      sourcesAttribute = NewsSourcesAttribute.valueOf(EnumSet.of(effectiveNewsSource));
    }
    return new NewsSymbolAttribute[]{ NewsType.VIDEO, sourcesAttribute, countAttribute };
  }

  @Override
  protected List<NewsEntity> applyPanelSpecificPanelFilter(List<NewsEntity> newsEntities) {
    return filterVideoNews(newsEntities);
  }

  /**
   * Returns a new list holding only VideoNewsEntity instances, in their original order.
   */
  private static List<NewsEntity> filterVideoNews(List<NewsEntity> newsEntities) {
    return newsEntities.stream()
        .filter(entity -> entity instanceof VideoNewsEntity)
        .collect(Collectors.toList());
  }

  // *******************************************************************************************************************
  //                                      Channel selector part
  // *******************************************************************************************************************

  class ChannelSelector extends FlatComboBox<ToolsVideoViewMode> {

    private boolean cnbcDisabled;
    private boolean reutersDisabled;

    /**
     * Lists every mode in enum order and resubscribes whenever a new mode is selected.
     */
    public ChannelSelector() {
      super(ToolsVideoViewMode.values());
      addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          ToolsVideoViewMode selectedMode = (ToolsVideoViewMode) getSelectedItem();
          // Only SELECTED events are acted on, so the DESELECTED event for the previous item does
          // not trigger a second resubscription.
          if (e.getStateChange() == ItemEvent.SELECTED) {
            viewModeChanged(selectedMode);
          }
        }

        // Maps ALL to a null source and each channel to its news source, then refreshes the
        // subscription.
        private void viewModeChanged(ToolsVideoViewMode mode) {
          switch (mode) {
            case ALL:
              source = null;
              break;
            case CNBC:
              source = NewsSource.CNBC;
              break;
            case REUTERS:
              source = NewsSource.REUTERS_VIDEO;
              break;
          }
          updateSubscription();
        }
      });
    }

    /**
     * Keeps only the CNBC and REUTERS flags from the list; any other mode in it is not recorded.
     */
    public void disableModes(List<ToolsVideoViewMode> modes) {
      cnbcDisabled = modes.contains(ToolsVideoViewMode.CNBC);
      reutersDisabled = modes.contains(ToolsVideoViewMode.REUTERS);
    }

    public boolean isModeDisabled(ToolsVideoViewMode mode) {
      switch (mode) {
        case CNBC:
          return cnbcDisabled;
        case REUTERS:
          return reutersDisabled;
        default:
          // ALL counts as disabled only when both channels are disabled.
          return cnbcDisabled && reutersDisabled;
      }
    }

    /**
     * A request for a disabled mode is dropped silently, so the previous selection stays.
     */
    public void setSelectedItem(ToolsVideoViewMode mode) {
      if (!isModeDisabled(mode)) {
        super.setSelectedItem(mode);
      }
    }

    /**
     * A disabled channel overrides the selection. With CNBC disabled the result is always
     * REUTERS_VIDEO, even if REUTERS is disabled too. With only REUTERS disabled it is CNBC. Only
     * when neither is disabled does the selected source decide.
     */
    public NewsSource getEffectiveNewsSource() {
      if (cnbcDisabled) {
        return NewsSource.REUTERS_VIDEO;
      }
      if (reutersDisabled) {
        return NewsSource.CNBC;
      }
      return source;
    }
  }
}
