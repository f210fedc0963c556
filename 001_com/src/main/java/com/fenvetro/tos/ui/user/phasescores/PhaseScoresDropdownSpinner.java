/*
 * Lets the user choose one phase-scores top-level group through a spinner with previous/next
 * stepping and a popup menu, and pushes each selection into the shared PhaseScoresAgent. The group
 * list is read from the agent, and when it is empty in the constructor or in a list-change event
 * it is replaced by a single placeholder group, so the index arithmetic and get(0) have an entry
 * to work on. An agent listener keeps the list and the selection in step when groups are added,
 * removed or edited, and the context property GROUP_TO_SELECT lets other code force a selection. A
 * saved group name is applied only once loadConfiguration has run and a non-empty list has
 * arrived, in whichever order those happen.
 */
package com.fenvetro.tos.ui.user.phasescores;

import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgentListenerAdapter;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSerializedData;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSerializer;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresTopLevelGroup;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.phasescores.groupedit.DatapointGroupEditPanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.screenshot.ImageBuilder;
import com.fenvetro.tos.widgets.AbstractSpinnerSelector;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.text.TextAction;

public final class PhaseScoresDropdownSpinner extends AbstractSpinnerSelector<String> implements Configurable {
    /**
     * Localized label used both as the placeholder group's name and as the spinner's default text.
     */
    private static final String SELECT_DATAPOINT_GROUP =
            LocalizerHook.getString_u("userbase.phasescores.PhaseScoresDropdownSpinner.SelectDatapointGroup", "Select Datapoint Group");
    private static final float SPINNER_WIDTH = 14.0f;
    /**
     * One shared placeholder instance, so list lookups that rely on equals find it again after
     * each list change.
     */
    private static final PhaseScoresTopLevelGroup DEFAULT_GROUP = new PhaseScoresTopLevelGroup(SELECT_DATAPOINT_GROUP, true);
    private static final List<PhaseScoresTopLevelGroup> DEFAULT_LIST = Collections.singletonList(DEFAULT_GROUP);
    /**
     * Stays false until the first list-change event that carries at least one group, and never
     * goes back to false.
     */
    private boolean isDataReceived;
    /**
     * Null until loadConfiguration runs; holds the saved name until a non-empty group list is
     * available to look it up in.
     */
    private String restoredName;
    private static final Node<String> PHASE_SCORE_GROUP_NAME = Node.ofString("PHASE_SCORE_GROUP_NAME", "");
    private static final String CREATE_GROUP =
            LocalizerHook.getString_u("userbase.phasescores.PhaseScoresDropdownSpinner.CreateGroup", "Create group...");
    private static final String EDIT =
            LocalizerHook.getString_u("userbase.phasescores.PhaseScoresDropdownSpinner.Edit", "Edit \"%s\"...");
    private static final String RESET_TO_DEFAULT =
            LocalizerHook.getString_u("userbase.phasescores.PhaseScoresDropdownSpinner.ResetToDefault", "Reset \"%s\" to default");
    private static final String EDIT_SUBMENU =
            LocalizerHook.getString_u("userbase.phasescores.PhaseScoresDropdownSpinner.EditSubmenu", "Edit");
    private static final String DELETE =
            LocalizerHook.getString_u("userbase.phasescores.PhaseScoresDropdownSpinner.Delete", "Delete");
    private static final String SHARE =
            LocalizerHook.getString_u("userbase.phasescores.PhaseScoresDropdownSpinner.Share", "Share");
    /**
     * Only assigned in setSelectedEntity, always to an entry of phaseScoresGroupList as it was at
     * that moment.
     */
    private PhaseScoresTopLevelGroup selectedGroup;
    private List<PhaseScoresTopLevelGroup> phaseScoresGroupList;
    private final PhaseScoresAgent phaseScoresAgent;
    private final ContextDescriptor cd;

