/*
 * Builds the grouping controls, title panel and menus around a grouped position list for one
 * account, handing each call to one of two inner helpers. createGlobalGrouping and
 * createLocalGrouping build the controls of both helpers no matter the mode. The other methods ask
 * PositionsSubgroupUiUtils.isNewView on every call and route to the new-view helper or the
 * old-view helper. The new-view helper reacts to selection callbacks from grouping models, while
 * the old-view helper reacts to combo box item events and a reset menu item. Either way, a chosen
 * grouping is stored in user properties and the position panel is rebuilt. The create methods must
 * run before addListeners, addControlPanel and the selection methods, because those read the
 * fields the create methods set.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.adjust.DumpCurrentAccountButton;
import com.fenvetro.tos.ui.user.adjust.PositionResetMenuItem;
import com.fenvetro.tos.ui.user.adjust.demomargin.AdjustDemoAccountButton;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuItemsProvider;
import com.fenvetro.tos.ui.user.pstate.PositionGrouping;
import com.fenvetro.tos.ui.user.pstate.PositionList;
import com.fenvetro.tos.ui.user.pstate.grouping.menu.PositionStatementLayoutMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.accountitems.AddSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems.ArrangePositionsGroupingMenu;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems.MergeAlikeSubgroupsMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems.PositionsGlobalGroupingMenu;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems.ResetColumnsMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems.ResetGroupsMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems.ResetSortingMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems.ShowSubgroupsMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSectionManager;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds the context, list, section manager and beta control that both inner helpers share, plus
 * one instance of each helper, so the helpers' state outlives any switch between views.
 */
