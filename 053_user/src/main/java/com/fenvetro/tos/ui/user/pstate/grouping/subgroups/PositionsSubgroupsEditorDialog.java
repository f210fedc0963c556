/*
 * Runs a small dialog with one name field and OK and Cancel buttons that creates or renames a
 * positions subgroup. On OK the typed name, trimmed, is combined with the id, code and order and
 * transfer ids of the subgroup passed to setPositionsSubgroup (or empty values when none was
 * passed). The name is checked for blanks, length and clashes with existing subgroups, and edits
 * also ask for confirmation. Only when every step passes is isOk set and the dialog hidden; the
 * caller then reads the outcome from getPositionsSubgroupUpdate, which reports UNDEFINED
 * otherwise.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.gui.widgets.Dialogs.CONFIRM_TITLE;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.user.util.text.Buttons.CANCEL;
import static com.fenvetro.tos.ui.user.util.text.Buttons.OKAY;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

public class PositionsSubgroupsEditorDialog extends PreconfiguredDialog implements ActionListener, KeyListener {

    private static final long serialVersionUID = -6790078092228358797L;

    private static final String NEW_GROUP =
        getString_u("usermonitor.pstate.grouping.subgroups.PositionsSubgroupsEditorDialog.NewGroup", "New group");
    private static final String EDIT_GROUP =
        getString_u("usermonitor.pstate.grouping.subgroups.PositionsSubgroupsEditorDialog.EditGroup", "Edit group");
    private static final String NAME_OF_THE_GROUP =
        getString_u("usermonitor.pstate.grouping.subgroups.PositionsSubgroupsEditorDialog.NameOfTheGroup", "Name of the group:");
    private static final String CONFIRM_APPLY_CHANGES =
        getString_u("usermonitor.pstate.grouping.subgroups.PositionsSubgroupsEditorDialog.PleaseConfirmThatYouWantToApplyChanges", "Please, confirm that you want to apply changes");
    private static final String SUBGROUP_MUST_HAVE_A_NAME =
        getString_u("usermonitor.pstate.grouping.subgroups.PositionsSubgroupsEditorDialog.SubgroupMustHaveAName", "Subgroup must have a name");
    private static final String NAME_ALREADY_IN_USE =
        getString_u("usermonitor.pstate.grouping.subgroups.PositionsSubgroupsEditorDialog.ThisNameIsAlreadyInUsePleaseChooseAnotherOne", "This name is already in use. Please, choose another one.");
    private static final String PLEASE_SPECIFY_NAME_FOR_SUBGROUP =
        getString_u("usermonitor.pstate.grouping.subgroups.PositionsSubgroupsEditorDialog.PleaseSpecifyNameForSubgroup", "Please, specify name for subgroup");
    /**
     * Filled with MAX_NAME_LENGHT, so with the default text it reads Name of subgroup should be
     * less or equal than 100 symbols.
     */
    private static final String NAME_LESS_OR_EQUAL_THAN =
        getString_u("usermonitor.pstate.grouping.subgroups.PositionsSubgroupsEditorDialog.NameOfSubgroupShouldBeLessOrEqualThanDSymbols", "Name of subgroup should be less or equal than %d symbols");

    /**
     * Upper bound on the trimmed name length: 100 characters pass, 101 are rejected by
     * validateSubgroup.
     */
    private static final int MAX_NAME_LENGHT = 100;
    private static final int SPACE = 5;
    private static final int CONTROL_WIDTH = 200;

    public static final int INSETS_WIDTH = 10;
    public static final int INSETS_HEIGHT = 2;

    /**
     * Shared by this dialog's rows: the label uses RIGHT_INSETS (10 on the left, 0 on the right),
     * and controls and glue use MIDDLE_INSETS with 10 on both sides; all three keep 2 above and
     * below.
     */
    public static final Insets LEFT_INSETS =
        new Insets(INSETS_HEIGHT, 0, INSETS_HEIGHT, INSETS_WIDTH);
    public static final Insets MIDDLE_INSETS =
        new Insets(INSETS_HEIGHT, INSETS_WIDTH, INSETS_HEIGHT, INSETS_WIDTH);
    public static final Insets RIGHT_INSETS =
        new Insets(INSETS_HEIGHT, INSETS_WIDTH, INSETS_HEIGHT, 0);

    private final ContextDescriptor cd;

    private final JLabel nameLabel;
    private final JTextField nameControl;

    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Subgroup being edited, set only by setPositionsSubgroup; null means a new subgroup is being
     * created, which changes the id, code and id lists used and the clash rule in
     * checkSubgroupName.
     */
    private PositionsSubgroup oldSubgroup;
    /**
     * Built on every OK attempt and cleared on cancel or a failed length check; it is only
     * reported once isOk is true.
     */
    private PositionsSubgroup newSubgroup;

    /**
     * Becomes true only after name checks and, for edits, confirmation all pass; it decides
     * whether getPositionsSubgroupUpdate returns a real update or UNDEFINED.
     */
    private boolean isOk;
    /**
     * Affects only the title and whether the confirmation prompt appears; whether an existing
     * subgroup is being edited is decided by oldSubgroup.
     */
    private final boolean newGroup;
    private final AccountKey accountKey;

    /**
     * Uses newGroup false, so the title is Edit group and OK asks for confirmation.
     */
    public PositionsSubgroupsEditorDialog(ContextDescriptor cd, Component parent, AccountKey accountKey) {
        this(cd, parent, accountKey, false);
    }

    public PositionsSubgroupsEditorDialog(ContextDescriptor cd, Component parent, AccountKey accountKey, boolean newGroup) {
        // The owner frame is taken from the context, while the parent component is used only to
        // position the dialog.
        super((Frame) DetachedFrame.KEY.getValue(cd), newGroup ? NEW_GROUP : EDIT_GROUP, true);

        this.cd = cd;
        this.accountKey = accountKey;

        nameLabel = set(new JLabel(NAME_OF_THE_GROUP), "PositionsSubgroupsEditorDialog.4");
        nameControl = set(new JTextField(), "PositionsSubgroupsEditorDialog.1");
        setPreferredWidth(nameControl, CONTROL_WIDTH);

        okButton = set(new JButton(OKAY), "PositionsSubgroupsEditorDialog.5");
        cancelButton = set(new JButton(CANCEL), "PositionsSubgroupsEditorDialog.2");

        oldSubgroup = null;
        newSubgroup = null;
        isOk = false;

        this.newGroup = newGroup;

        // Components are laid out and wired before pack so the packed size reflects the name
        // field's preferred width of 200.
        createLayout();
        addListeners();
        pack();

        nameControl.requestFocus();
        Dialogs.setLocationRelativeTo(this, parent);
        Dialogs.addTopmostWindow(this);
    }

    /**
     * After a cancel, or any close that did not pass through a successful OK, this returns
     * UNDEFINED.
     */
    public PositionsSubgroupsUpdate getPositionsSubgroupUpdate() {
        return isOk ? new PositionsSubgroupsUpdate(oldSubgroup, newSubgroup) : PositionsSubgroupsUpdate.UNDEFINED;
    }

    /**
     * Expects a non-null subgroup with info; the whole name is selected so typing replaces it.
     */
    public void setPositionsSubgroup(PositionsSubgroup subgroup) {
        oldSubgroup = subgroup;

        String groupName = subgroup.getInfo().getName();

        nameControl.setText(groupName);
        nameControl.setSelectionStart(0);
        nameControl.setSelectionEnd(groupName.length());
    }

    @Override public void actionPerformed(ActionEvent event) {
        if (event.getSource() == okButton) onOkButton();
        else if (event.getSource() == cancelButton) onCancelButton();
    }

    /**
     * Runs the same path for the OK button and the Enter key; any failing step shows a warning or
     * declines, returns and leaves the dialog open with isOk false.
     */
    private void onOkButton() {
        newSubgroup = createNewSubgroup();

        // A blank or clashing name is reported here; newSubgroup keeps the rejected value, but
        // isOk stays false so it is never reported.
        String message = checkNewSubgroup(newSubgroup);

        if (message != null) {
            Dialogs.showWarning(this, message);
            return;
        }

        String errorMessage = validateSubgroup(newSubgroup);
        if (errorMessage != null) {
            newSubgroup = null;
            Dialogs.showWarning(this, errorMessage);
            return;
        }

        // Only editors of an existing subgroup are asked to confirm; answering anything but Yes
        // keeps the dialog open.
        if (!newGroup) {
            String confirmationMessage = CONFIRM_APPLY_CHANGES;
            int option = Dialogs.showConfirm(this, confirmationMessage, CONFIRM_TITLE, JOptionPane.YES_NO_OPTION);
            if (option != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // isOk is set before hiding so it is already true once the dialog is gone.
        isOk = true;
        setVisible(false);
    }

    private String checkNewSubgroup(PositionsSubgroup newSubgroup) {
        List<PositionsSubgroup> existingSubgroups = getExistingSubgroups();
        return checkSubgroupName(newSubgroup, existingSubgroups);
    }

    /**
     * Overridable source of the names to check against; by default the subgroups of this dialog's
     * account from the positions groups agent.
     */
    protected List<PositionsSubgroup> getExistingSubgroups() {
        return PositionsGroupsAgent.getPositionsSubgroups(cd, accountKey);
    }

    /**
     * @param newSubgroup Either composite or atomic positions subgroup which will be checked for name duplication.
     * @param existingSubgroups List of all composite subgroups or all atomic subgroups for the given account depending on whether
     *                          either composite or atomic positions subgroups are edited.
     * @return Error message if there is a subgroup with the same name and the same account id set in the {@code existingSubgroups}.
     * Null if there is no conflict in names.
     */
    private String checkSubgroupName(PositionsSubgroup newSubgroup, List<PositionsSubgroup> existingSubgroups) {
        // A blank name is rejected first; the existing list is then scanned for an equal name.
        String newName = newSubgroup.getName();

        if (StringUtils.isBlank(newName)) {
            return SUBGROUP_MUST_HAVE_A_NAME;
        }

        // When creating, oldName is empty, so only subgroups with an empty name are skipped; when
        // editing, entries with the old name are skipped, which lets an unchanged name pass.
        String oldName = oldSubgroup != null ? oldSubgroup.getName() : "";
        final Collection<Integer> oldAccountIds;
        if (oldSubgroup != null) {
            // Collects the account ids of the edited subgroup's real subgroups, e.g. [0, 1, 2] for
            // a composite spanning those accounts.
            oldAccountIds = oldSubgroup.getRealSubgroups().stream()
                    .map(PositionsSubgroup::getAccountId)
                    .collect(Collectors.toSet());
        } else {
            oldAccountIds = Collections.emptySet();
        }

        for (PositionsSubgroup subgroup : existingSubgroups) {
            String name = subgroup.getName();
            if (name.equals(oldName)) {
                continue;
            }

            // If we are creating a new composite subgroup then all the subgroups with a matching
            // name will be assumed as having overlapping account id sets.
            // Therefore creation of a new subgroup with a matching name will always be denied.
            // If old subgroup is being edited, then old and new
            // subgroups could only overlap if they have any common account id.
            //
            // If we are NOT creating a new subgroup, then check if some of the existing subgroups
            // have the same original ids as the old subgroup, e.g:
            // There are two CompositePositionsSubgroups: One is named 'My Group' and contains account ids [0, 1, 2];
            // another one is named 'Other Group' and contains [3, 4, 5]
            // We edit 'My Group' by changing it's name to 'Other Group' - this change should be denied
            // because of the 'Other Group' having some account ids common with the newly renamed 'My Group'.
            // But we edit 'My Group' by changing it's name to 'My Other Group' - this change should be allowed.

            // Check for account id set overlapping only if there is an old subgroup being edited,
            // not just created
            boolean accountIdsOverlap = oldSubgroup == null
                    || subgroup.getRealSubgroups().stream()
                            .map(PositionsSubgroup::getAccountId)
                            .anyMatch(oldAccountIds::contains);

            // A clash needs both an equal name and overlapping accounts; tracing the example
            // above, renaming My Group [0, 1, 2] to Other Group [3, 4, 5] finds no common id and
            // passes this check, while creating any subgroup named Other Group always fails here.
            if (name.equals(newName) && accountIdsOverlap) {
                return NAME_ALREADY_IN_USE;
            }
        }

        // Null signals no conflict, letting onOkButton go on to validation.
        return null;
    }

    private PositionsSubgroup createNewSubgroup() {
        // An edit keeps the old id, code and order and transfer ids; a new subgroup gets id 0, an
        // empty code and empty lists. Account id and oms always come from the dialog's account
        // key, and the name is trimmed, so "  Hedges " becomes "Hedges" and spaces alone become
        // empty.
        long subgroupId = oldSubgroup != null ? oldSubgroup.getSubgroupId() : 0;
        String code = oldSubgroup != null ? oldSubgroup.getCode() : "";
        String name = StringUtils.trimToEmpty(nameControl.getText());
        List<Long> ordersIds = oldSubgroup != null ? oldSubgroup.getOrdersIds() : Collections.emptyList();
        List<Long> transfersIds = oldSubgroup != null ? oldSubgroup.getTransfersIds() : Collections.emptyList();
        return new PositionsSubgroup(subgroupId, accountKey.getAccountId(), name, accountKey.getOms(), code, ordersIds, transfersIds);
    }

    /**
     * Measures the already trimmed name, so surrounding spaces do not count toward the
     * 100-character limit.
     */
    private static String validateSubgroup(PositionsSubgroup subgroup) {
        if (StringUtils.isBlank(subgroup.getName()))
            return PLEASE_SPECIFY_NAME_FOR_SUBGROUP;
        if (subgroup.getName().length() > MAX_NAME_LENGHT)
            return String.format(NAME_LESS_OR_EQUAL_THAN, MAX_NAME_LENGHT);
        return null;
    }

    /**
     * Clearing both fields makes getPositionsSubgroupUpdate return UNDEFINED even after an earlier
     * failed OK attempt.
     */
    private void onCancelButton() {
        newSubgroup = null;
        isOk = false;
        setVisible(false);
    }

    @Override public void keyTyped(KeyEvent e) {}

    /**
     * Registered only on the name field, so pressing Enter there is the same as clicking OK.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        int c = e.getKeyCode();

        if (c == KeyEvent.VK_ENTER)
            onOkButton();
    }

    @Override public void keyReleased(KeyEvent e) {}

    private void createLayout() {
        setLayout(new BorderLayout());
        add(createLayoutPanel(), BorderLayout.CENTER);
    }

    /**
     * The content fills the centre inside a 5-pixel empty border, and the buttons sit along the
     * bottom.
     */
    private JPanel createLayoutPanel() {
        JPanel panel = set(new JPanel(new BorderLayout()), "PositionsSubgroupsEditorDialog.3");

        panel.setBorder(BorderFactory.createEmptyBorder(SPACE, SPACE, SPACE, SPACE));

        panel.add(createContentPanel(), BorderLayout.CENTER);
        panel.add(createControlPanel(), BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Row 0 holds the label and name field; the vertical glue below, with weighty 1, takes any
     * extra height so the row stays at the top.
     */
    private JPanel createContentPanel() {
        JPanel panel = set(new JPanel(new EnhancedGridBagLayout()), "PositionsSubgroupsEditorDialog.6");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        addRow(panel, gbc, 0, nameLabel, nameControl);

        gbc.weighty = 1;
        addField(panel, Box.createVerticalGlue(), gbc, 1, GridBagConstraints.REMAINDER, MIDDLE_INSETS, GridBagConstraints.WEST);

        return panel;
    }

    /**
     * The horizontal glue with weightx 1 absorbs extra width ahead of the buttons, placing them to
     * its right.
     */
    private JPanel createControlPanel() {
        JPanel panel = set(new JPanel(new EnhancedGridBagLayout()), "PositionsSubgroupsEditorDialog.7");

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.weighty = 1;
        gbc.weightx = 1;
        panel.add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0;

        panel.add(okButton);
        panel.add(cancelButton);
        return panel;
    }

    private void addListeners() {
        nameControl.addKeyListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    /**
     * Keeps the component's preferred height and replaces only the width, e.g. the name field
     * becomes 200 wide at its natural height.
     */
    public static void setPreferredWidth(Component c, int w) {
        Dimension d = c.getPreferredSize();
        c.setPreferredSize(new Dimension(w, d.height));
    }

    /**
     * Lays one row: the label anchored north-east, each control with weightx 0, then horizontal
     * glue with weightx 1 and REMAINDER that takes the spare width and ends the row. The passed
     * constraints are modified along the way.
     */
    private static void addRow(Container cont, GridBagConstraints gbc, double weighty, JLabel label,
                               Component... controls)
    {
        gbc.weighty = weighty;
        addField(cont, label, gbc, 0, 1, RIGHT_INSETS, GridBagConstraints.NORTHEAST);
        for (Component control : controls)
            addField(cont, control, gbc, 0, 1, MIDDLE_INSETS, GridBagConstraints.WEST);
        addField(cont, Box.createHorizontalGlue(), gbc, 1, GridBagConstraints.REMAINDER, MIDDLE_INSETS, GridBagConstraints.WEST);
    }

    /**
     * Overwrites weightx, gridwidth, insets and anchor on the shared constraints object before
     * each add, so nothing from the previous call's settings for these four carries over.
     */
    private static void addField(Container cont, Component field, GridBagConstraints gbc, double weightx,
                                 int gridwidth, Insets insets, int anchor)
    {
        gbc.weightx = weightx;
        gbc.gridwidth = gridwidth;
        gbc.insets = insets;
        gbc.anchor = anchor;
        cont.add(field, gbc);
    }

}