    public PhaseScoresDropdownSpinner(ContextDescriptor cd, PhaseScoresAgent phaseScoresAgent) {
        this.cd = cd;
        this.phaseScoresAgent = phaseScoresAgent;
        phaseScoresGroupList = phaseScoresAgent.getTopLevelGroups();
        // An empty agent list would make get(0) in getGroupByName fail, so the placeholder list is
        // used instead.
        if (phaseScoresGroupList.isEmpty()) {
            phaseScoresGroupList = DEFAULT_LIST;
        }

        // An empty name normally matches no group, so this selects the first entry and also tells
        // the agent which group is current.
        setSelectedEntity("");
        phaseScoresAgent.addListener(new PhaseScoresAgentListenerAdapter() {
            @Override
            public void topLevelGroupListChanged(List<PhaseScoresTopLevelGroup> groups) {
                List<PhaseScoresTopLevelGroup> newGroups = groups.isEmpty() ? DEFAULT_LIST : groups;
                // Must run before the assignment below, because it steps with doPrev through the
                // old list still held in phaseScoresGroupList.
                getPreviousExistingElement(newGroups);
                phaseScoresGroupList = newGroups;
                // Restoring is tried only until real data arrives; a list that arrives empty and
                // is shown as the placeholder does not count.
                if (!isDataReceived) {
                    isDataReceived = !groups.isEmpty();
                    applyConfigurationIfReady();
                }
            }

            @Override
            public void topLevelGroupEdited(PhaseScoresTopLevelGroup group, PhaseScoresTopLevelGroup newValue) {
                // Reloads from the agent so the entry carrying the new name can be found by
                // getGroupByName.
                phaseScoresGroupList = phaseScoresAgent.getTopLevelGroups();
                // Only a rename of the selected group moves the selection; selecting by the new
                // name updates the label and the agent.
                if (group.equals(selectedGroup)) {
                    setSelectedEntity(newValue.getName());
                }
            }
        });

        setWidth(SPINNER_WIDTH);

        cd.addAndFireListener(PhaseScoresGadget.GROUP_TO_SELECT, key -> {
            PhaseScoresTopLevelGroup group = PhaseScoresGadget.GROUP_TO_SELECT.getValue(cd);
            // A null value is ignored, so clearing the property keeps the current selection.
            if (group != null) {
                setSelectedGroup(group);
            }
        });
    }

    @Override
    protected void doPrev() {
        // With 3 groups and index 0 selected, previousIndex is -1 and (3 + -1) % 3 = 2, wrapping
        // to the last group; if the selection is not in the list, indexOf gives -1 and the result
        // is index 1.
        int previousIndex = phaseScoresGroupList.indexOf(selectedGroup) - 1;
        int newIndex = (phaseScoresGroupList.size() + previousIndex) % phaseScoresGroupList.size();
        setSelectedEntity(phaseScoresGroupList.get(newIndex).getName());
    }

    @Override
    protected void doNext() {
        // From the last index 2 of 3, 3 % 3 = 0 wraps to the first group; a selection missing from
        // the list (indexOf -1) gives index 0.
        int newIndex = phaseScoresGroupList.indexOf(selectedGroup) + 1;
        setSelectedEntity(phaseScoresGroupList.get(newIndex % phaseScoresGroupList.size()).getName());
    }

    // Steps back through the current list until the selection is one that still exists in the new list,
    // falling back to the first group otherwise.
    private void getPreviousExistingElement(List<PhaseScoresTopLevelGroup> newGroups) {
        // Each doPrev goes through setSelectedEntity, so every step also updates the label and the
        // agent; the bound of the old list's size stops the loop if no old group survives.
        // Example: old [A, B, C] with C selected and new [A, B] takes one step, to B.
        int i = 0;
        while (!newGroups.contains(selectedGroup) && i < phaseScoresGroupList.size()) {
            doPrev();
            i++;
        }
        if (newGroups.contains(selectedGroup)) {
            return;
        }
        // No old group survived, so switch to the new list and select its first entry.
        phaseScoresGroupList = newGroups;
        setSelectedEntity("");
    }

    @Override
    public void setSelectedEntity(String entityName) {
        selectedGroup = getGroupByName(entityName);
        configure.setText(selectedGroup.getName());

        // The agent is told about every selection, including each intermediate step taken while
        // walking back after a list change.
        phaseScoresAgent.setCurrentTopLevelGroup(selectedGroup);
    }

    private PhaseScoresTopLevelGroup getGroupByName(String entityName) {
        // With duplicate names the first match wins; with no match the first entry is used, so the
        // list must not be empty.
        return phaseScoresGroupList.stream()
                .filter(phaseScoresTopLevelGroup -> phaseScoresTopLevelGroup.getName().equals(entityName))
                .findFirst()
                .orElse(phaseScoresGroupList.get(0));
    }

    @Override
    public int getSelectedEntityId() {
        // Groups are tracked by name, so the same id, 0, is reported whatever is selected.
        return 0;
    }