public class GroupingPositionListViewHelper {
    /**
     * Localized labels are looked up once, when the class loads, with the English text as the
     * fallback.
     */
    private static final String RESET_GROUPS =
            LocalizerHook.getString_u("usermonitor.pstate.grouping.OldViewHelper.ResetGroups",
                                      "Reset groups");
    private static final String WATCH_SPREADS =
            LocalizerHook.getString_u("usermonitor.pstate.grouping.OldViewHelper.WatchSpreads",
                                      "Watch spreads");
    private static final String SETUP_SPREAD_GROUPS =
            LocalizerHook.getString_u("usermonitor.pstate.grouping.OldViewHelper.SetupSpreadGroups", "Setup Spread Groups");
    private static final String ARRANGE_POSITIONS =
            LocalizerHook.getString_u("usermonitor.pstate.grouping.OldViewHelper.ArrangePositions", "Arrange Positions: ");
    private static final String GROUP =
            LocalizerHook.getString_u("usermonitor.pstate.grouping.OldViewHelper.Group", "Group: ");
    private static final String SURE_TO_RESET_TO_DEFAULTS = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.OldViewHelper.AreYouSureYouWantToResetGroupsConfigurationToDefaults",
            "Are you sure you want to reset groups configuration to defaults?");
    private static final String RESET_CONFIRMATION = LocalizerHook.getString_u("usermonitor.pstate.grouping.OldViewHelper.ResetConfirmation", "Reset confirmation");

    /**
     * Spread kinds left out of the Watch spreads popup, along with every spread for which isForex
     * is true.
     */
    private static final Collection<Spread> SKIP = Arrays.asList(
        Spread.FUTURE,
        Spread.FUND,
        Spread.BOND,
        Spread.CUSTOM);

    /**
     * Both helpers are created up front; their controls stay null until the matching create method
     * runs.
     */
    private final NewViewHelper newViewHelper = new NewViewHelper();
    private final OldViewHelper oldViewHelper = new OldViewHelper();

    /**
     * The context used by the dispatch methods. createTitlePanel and addControlPanel decide by
     * their cd parameter instead, so passing a different descriptor can pick a different helper.
     */
    private final ContextDescriptor cd;
    private final GroupingPositionList groupingPositionList;
    private final BetaWeightingControl betaControl;
    private final AccountKey accountKey;
    private final PositionsSectionManager sectionManager;

    public GroupingPositionListViewHelper(ContextDescriptor cd, AccountKey accountKey,
                                          GroupingPositionList groupingPositionList,
                                          PositionsSectionManager sectionManager,
                                          BetaWeightingModel betaModel)
    {
        this.cd = cd;
        this.accountKey = accountKey;
        this.groupingPositionList = groupingPositionList;
        this.sectionManager = sectionManager;

        // The beta control gets a new ContextDescriptor built from cd. The new view puts it in the
        // title panel; the old view puts it on the right of the control panel.
        ContextDescriptor betaCd = new ContextDescriptor(cd);
        betaControl = UIName.set(new BetaWeightingControl(betaCd, betaModel), "GroupingPositionListViewHelper.4");
    }

    /**
     * Checked again on each call, so a mode change between calls sends later calls to the other
     * helper.
     */
    private static boolean isNewView(ContextDescriptor cd) {
        return PositionsSubgroupUiUtils.isNewView(cd);
    }

    /**
     * Both variants are created so either helper can serve later calls. The old variant takes the
     * cd parameter, not the field.
     */
    public void createGlobalGrouping(ContextDescriptor cd) {
        newViewHelper.createNewGlobalGrouping(cd);
        oldViewHelper.createOldGlobalGrouping(cd);
    }

    /**
     * Unlike the global case, the old local combo reads the current grouping from the field cd,
     * not from the parameter.
     */
    public void createLocalGrouping(ContextDescriptor cd) {
        newViewHelper.createNewLocalGrouping(cd);
        oldViewHelper.createOldLocalGrouping();
    }

    JComponent createTitlePanel(ContextDescriptor cd, JPanel positionPanel) {
        if (isNewView(cd)) {
            return newViewHelper.createNewTitlePanel(cd, positionPanel);
        }

        return oldViewHelper.createOldTitlePanel(cd, positionPanel);
    }

    /**
     * The new-view helper has nothing to attach here, because it registers its listeners while
     * creating its models.
     */
    public void addListeners() {
        if (isNewView(cd)) {
            newViewHelper.addListeners();
        } else {
            oldViewHelper.addListeners();
        }
    }

    /**
     * Only the old view has a separate control panel; the new view exposes grouping through the
     * title panel menu instead.
     */
    public void addControlPanel(ContextDescriptor cd, GridBagConstraints gbc) {
        if (!isNewView(cd))
            oldViewHelper.addControlPanel(cd, gbc);
    }

    public void setSelectedGlobalGrouping() {
        if (isNewView(cd)) {
            newViewHelper.setSelectedGlobalGrouping();
        } else {
            oldViewHelper.setSelectedGlobalGrouping();
        }
    }

    public void setSelectedLocalGrouping() {
        if (isNewView(cd)) {
            newViewHelper.setSelectedLocalGrouping();
        } else {
            oldViewHelper.setSelectedLocalGrouping();
        }
    }

    /**
     * Returns whether the rule that was selected before is still offered after the available rules
     * may have changed.
     */
    public boolean updateGlobalGrouping() {
        if (isNewView(cd)) {
            return newViewHelper.updateNewGlobalGrouping();
        }
        return oldViewHelper.updateOldGlobalGrouping();
    }

    /**
     * Only the old view needs this. It syncs the local combo to the stored grouping without
     * writing the value back.
     */
    public void selectLocalGrouping() {
        if (!isNewView(cd))
            oldViewHelper.selectOldLocalGrouping();
    }

    public void createResetButton() {
        if (!isNewView(cd))
            oldViewHelper.createResetButton();
    }

    public void createSpreadsButton() {
        if (!isNewView(cd))
            oldViewHelper.createSpreadsButton();
    }

    /**
     * The new view follows the subgroups mode of the context; the old view never shows subgroups.
     */
    public boolean shouldShowSubgroups() {
        if (isNewView(cd)) {
            return newViewHelper.shouldShowSubgroups();
        }
        return oldViewHelper.shouldShowSubgroups();
    }

    /**
     * Drives the new view from grouping models. It is registered as their listener, and
     * selectedItemChanged is its single entry point for user choices.
     */
    private class NewViewHelper implements PositionsGroupingListener {
        private PositionsGlobalGrouping globalGrouping;
        private PositionsLocalGrouping localGrouping;

        /**
         * Shared by the Show subgroups and Add subgroup menu items. Any change to it rebuilds the
         * panel with true.
         */
        private GroupsSelectionModel groupsSelectionModel;

        public void addListeners() {
            // do nothing
        }

        public void createNewGlobalGrouping(ContextDescriptor cd) {
            globalGrouping = new PositionsGlobalGrouping(cd);
            globalGrouping.addListener(this);

            // The listener is already attached, so this selection may call back into
            // selectedItemChanged. onGlobalGroupingChanged then finds the stored rule equal to the
            // selected one and returns without writing.
            AcceptorGroupingRule current = AcceptorGroupingRule.getCurrent(cd);

            globalGrouping.setSelectedItem(current);
        }

        public void createNewLocalGrouping(ContextDescriptor cd) {
            localGrouping = new PositionsLocalGrouping(cd);
            localGrouping.addListener(this);

            groupsSelectionModel = new GroupsSelectionModel(cd);
            groupsSelectionModel.addListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    // Subgroup selection changes rebuild with true, as global grouping changes do;
                    // local grouping changes rebuild with false.
                    groupingPositionList.rebuildPanel(true);
                }
            });
        }

        /**
         * The beta control sits on the left; the demo adjust, dump, expand and menu buttons sit on
         * the right.
         */
        public JComponent createNewTitlePanel(ContextDescriptor cd, JPanel positionPanel) {
            return new StaticSection(PositionList.POSITION_STATEMENT,
                new DefaultTitlePanel(
                    new JComponent[]{betaControl},
                    new JComponent[]{
                        (JComponent)UIName.set(new AdjustDemoAccountButton(cd), "GroupingPositionListViewHelper.13"),
                        (JComponent)UIName.set(new DumpCurrentAccountButton(cd), "GroupingPositionListViewHelper.6"),
                        TitlePanel.createExpandLabel(positionPanel),
                        (JComponent)UIName.set(new LazyMenuButton(createMenuItemsProvider(cd)), "GroupingPositionListViewHelper.11")
                    }
                )
            );
        }

        /**
         * Each call to getMenuItems creates new menu item objects, so the menu reflects the models
         * and sections at that moment.
         */
        private MenuItemsProvider createMenuItemsProvider(final ContextDescriptor cd) {
            return new MenuItemsProvider() {
                @Override
                public List<List<JMenuItem>> getMenuItems() {
                    List<JMenuItem> layoutGroup = PositionStatementLayoutMenuItem.createLayoutMenuGroup(cd);
                    // The main group holds the subgroup, merge, global grouping and arrange items.
                    // The merge item gets its own MergeAlikeSubgroupsSelectionModel each time the
                    // menu is built.
                    List<JMenuItem> mainGroup = Util.asListWithoutNulls(
                        UIName.set(new ShowSubgroupsMenuItem(cd, groupsSelectionModel),
                            "GroupingPositionListViewHelper.10").createMenuItem(),
                        UIName.set(new MergeAlikeSubgroupsMenuItem(cd, new MergeAlikeSubgroupsSelectionModel(cd)),
                            "GroupingPositionListViewHelper.3").createMenuItem(),
                        UIName.set(new AddSubgroupMenuItem(cd, groupsSelectionModel, accountKey),
                            "GroupingPositionListViewHelper.16").createMenuItem(),
                        UIName.set(new PositionsGlobalGroupingMenu(cd, globalGrouping),
                            "GroupingPositionListViewHelper.5").createMenuItem(),
                        UIName.set(new ArrangePositionsGroupingMenu(cd, localGrouping),
                            "GroupingPositionListViewHelper.15").createMenuItem()
                    );
                    List<JMenuItem> resetGroup = Util.asListWithoutNulls(
                        UIName.set(new ResetColumnsMenuItem(cd, sectionManager), "GroupingPositionListViewHelper.21").createMenuItem(),
                        UIName.set(new ResetGroupsMenuItem(cd, sectionManager), "GroupingPositionListViewHelper.9").createMenuItem(),
                        UIName.set(new PositionResetMenuItem(cd), "GroupingPositionListViewHelper.17").createMenuItem(),
                        UIName.set(new ResetSortingMenuItem(cd, sectionManager),
                            "GroupingPositionListViewHelper.24").createMenuItem()
                    );
                    // Group order: the layout group when createLayoutMenuGroup returns non-null,
                    // then the main group, the reset group, and last all print/export groups.
                    List<List<JMenuItem>> allGroups = new ArrayList<>();
                    if (layoutGroup != null) {
                        allGroups.add(layoutGroup);
                    }
                    allGroups.add(mainGroup);
                    allGroups.add(resetGroup);
                    allGroups.addAll(new PrintExport(cd, groupingPositionList, groupingPositionList).getAllMenuItemGroups());
                    // Only the outer list is wrapped as unmodifiable; the inner group lists are
                    // not.
                    return Collections.unmodifiableList(allGroups);
                }
            };
        }

        /**
         * Selects the first entry of the model, which then flows through selectedItemChanged like
         * a user choice.
         */
        public void setSelectedGlobalGrouping() {
            globalGrouping.setSelectedItemIndex(0);
        }

        public void setSelectedLocalGrouping() {
            localGrouping.setSelectedItemIndex(0);
        }

        /**
         * Applies the current selection again after the model's contents may have changed. The
         * returned flag is whether that rule is still among the items, and it is read before the
         * selection is applied again.
         */
        public boolean updateNewGlobalGrouping() {
            AcceptorGroupingRule oldSelectedRule = globalGrouping.getSelectedItem();
            boolean successful = globalGrouping.containsItem(oldSelectedRule);
            globalGrouping.setSelectedItem(oldSelectedRule);
            return successful;
        }

        /**
         * True while the model is busy updating, so selection events fired during a refresh are
         * not stored as user choices.
         */
        public boolean isLocalGroupingUpdated() {
            return localGrouping.isBusyOnUpdate();
        }

        public boolean isGlobalGroupingUpdated() {
            return globalGrouping.isBusyOnUpdate();
        }

        public void dataChanged() {
            // do nothing
        }

        /**
         * Events are told apart by identity of the source; a source that is neither model is
         * ignored.
         */
        public void selectedItemChanged(Object source) {
            if (source == globalGrouping) {
                onGlobalGroupingChanged(globalGrouping.getSelectedItem());
            } else if (source == localGrouping) {
                onLocalGroupingChanged(localGrouping.getSelectedItem());
            }
        }

        public boolean shouldShowSubgroups() {
            return PositionsSubgroupUiUtils.isSubgroupsModeOn(cd);
        }

        /**
         * Returns early during a model refresh. If the property is not bound, the exception skips
         * both the write and the rebuild.
         */
        private void onLocalGroupingChanged(PositionGrouping selectedItem) {
            if (isLocalGroupingUpdated()) return;
            try {
                UserProperties.set(cd, UserProperty.POSITION_GROUPING, selectedItem.getId());
                groupingPositionList.rebuildPanel(false);
            } catch (PropertyContext.PropertyNotBoundException ignored) {
            }
        }

        /**
         * Order matters: the unchanged case and the busy case return first. Then the old rule is
         * removed from the section manager's rule map before the new rule is stored. For example,
         * if TYPE is stored and CAPITALIZATION is picked, TYPE leaves the map, the property
         * becomes "CAPITALIZATION" and the panel is rebuilt with true.
         */
        private void onGlobalGroupingChanged(AcceptorGroupingRule selectedRule) {
            AcceptorGroupingRule oldValue = AcceptorGroupingRule.getCurrent(cd);
            if (oldValue == selectedRule) return; // value is not changed
            if (isGlobalGroupingUpdated()) return; // data updating takes place
            sectionManager.removeFromRuleMap(oldValue);
            UserProperties.set(cd, UserProperty.POSITION_ACCEPTOR, selectedRule.name());
            groupingPositionList.rebuildPanel(true);
        }
    }

    /**
     * Drives the old view. The same instance listens to both combos through itemStateChanged and
     * to the reset item through actionPerformed.
     */
    private class OldViewHelper implements ActionListener, ItemListener {
        private LabeledFlatComboBox<AcceptorGroupingRule> globalGroupingCombo;
        private LabeledFlatComboBox<PositionGrouping> localGroupingCombo;

        private FlatDropDownButton spreadsButton;
        private JMenuItem resetMenuItem;

        /**
         * Entered around programmatic changes to the local combo, so that itemStateChanged does
         * not write the selection back to the properties.
         */
        private final EventController ignoreLocalComboChanges = new EventController();

        /**
         * The item is added to the old menu by reference; without this call, the field stays null
         * when the menu is built.
         */
        public void createResetButton() {
            resetMenuItem = UIName.set(new JMenuItem(RESET_GROUPS),
                "GroupingPositionListViewHelper.23");
            resetMenuItem.addActionListener(this);
        }

        public void createSpreadsButton() {
            spreadsButton = UIName.set(new FlatDropDownButton(WATCH_SPREADS), "GroupingPositionListViewHelper.24");
            // The popup is rebuilt by getSpreadsMenu before each press, so the check marks match
            // the acceptors the manager currently holds.
            spreadsButton.setBeforeAction(() ->
                    spreadsButton.setPopupMenu(getSpreadsMenu(cd)));
        }

        /**
         * Returns null when no PositionGroupManager is found for the context.
         */
        private JPopupMenu getSpreadsMenu(ContextDescriptor cd) {
            PositionGroupManager manager = PositionGroupManager.lookup(cd);
            if (manager == null)
                return null;
            JPopupMenu spreadsMenu = UIName.set(
                new JPopupMenu(SETUP_SPREAD_GROUPS),
                    "GroupingPositionListViewHelper.1");
            // A spread is skipped if it is forex, listed in SKIP, or a futures spread while the
            // user lacks the futures spreads permission.
            for (final Spread spread : Spread.VISIBLE_VALUES) {
                if (spread.isForex() || SKIP.contains(spread))
                    continue;
                if (spread.isFutures() && !UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FUTURES_SPREADS))
                    continue;
                // The acceptor is captured when the menu is built. The item is checked when it
                // exists; toggling adds a new SPREAD acceptor with an empty name, or removes the
                // captured one. Because the popup is rebuilt for each press, the captured value
                // matches that popup.
                final CustomAcceptor acceptor = manager.getSpreadAcceptor(spread);
                JCheckBoxMenuItem item = UIName.set(
                        new JCheckBoxMenuItem(spread.getLocalizedGuiName(), acceptor != null),
                        "GroupingPositionListViewHelper.22");
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (acceptor == null) {
                            CustomAcceptor custom = new CustomAcceptor(CustomAcceptor.Type.SPREAD, "");
                            custom.setSpread(spread);
                            manager.addCustomAcceptor(custom);
                        } else
                            manager.removeCustomAcceptor(acceptor);
                    }
                });
                spreadsMenu.add(item);
            }
            return spreadsMenu;
        }

        /**
         * Needs both combos to exist. Registering after their initial selection keeps that
         * selection from being stored or triggering a rebuild.
         */
        public void addListeners() {
            globalGroupingCombo.addItemListener(this);
            localGroupingCombo.addItemListener(this);
        }

        /**
         * Offers three arrangements: instrument, trade time and order ID.
         */
        public void createOldLocalGrouping() {
            localGroupingCombo = (LabeledFlatComboBox)UIName.set(
                new LabeledFlatComboBox<>(
                    new PositionGrouping[]{PositionGrouping.INSTRUMENT, PositionGrouping.TRADE_TIME, PositionGrouping.ORDER_ID},
                    ARRANGE_POSITIONS),
                        "GroupingPositionListViewHelper.2");
            localGroupingCombo.setValueRenderer(PositionGrouping::getGuiName);

            // With no stored grouping, index 0 (INSTRUMENT) is shown.
            PositionGrouping localGrouping = PositionGrouping.getCurrent(cd);
            if (localGrouping == null) {
                localGroupingCombo.setSelectedIndex(0);
            } else {
                localGroupingCombo.setSelectedItem(localGrouping);
            }
        }

        /**
         * The left side is empty here, because the old view shows the beta control in the control
         * panel instead.
         */
        public JComponent createOldTitlePanel(ContextDescriptor cd, JPanel positionPanel) {
            return new StaticSection(PositionList.POSITION_STATEMENT,
                new DefaultTitlePanel(
                    new JComponent[]{},
                    new JComponent[]{
                        (JComponent)UIName.set(new AdjustDemoAccountButton(cd), "GroupingPositionListViewHelper.14"),
                        (JComponent)UIName.set(new DumpCurrentAccountButton(cd), "GroupingPositionListViewHelper.7"),
                        TitlePanel.createExpandLabel(positionPanel),
                        (JComponent)UIName.set(new LazyMenuButton(createMenuItemsProvider(cd)), "GroupingPositionListViewHelper.12")
                    }
            ));
        }

        /**
         * The order differs from the new view: the layout group if present, then the print/export
         * groups, then the reset group with resetMenuItem and the position reset item.
         */
        private MenuItemsProvider createMenuItemsProvider(final ContextDescriptor cd) {
            return new MenuItemsProvider() {
                @Override
                public List<List<JMenuItem>> getMenuItems() {
                    List<List<JMenuItem>> allGroups = new ArrayList<>(3);
                    List<JMenuItem> layoutMenuGroup = PositionStatementLayoutMenuItem.createLayoutMenuGroup(cd);
                    if (layoutMenuGroup != null) {
                        allGroups.add(layoutMenuGroup);
                    }
                    allGroups.addAll(new PrintExport(cd, groupingPositionList, groupingPositionList).getAllMenuItemGroups());
                    allGroups.add(Util.asListWithoutNulls(
                        resetMenuItem,
                        UIName.set(new PositionResetMenuItem(cd), "GroupingPositionListViewHelper.18").createMenuItem()
                    ));
                    return Collections.unmodifiableList(allGroups);
                }
            };
        }

        public void createOldGlobalGrouping(ContextDescriptor cd) {
            globalGroupingCombo = (LabeledFlatComboBox)UIName.set(new LabeledFlatComboBox<AcceptorGroupingRule>(GROUP) {
                // Remembers the widest preferred size seen so far. If the width is 180 under one
                // model and 120 under another, it is reported as 180 both times.
                private int maxWidth;

                @Override
                public Dimension getPreferredSize() {
                    Dimension size =  super.getPreferredSize();
                    size.width = maxWidth = Math.max(maxWidth, size.width);
                    return size;
                }
            }, "GroupingPositionListViewHelper.19");

            //needed for set another model for another mode
            final ComboBoxModel<AcceptorGroupingRule> defaultModel =
                    new DefaultComboBoxModel<>(AcceptorGroupingRule.PUBLIC_VALUES);
            // In on-demand mode only TYPE and CAPITALIZATION are offered; otherwise every public
            // rule is offered.
            final ComboBoxModel<AcceptorGroupingRule> onDemandModel = new DefaultComboBoxModel<>(
                    new AcceptorGroupingRule[]{AcceptorGroupingRule.TYPE, AcceptorGroupingRule.CAPITALIZATION});

            // Swaps the model whenever the on-demand property fires, choosing it from the current
            // value of the flag.
            cd.addAndFireListener(OnDemandModeProperty.KEY, new PropertyListener() {
                @Override
                public void propertyFired(PropertyKey<?> key) {
                    globalGroupingCombo.setModel(OnDemandModeProperty.KEY.isOnDemand(cd) ? onDemandModel : defaultModel);
                }
            });


            // The stored rule is applied after the model has been set, so it is matched against
            // the model that is active. With no stored rule, index 0 is used.
            AcceptorGroupingRule current = AcceptorGroupingRule.getCurrent(cd);

            if (current == null) {
                globalGroupingCombo.setSelectedIndex(0);
            } else {
                globalGroupingCombo.setSelectedItem(current);
            }
        }

        /**
         * Puts both combos and the spreads button on the left and the beta control on the right.
         * The result is added to the list with the caller's constraints.
         */
        public void addControlPanel(ContextDescriptor cd, GridBagConstraints gbc) {
            final JComponent[] leftComponents = getComponents(cd, globalGroupingCombo, localGroupingCombo);
            final JComponent[] rightComponents = {betaControl};

            JComponent titlePanel = (JComponent)UIName.set(new DefaultTitlePanel(leftComponents, rightComponents),
                "GroupingPositionListViewHelper.20");

            groupingPositionList.add(
                UIName.set(new StaticSection(null, titlePanel), "GroupingPositionListViewHelper.8"),
                gbc);
            // Moves the caller's constraints to row 3, so the next component the caller adds lands
            // below this panel.
            gbc.gridy = 3;
        }

        public void setSelectedGlobalGrouping() {
            globalGroupingCombo.setSelectedIndex(0);
        }

        public void setSelectedLocalGrouping() {
            localGroupingCombo.setSelectedIndex(0);
        }

        /**
         * The cd parameter is not used. The order is always first combo, second combo, spreads
         * button.
         */
        private JComponent[] getComponents(ContextDescriptor cd, JComboBox first, JComboBox second) {
            List<JComponent> components = new ArrayList<>();
            components.add(first);
            components.add(second);
            components.add(spreadsButton);
            return components.toArray(new JComponent[components.size()]);
        }

        /**
         * Returns false when the combo was never created. If the selected rule has left the
         * combo's model, as after a switch to the on-demand model, index 0 is selected and false
         * is returned.
         */
        public boolean updateOldGlobalGrouping() {
            if (globalGroupingCombo == null) return false;
            AcceptorGroupingRule oldSelectedRule = (AcceptorGroupingRule)globalGroupingCombo.getSelectedItem();
            if (!Util.foundInCombo(globalGroupingCombo, oldSelectedRule)) {
                globalGroupingCombo.setSelectedIndex(0);
                return false;
            }
            return true;
        }

        /**
         * leave runs in finally, so the guard is released even if setting the selection throws.
         */
        public void selectOldLocalGrouping() {
            ignoreLocalComboChanges.enter();
            try {
                localGroupingCombo.setSelectedItem(PositionGrouping.getCurrent(cd));
            } finally {
                ignoreLocalComboChanges.leave();
            }
        }

        /**
         * Deselection events are ignored. A global pick stores the rule name and rebuilds with
         * false. A local pick stores the grouping id without a rebuild, and not at all while the
         * guard is held.
         */
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (e.getSource() == globalGroupingCombo) {
                    AcceptorGroupingRule item = (AcceptorGroupingRule)e.getItem();
                    String name = item.name();
                    UserProperties.set(cd, UserProperty.POSITION_ACCEPTOR, name);
                    groupingPositionList.rebuildPanel(false);
                } else if (e.getSource() == localGroupingCombo) {
                    if (!ignoreLocalComboChanges.busy()) {
                        String name = ((PositionGrouping)localGroupingCombo.getSelectedItem()).getId();
                        UserProperties.set(cd, UserProperty.POSITION_GROUPING, name);
                    }
                }
            }
        }

        /**
         * Group columns are reset only on a Yes answer; No or closing the dialog leaves them as
         * they are.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == resetMenuItem) {
                int option = Dialogs.showConfirm(resetMenuItem,
                    SURE_TO_RESET_TO_DEFAULTS,
                    RESET_CONFIRMATION,
                    JOptionPane.YES_NO_OPTION);
                if (option == JOptionPane.YES_OPTION)
                    sectionManager.resetGroupColumns();
            }
        }

        /**
         * Subgroups are never shown in the old view.
         */
        public boolean shouldShowSubgroups() {
            return false;
        }
    }
}
