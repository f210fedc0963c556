/*
 * Caches the Swing panels that show an account's positions, grouped by subgroup and acceptor, so a
 * rebuilt statement reuses existing panels instead of creating new ones. getDropdowns asks
 * getStandardDropdowns for the chain of panels for the current grouping rule, prunes stale custom
 * acceptor panels and puts the remaining custom panels in front. getSubgroupDropDownPanel and
 * getAccountDropDownPanel wrap those panels in cached drop-down containers, and they refresh the
 * title and content on every call. The four maps are keyed by account id and are shared by every
 * method. The reset and remove methods walk ruleMap, detach the context descriptors of the panels
 * they discard and save subgroup changes through PositionsGroupsAgent.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.CompositePositionsSubgroupsDiff;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorseDropDownPanelDefaults;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.SubgroupsOrderingManager;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.AcceptorGroupingRule;
import com.fenvetro.tos.ui.user.pstate.grouping.CustomAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingForexPositionList;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingPositionSortingModel;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingPositionStatementSizeModel;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptorPanel;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionGroupManager;
import com.fenvetro.tos.ui.user.pstate.grouping.SubgroupPositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.acceptors.SubgroupPositionAcceptorFactory;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.IndividualSubgroupColumnOverrideManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.factories.SubgroupControlMenuFactory;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.Debugger;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class SubgroupUiCache {

    /**
     * Format for the account drop-down button: the first argument is the account code, which is
     * the secure code in privacy mode, and the second is the account kind.
     */
    private static final String ACCOUNT = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.SubgroupUiCache.Account", "Account %1$s (%2$s)");

    // account id -> positions subgroup -> grouping acceptor rule -> list of panels
    private final Map<Integer, Map<PositionsSubgroup, Map<AcceptorGroupingRule, List<PositionAcceptorPanel>>>> ruleMap = new HashMap<>();
    // account id -> subgroup id -> custom acceptor -> group panel
    private final Map<Integer, Map<Long, Map<PositionAcceptor, PositionAcceptorPanel>>> customMap = new HashMap<>();
    // account id -> subgroup id -> dropdown panel
    private final Map<Integer, Map<Long, DropDownPanelList>> subgroupsDropDowns = new HashMap<>();
    //account id -> dropdowns panel
    private final Map<Integer, DropDownPanelList> accountsDropDowns = new HashMap<>();

    /**
     * Parent context for every panel created here, and the context that all managers and settings
     * are looked up from.
     */
    private final ContextDescriptor cd;
    private final BetaWeightingModel betaModel;
    private final BetaWeightingModel.WeakBetaWeightingListener weakBetaWeightingListener;
    /**
     * Passed to each acceptor panel; resetGroupColumns also updates and resets it.
     */
    private final GroupingPositionStatementSizeModel sizeModel;
    /**
     * Used only so resetSorting can also reset the forex position panel, when one exists.
     */
    private final GroupingForexPositionList fxPositionList;

    /**
     * Only stores the collaborators; no panel exists until getDropdowns or a drop-down getter is
     * called.
     */
    public SubgroupUiCache(ContextDescriptor cd, BetaWeightingModel betaModel, BetaWeightingModel.WeakBetaWeightingListener weakBetaWeightingListener, GroupingPositionStatementSizeModel sizeModel, GroupingForexPositionList fxPositionList) {
        this.cd = cd;
        this.betaModel = betaModel;
        this.weakBetaWeightingListener = weakBetaWeightingListener;
        this.sizeModel = sizeModel;
        this.fxPositionList = fxPositionList;
    }

    /**
     * A null account yields an immutable empty list. Otherwise the standard list is a fresh copy,
     * so prepending custom panels never changes the cache.
     */
    public List<PositionAcceptorPanel> getDropdowns(Account account, PositionsSubgroup subgroup) {
        if (account == null) {
            return Collections.emptyList();
        }

        AcceptorGroupingRule groupingRule = AcceptorGroupingRule.getCurrent(cd);
        List<PositionAcceptorPanel> result = getStandardDropdowns(account, groupingRule, true, subgroup);

        PositionGroupManager manager = PositionGroupManager.lookup(cd);
        if (manager != null) {
            List<CustomAcceptor> acceptors = manager.getCustomAcceptors();
            // Custom panels whose acceptor the manager no longer lists are detached and dropped
            // for every account and subgroup, not just the requested one. Keys are gathered first
            // and removed afterwards, so the entry set is not changed while it is being iterated.
            for (Map<Long, Map<PositionAcceptor, PositionAcceptorPanel>> accountMap : customMap.values()) {
                for (Map<PositionAcceptor, PositionAcceptorPanel> map : accountMap.values()) {
                    List<PositionAcceptor> acceptorsToRemove = new ArrayList<>();
                    for (Map.Entry<PositionAcceptor, PositionAcceptorPanel> entry : map.entrySet()) {
                        if (!acceptors.contains(entry.getKey())) {
                            entry.getValue().getContextDescriptor().detachFromParent();
                            acceptorsToRemove.add(entry.getKey());
                        }
                    }
                    map.keySet().removeAll(acceptorsToRemove);
                }
            }

            if (!acceptors.isEmpty()) {
                boolean isAccessToSubgroupsAllowed = PositionsSubgroupUiUtils.isAccessToSubgroupsAllowed(cd);
                for (CustomAcceptor acceptor : acceptors) {
                    // When subgroup access is allowed, only SPREAD custom acceptors get a panel
                    // here; otherwise every custom acceptor does.
                    if (isAccessToSubgroupsAllowed && acceptor.getType() != CustomAcceptor.Type.SPREAD) {
                        continue;
                    }
                    PositionAcceptorPanel panel = getPositionAcceptorPanel(account, subgroup, acceptor);
                    // Inserting at index 0 inside the loop reverses the acceptors' order: for
                    // acceptors [A, B] the result starts [B, A, standard panels...].
                    result.add(0, panel);
                }
            }
        }
        return result;
    }

    /**
     * Dereferences account and subgroup, so both must be non-null. One container is kept per
     * account id and subgroup id, and its title and content are replaced on each call.
     */
    public ConfigurableDropDownPanel getSubgroupDropDownPanel(String title, PositionsSubgroup subgroup, Account account, List<PositionAcceptorPanel> positionPanels, SubgroupControlMenuFactory factory) {
        Map<Long, DropDownPanelList> panelMap = subgroupsDropDowns.get(account.getAccountId());
        if (panelMap == null) {
            panelMap = new HashMap<>();
            subgroupsDropDowns.put(account.getAccountId(), panelMap);
        }

        DropDownPanelList dropDownPanelList = panelMap.get(subgroup.getSubgroupId());
        if (dropDownPanelList == null) {
            dropDownPanelList = createDropDownPanel(cd, false);
            // Expanded only when it is first created, so later calls do not undo a collapse the
            // user made.
            dropDownPanelList.setExpanded(true);
            panelMap.put(subgroup.getSubgroupId(), dropDownPanelList);
        }

        setSubgroupDropDownTitle(title, dropDownPanelList, positionPanels, factory);

        setSubgroupDropDownContent(cd, positionPanels, dropDownPanelList);

        return dropDownPanelList;
    }

    /**
     * One container is kept per account id. The title is rebuilt on each call, so a change of
     * privacy mode shows up the next time the statement is laid out.
     */
    public ConfigurableDropDownPanel getAccountDropDownPanel(Account account, List<Component> components) {
        DropDownPanelList dropDownPanel = accountsDropDowns.get(account.getAccountId());
        if (dropDownPanel == null) {
            dropDownPanel = createDropDownPanel(cd, true);
            accountsDropDowns.put(account.getAccountId(), dropDownPanel);
        }

        setAccountDropDownTitle(cd, account, dropDownPanel);

        setAccountDropDownContent(cd, components, dropDownPanel);

        return dropDownPanel;
    }

    /**
     * Drops the given rules from every account and subgroup and detaches their panels. customMap
     * is not touched. A garbage collection is then requested through the Debugger, if one is
     * registered.
     */
    public void removeFromRuleMap(AcceptorGroupingRule... rules) {
        for (Map<PositionsSubgroup, Map<AcceptorGroupingRule, List<PositionAcceptorPanel>>> aMap : ruleMap.values()) {
            for (Map<AcceptorGroupingRule, List<PositionAcceptorPanel>> map : aMap.values()) {
                for (AcceptorGroupingRule rule : rules) {
                    List<PositionAcceptorPanel> list = map.remove(rule);
                    if (list != null) {
                        for (PositionAcceptorPanel p : list) {
                            p.getContextDescriptor().detachFromParent();
                        }
                    }
                }
            }
        }
        collectGarbage();
    }

    /**
     * Does nothing unless both managers are registered in the context. Otherwise it resets the
     * manager's chain, puts cached acceptors back to their default columns, removes column
     * overrides, restores the default subgroup order, and clears the size model last.
     */
    public void resetGroupColumns() {
        PositionGroupManager manager = PositionGroupManager.lookup(cd);
        IndividualSubgroupColumnOverrideManager overrideManager = IndividualSubgroupColumnOverrideManager.lookup(cd);
        if (manager == null || overrideManager == null) {
            return;
        }

        // Reset the position chain to how it is built by default:
        // - changes in columns configuration
        // - adding and removing custom acceptors
        // Same with columns overrides, all of the acceptors and return defaults
        // Reset the grouping order
        manager.reset();
        resetSystemWideAcceptors(manager);
        resetAcceptorOverrides(overrideManager);
        resetGroupOrdering();
        sizeModel.reset();

    }

    /**
     * Resets sorting on every panel cached in ruleMap and on the forex panel, then resets the
     * stored sorting configuration for the context.
     */
    public void resetSorting() {
        ruleMap.values().stream().map(Map::values).flatMap(Collection::stream)
                .map(Map::values).flatMap(Collection::stream)
                .flatMap(Collection::stream).forEach(PositionAcceptorPanel::resetSorting);
        if (fxPositionList.getForexPositionPanel() != null) {
            fxPositionList.getForexPositionPanel().resetSorting();
        }
        GroupingPositionSortingModel.resetConfiguration(cd);
    }


    /**
     * Rebuilds the chain of each cached rule and gives every acceptor its default optional
     * columns, updating the size model for each one. A rule cached under several subgroups is
     * processed once per subgroup. The manager is notified once at the end.
     */
    private void resetSystemWideAcceptors(PositionGroupManager manager) {
        // Reset the columns of all the system wide acceptors
        for (Map<PositionsSubgroup, Map<AcceptorGroupingRule, List<PositionAcceptorPanel>>> aMap : ruleMap.values()) {
            for (Map<AcceptorGroupingRule, List<PositionAcceptorPanel>> map : aMap.values()) {
                for (AcceptorGroupingRule rule : map.keySet()) {
                    List<PositionAcceptor> acceptors = rule.getChain(cd);
                    for (PositionAcceptor acceptor : acceptors) {
                        acceptor.setColumnsConfiguration(acceptor.getDefaultOptionalColumns());
                        sizeModel.updateColumnList(acceptor);
                    }
                }
            }
        }
        manager.configuartionChanged();
    }

    /**
     * The subgroups come from ruleMap keys, so only subgroups that have been displayed are
     * affected.
     */
    private void resetAcceptorOverrides(IndividualSubgroupColumnOverrideManager manager) {
        manager.removeAllOverridesForAllSubgroups(collectAllSubgroups());
    }

    private void resetGroupOrdering() {
        SubgroupsOrderingManager.resetGroupOrdering(cd, collectAllSubgroups());
    }

    /**
     * Needs a registered manager. Non-custom subgroups in the collected set are skipped by
     * removeSubgroups, and the manager is notified after the removals have been saved.
     */
    public void removeAllSubgroups() {
        PositionGroupManager manager = PositionGroupManager.lookup(cd);
        if (manager == null) {
            return;
        }
        manager.reset();
        removeSubgroups(collectAllSubgroups());
        manager.configuartionChanged();
    }

    public void removeSubgroup(PositionsSubgroup subgroup) {
        removeSubgroups(Collections.singleton(subgroup));
    }

    /**
     * Returns without saving when the collection is null or empty. Only custom subgroups are
     * evicted. Each one adds a removal for every real subgroup behind it, by OMS, account id and
     * subgroup id, and all removals are saved in a single diff.
     */
    private void removeSubgroups(Collection<PositionsSubgroup> toRemove) {
        if (CollectionUtils.isEmpty(toRemove)) {
            return;
        }
        CompositePositionsSubgroupsDiff.Builder builder = new CompositePositionsSubgroupsDiff.Builder();
        for (PositionsSubgroup subgroup : toRemove) {
            if (!PositionsSubgroup.isCustomSubgroup(subgroup)) {
                continue;
            }
            removeFromCache(subgroup);
            subgroup.getRealSubgroups().forEach(s -> builder.addToRemove(s.getOms(), s.getAccountId(), s.getSubgroupId()));
        }

        PositionsGroupsAgent.savePositionsSubgroups(cd, builder.build());
    }

    /**
     * Non-custom subgroups cannot be renamed. The cache entry is evicted so that the next
     * getDropdowns builds panels with the new name.
     */
    public void renameSubgroup(PositionsSubgroup subgroup, String newName) {
        if (!PositionsSubgroup.isCustomSubgroup(subgroup)) {
            return;
        }
        CompositePositionsSubgroupsDiff.Builder builder = new CompositePositionsSubgroupsDiff.Builder();

        removeFromCache(subgroup);
        // Each real subgroup is copied with the new name, keeping its id, account id, OMS and code
        // and passing two empty lists, and the copy is sent as an update.
        subgroup.getRealSubgroups().stream().map(s -> new PositionsSubgroup(s.getSubgroupId(), s.getAccountId(), newName, s.getOms(), s.getCode(), Collections.emptyList(), Collections.emptyList())).forEach(builder::addToUpdated);

        PositionsGroupsAgent.savePositionsSubgroups(cd, builder.build());
    }

    /**
     * Removes the subgroup key from every account's map and detaches its panels. customMap is
     * keyed by subgroup id and is left alone; getPositionAcceptorPanel notices renames through
     * hasSubgroupNameChanged.
     */
    private void removeFromCache(PositionsSubgroup subgroup) {
        ruleMap.values().forEach(aMap -> {
            Map<AcceptorGroupingRule, List<PositionAcceptorPanel>> removed = aMap.remove(subgroup);
            if (removed != null) {
                removed.values().forEach(panels -> panels.forEach(p -> p.getContextDescriptor().detachFromParent()));
            }
        });
        CompositePositionsSubgroup.clearFromCompositeSubgroups(subgroup);
    }

    /**
     * Flattens the subgroup keys of all accounts. A subgroup cached under more than one account,
     * such as UNDEFINED, appears once per account.
     */
    private List<PositionsSubgroup> collectAllSubgroups() {
        return ruleMap.values().stream().map(Map::keySet).flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * Covers both standard panels and custom acceptor panels, unlike resetSorting.
     */
    public void resetBetaWeights() {
        for (Map<PositionsSubgroup, Map<AcceptorGroupingRule, List<PositionAcceptorPanel>>> aMap : ruleMap.values()) {
            for (Map<AcceptorGroupingRule, List<PositionAcceptorPanel>> map : aMap.values()) {
                for (List<PositionAcceptorPanel> panels : map.values()) {
                    for (PositionAcceptorPanel panel : panels) {
                        panel.resetBetaWeight();
                    }
                }
            }
        }
        for (Map<Long, Map<PositionAcceptor, PositionAcceptorPanel>> aMap : customMap.values()) {
            for (Map<PositionAcceptor, PositionAcceptorPanel> map : aMap.values()) {
                for (PositionAcceptorPanel panel : map.values()) {
                    panel.resetBetaWeight();
                }
            }
        }
    }

    /**
     * A null subgroup is stored under PositionsSubgroup.UNDEFINED. Missing maps are created as
     * needed. A copy of the cached list is returned, so callers can add or remove panels freely.
     */
    private List<PositionAcceptorPanel> getStandardDropdowns(Account account, AcceptorGroupingRule rule, boolean subtotals, PositionsSubgroup subgroup) {
        if (account == null) {
            return Collections.emptyList();
        }
        if (subgroup == null) {
            subgroup = PositionsSubgroup.UNDEFINED;
        }

        Map<PositionsSubgroup, Map<AcceptorGroupingRule, List<PositionAcceptorPanel>>> accountMap = ruleMap.get(account.getAccountId());
        if (accountMap == null) {
            accountMap = new HashMap<>();
            ruleMap.put(account.getAccountId(), accountMap);
        }

        Map<AcceptorGroupingRule, List<PositionAcceptorPanel>> map = accountMap.get(subgroup);
        if (map == null) {
            map = new HashMap<>();
            accountMap.put(subgroup, map);
        }

        List<PositionAcceptorPanel> list = map.get(rule);
        // The list is rebuilt when it is missing or a cached panel shows an old name: a panel
        // built for subgroup id 7 named "Hedge" and looked up with id 7 named "Core" forces a
        // rebuild. The old panels are detached first.
        if (list == null || hasSubgroupNameChanged(list, subgroup)) {
            if (list != null) {
                for (PositionAcceptorPanel p : list) {
                    p.getContextDescriptor().detachFromParent();
                }
            }
            map.put(rule, list = new ArrayList<>());

            for (PositionAcceptor acceptor : rule.getChain(cd)) {
                PositionAcceptorPanel panel = createPositionAcceptorPanel(subtotals, subgroup, acceptor);
                list.add(panel);
            }
        }
        return new ArrayList<>(list);
    }

    /**
     * Only panels whose subgroup id equals the given id are compared. StringUtils.equals treats
     * two null names as equal, and an empty list returns false.
     */
    private boolean hasSubgroupNameChanged(List<PositionAcceptorPanel> positionAcceptorPanels, PositionsSubgroup positionsSubgroup) {
        for (PositionAcceptorPanel panel : positionAcceptorPanels) {
            if (panel.getSubgroup().getSubgroupId() == positionsSubgroup.getSubgroupId()
                    && !StringUtils.equals(panel.getSubgroup().getName(), positionsSubgroup.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when a Debugger is registered in the context; otherwise it does nothing.
     */
    private void collectGarbage() {
        Debugger debugger = Debugger.lookup(cd);
        if (debugger != null) {
            debugger.gc();
        }
    }

    /**
     * Dereferences subgroup, so it must be non-null here. When a cached panel shows an old name,
     * the whole inner map for that subgroup id is replaced, so each acceptor gets a new panel on
     * demand.
     */
    private PositionAcceptorPanel getPositionAcceptorPanel(Account account, PositionsSubgroup subgroup, PositionAcceptor acceptor) {
        Map<Long, Map<PositionAcceptor, PositionAcceptorPanel>> accountMap = customMap.get(account.getAccountId());
        if (accountMap == null) {
            accountMap = new HashMap<>();
            customMap.put(account.getAccountId(), accountMap);
        }

        Map<PositionAcceptor, PositionAcceptorPanel> map = accountMap.get(subgroup.getSubgroupId());
        if (map == null || hasSubgroupNameChanged(new ArrayList<>(map.values()), subgroup)) {
            accountMap.put(subgroup.getSubgroupId(), map = new HashMap<>());
        }

        PositionAcceptorPanel panel = map.get(acceptor);
        if (panel == null) {
            panel = createPositionAcceptorPanel(true, subgroup, acceptor);
            map.put(acceptor, panel);
        }

        return panel;
    }

    /**
     * In subgroups mode the acceptor is wrapped in a subgroup-specific acceptor and shown in a
     * grouping panel under a "grouping-position-acceptor" child context. Otherwise a plain panel
     * is built under "position-acceptor". Both use CUSTOM_GROUP_POSITION mode and get a component
     * name through UIName.set.
     */
    private PositionAcceptorPanel createPositionAcceptorPanel(boolean subtotals, PositionsSubgroup subgroup, PositionAcceptor acceptor) {
        if (PositionsSubgroupUiUtils.isSubgroupsModeOn(cd)) {
            SubgroupPositionAcceptor subgroupAcceptor = SubgroupPositionAcceptorFactory.getInstance().createAcceptor(cd, subgroup, acceptor);
            ContextDescriptor acceptorCD = new ContextDescriptor(cd, "grouping-position-acceptor");
            return (PositionAcceptorPanel) UIName.set(new GroupingPositionAcceptorPanel(acceptorCD, subgroupAcceptor, betaModel, weakBetaWeightingListener, sizeModel, subtotals, PositionAcceptorPanel.PositionMode.CUSTOM_GROUP_POSITION, subgroup), "SubgroupUiCache.4");
        } else {
            ContextDescriptor acceptorCD = new ContextDescriptor(cd, "position-acceptor");
            return UIName.set(new PositionAcceptorPanel(acceptorCD, acceptor, betaModel, weakBetaWeightingListener, sizeModel, subtotals, PositionAcceptorPanel.PositionMode.CUSTOM_GROUP_POSITION), "SubgroupUiCache.2");
        }
    }

    /**
     * Every container is expanded by default. The flag decides only whether it is also expanded at
     * once.
     */
    private static DropDownPanelList createDropDownPanel(ContextDescriptor cd, boolean setExpanded) {
        DropDownPanelList dropDownPanel = new DropDownPanelList(cd);
        dropDownPanel.setExpandedByDefault(true);
        if (setExpanded) {
            dropDownPanel.setExpanded(true);
        }
        return dropDownPanel;
    }

    private static void setAccountDropDownTitle(ContextDescriptor cd, Account account, DropDownPanelList dropDownPanel) {
        String accountName = String.format(ACCOUNT, getAccountGuiCode(cd, account), account.getKind());
        dropDownPanel.setButtonText(accountName);
    }

    /**
     * In privacy mode the secure account code is shown instead of the real one.
     */
    private static String getAccountGuiCode(ContextDescriptor cd, Account account) {
        boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
        return privacy ? account.getSecureAccountCode() : account.getAccountCode();
    }

    /**
     * The border is cleared first, and an offset border for nested drop-downs is added only in
     * subgroups mode. removeAll runs before adding, so repeated calls replace the children instead
     * of piling them up.
     */
    private static void setAccountDropDownContent(ContextDescriptor cd, List<Component> components, DropDownPanelList dropDownPanel) {
        JPanel accountPanel = dropDownPanel.getContent();
        accountPanel.setBorder(null);

        if (PositionsSubgroupUiUtils.isSubgroupsModeOn(cd)) {
            SeahorseDropDownPanelDefaults.addNestedDropDownPanelOffsetBorder(accountPanel);
        }

        accountPanel.removeAll();
        for (Component component : components) {
            accountPanel.add(component);
        }
    }

    /**
     * A new control panel is built on each call, holding the current panels' settings buttons and
     * a new control menu from the factory.
     */
    private static void setSubgroupDropDownTitle(String title, DropDownPanelList dropDownPanelList, List<PositionAcceptorPanel> positionPanels, SubgroupControlMenuFactory controlMenuPanelFactory) {
        dropDownPanelList.setButtonText(title);
        dropDownPanelList.setTitle(createGroupControlPanel(positionPanels, controlMenuPanelFactory));
    }

    private static void setSubgroupDropDownContent(ContextDescriptor cd, List<PositionAcceptorPanel> positionPanels, DropDownPanelList dropDownPanelList) {
        JPanel positionPanelList = dropDownPanelList.getContent();
        positionPanelList.setBorder(null);

        // The nested offset border is added only when subgroups mode is on and a grouping rule
        // other than NONE is active.
        if (PositionsSubgroupUiUtils.isSubgroupsModeOn(cd) && AcceptorGroupingRule.getCurrent(cd) != AcceptorGroupingRule.NONE) {
            SeahorseDropDownPanelDefaults.addNestedDropDownPanelOffsetBorder(positionPanelList);
        }

        positionPanelList.removeAll();
        for (PositionAcceptorPanel positionPanel : positionPanels) {
            positionPanelList.add(positionPanel);
        }
    }

    private static JComponent createGroupControlPanel(List<PositionAcceptorPanel> positionPanels, SubgroupControlMenuFactory controlMenuPanelFactory) {
        DefaultTitlePanel panel = UIName.set(new DefaultTitlePanel(null, getAcceptorPanelsSettingsButtons(positionPanels)), "SubgroupUiCache.1");
        panel.addToTheRight(controlMenuPanelFactory.createControlMenu());
        return panel;
    }

    /**
     * Panels without a settings button are skipped. Buttons keep the order of positionPanels.
     */
    private static JComponent[] getAcceptorPanelsSettingsButtons(List<PositionAcceptorPanel> positionPanels) {
        List<JComponent> controls = new ArrayList<>();
        for (PositionAcceptorPanel positionPanel : positionPanels) {
            JButton settingsButton = positionPanel.getSettingsButton();
            if (settingsButton != null) {
                controls.add(settingsButton);
            }
        }
        return controls.toArray(new JComponent[controls.size()]);
    }

    /**
     * A drop-down whose header is a named JLabel and whose content is a named PanelList;
     * getContent narrows the return type to JPanel so callers can set borders and children without
     * casting.
     */
    private static class DropDownPanelList extends ConfigurableDropDownPanel {
        public DropDownPanelList(ContextDescriptor cd) {
            super(cd, null, (JComponent) UIName.set(new JLabel(), "SubgroupUiCache.5"), (JComponent) UIName.set(new PanelList(), "SubgroupUiCache.3"), null);
        }

        @Override
        public JPanel getContent() {
            return (JPanel) super.getContent();
        }
    }
}