    @Override
    protected void fillPopupMenu(JPopupMenu popupMenu) {
        for (PhaseScoresTopLevelGroup entity : phaseScoresGroupList) {
            final JMenuItem item = new JMenuItem(entity.getName());
            item.addActionListener(e -> setSelectedEntity(entity.getName()));
            popupMenu.add(item);
        }

        popupMenu.add(new JSeparator());

        popupMenu.add(new TextAction(CREATE_GROUP) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                createNewGroup();
            }
        });
        // The edit and reset actions read selectedGroup when clicked, not when the menu is built.
        if (selectedGroup != null) {
            popupMenu.add(new TextAction(String.format(EDIT, selectedGroup.getName())) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    editGroup(selectedGroup);
                }
            });

            // The reset item is offered only when the agent reports that the selected group can be
            // reset.
            if (phaseScoresAgent.canResetTopLevelGroupToDefault(selectedGroup)) {
                popupMenu.add(new TextAction(String.format(RESET_TO_DEFAULT, selectedGroup.getName())) {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        phaseScoresAgent.resetTopLevelGroupToDefault(selectedGroup);
                    }
                });
            }
        }

        popupMenu.add(new JSeparator());

        // The share submenu appears only when sharing is permitted for this context.
        if (ShareConfigAction.isPermitted(cd)) {
            JMenu shareSubMenu = new JMenu(SHARE);
            phaseScoresGroupList.forEach(group -> shareSubMenu.add(createShareMenuItem(group)));
            popupMenu.add(shareSubMenu);
        }

        JMenu editSubMenu = new JMenu(EDIT_SUBMENU);
        phaseScoresGroupList.forEach(group -> editSubMenu.add(createEditMenuItem(group)));
        popupMenu.add(editSubMenu);

        JMenu deleteSubMenu = new JMenu(DELETE);
        // Built-in groups are left out of the delete submenu; the submenu is still added when no
        // group qualifies.
        phaseScoresGroupList.stream()
                .filter(group -> !group.isBuiltIn())
                .forEach(group -> deleteSubMenu.add(createDeleteMenuItem(group)));
        popupMenu.add(deleteSubMenu);
    }

    private JMenuItem createShareMenuItem(PhaseScoresTopLevelGroup group) {
        // The symbol is read when the menu is built, while serialization is deferred inside the
        // lambda until the share builder asks for the string.
        String symbol = SymbolProperty.KEY.getValue(cd);
        SharedConfigStringBuilder stringBuilder = () ->
                PhaseScoresSerializer.SHARE.serialize(new PhaseScoresSerializedData(symbol, group));
        ImageBuilder imageBuilder = SharedConfigBuilder.buildDefaultImageBuilder(SharedConfigType.PHASE_SCORES);
        SharedConfigBuilder configBuilder = new SharedConfigBuilder(SharedConfigType.PHASE_SCORES, stringBuilder, imageBuilder);
        Action action = new ShareConfigAction(cd, configBuilder, group.getName(), group.getName(), null);
        return new JMenuItem(action);
    }

    private JMenuItem createEditMenuItem(PhaseScoresTopLevelGroup group) {
        JMenuItem menuItem = new JMenuItem(group.getName());
        menuItem.addActionListener(e -> editGroup(group));
        return menuItem;
    }

    private JMenuItem createDeleteMenuItem(PhaseScoresTopLevelGroup group) {
        JMenuItem menuItem = new JMenuItem(group.getName());
        menuItem.addActionListener(e -> phaseScoresAgent.removeTopLevelGroup(group));
        return menuItem;
    }

    private void setSelectedGroup(PhaseScoresTopLevelGroup group) {
        setSelectedEntity(group.getName());
    }

    private void createNewGroup() {
        // Passing null as the group, where editGroup passes an existing one, opens the dialog for
        // a new group; setSelectedGroup is given as the dialog's callback.
        DatapointGroupEditPanel.openInDialog(cd, DetachedFrame.lookup(cd), null, phaseScoresAgent, this::setSelectedGroup);
    }

    private void editGroup(PhaseScoresTopLevelGroup group) {
        DatapointGroupEditPanel.openInDialog(cd, DetachedFrame.lookup(cd), group, phaseScoresAgent, this::setSelectedGroup);
    }

    private void applyConfigurationIfReady() {
        // For example, if preferences load first, this does nothing until the first non-empty list
        // arrives and the listener calls it again.
        if (isDataReceived && restoredName != null) {
            setSelectedEntity(restoredName);
        }
    }

    @Override
    protected String getDefaultText() {
        return SELECT_DATAPOINT_GROUP;
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // The name is kept even when it cannot be applied yet, so the list listener can apply it
        // later.
        restoredName = node.get(PHASE_SCORE_GROUP_NAME);
        applyConfigurationIfReady();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // While only the placeholder is listed, its localized name is stored; that name usually
        // matches no real group on restore, so the first group is selected then.
        node.put(PHASE_SCORE_GROUP_NAME, selectedGroup.getName());
    }
}
