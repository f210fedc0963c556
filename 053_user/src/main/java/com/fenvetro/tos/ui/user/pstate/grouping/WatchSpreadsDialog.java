/*
 * Dialog that lists spread kinds as check boxes, pre-checking those for which the context's
 * PositionGroupManager already holds a spread acceptor. The list is Spread.VISIBLE_VALUES minus
 * forex spreads, the SKIP kinds, and futures spreads when the user lacks the futures-spreads
 * permission. Toggling a box only edits the selectedSpreads working set. OK compares that set with
 * the opening snapshot, builds new spread acceptors for newly checked spreads, collects existing
 * acceptors for unchecked ones, and hands both sets to the manager in one updateCustomAcceptors
 * call. Cancel only hides the dialog, so edits are discarded.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WatchSpreadsDialog extends PreconfiguredDialog implements ActionListener {

    private static final long serialVersionUID = 3014623421760388368L;

    private static final int SPACE = 5;
    /**
     * Spread kinds never offered, in addition to every forex spread.
     */
    private static final Collection<Spread> SKIP = Arrays.asList(
        Spread.FUTURE,
        Spread.FUND,
        Spread.BOND,
        Spread.CUSTOM
    );
    private static final String WATCH_SPREADS = LocalizerHook.getString_u("usermonitor.pstate.grouping.WatchSpreadsDialog.WatchSpreads", "Watch Spreads");

    private final ContextDescriptor cd;
    /**
     * Unmodifiable snapshot of spreads that had an acceptor when the dialog opened; OK subtracts
     * the working set from it to find unchecked spreads.
     */
    private final Set<Spread> initiallySelectedSpreads;
    /**
     * Working set changed by check box events; it starts as a copy of the snapshot.
     */
    private final Set<Spread> selectedSpreads;

    private final JButton okButton;
    private final JButton cancelButton;

    // ----------------------------------- Construction and Initialization -----------------------------------

    public WatchSpreadsDialog(ContextDescriptor cd) {
        super((Frame) DetachedFrame.KEY.getValue(cd), WATCH_SPREADS, true);

        this.cd = cd;

        // Built first because both the snapshot and the check boxes come from this same list.
        List<Spread> spreads = getSpreads(cd);
        initiallySelectedSpreads = Collections.unmodifiableSet(getSelectedSpreads(cd, spreads));
        // A separate copy, so later edits never reach the snapshot.
        selectedSpreads = new HashSet<Spread>(initiallySelectedSpreads);

        okButton = UIName.set(new JButton(Buttons.OKAY), "WatchSpreadsDialog.4");
        cancelButton = UIName.set(new JButton(Buttons.CANCEL), "WatchSpreadsDialog.2");

        // The buttons must already exist here because the control panel adds them.
        createLayout(spreads, selectedSpreads);

        addListener();

        setPreferredSize(new Dimension(300, 600));
        pack();
        Dialogs.setLocationRelativeTo(this, (Component) DetachedFrame.KEY.getValue(cd));
        Dialogs.addTopmostWindow(this);
    }

    private void createLayout(List<Spread> spreads, Set<Spread> selectedSpreads) {
        setLayout(new BorderLayout());
        add(createLayoutPanel(spreads, selectedSpreads), BorderLayout.CENTER);
    }

    private JPanel createLayoutPanel(List<Spread> spreads, Set<Spread> selectedSpreads) {
        final JPanel panel = UIName.set(new JPanel(new BorderLayout()), "WatchSpreadsDialog.3");
        panel.setBorder(BorderFactory.createEmptyBorder(SPACE, SPACE, SPACE, SPACE));

        panel.add(createContentPanel(spreads, selectedSpreads), BorderLayout.CENTER);
        panel.add(createControlPanel(), BorderLayout.SOUTH);

        return panel;
    }

    private JComponent createContentPanel(List<Spread> spreads, Set<Spread> selectedSpreads) {
        final JPanel spreadsPanel = createSpreadsPanel(spreads, selectedSpreads);
        return UIName.set(new JScrollPane(spreadsPanel), "WatchSpreadsDialog.1");
    }

    private JPanel createSpreadsPanel(List<Spread> spreads, Set<Spread> selectedSpreads) {
        final List<SpreadCheckBox> checkBoxes = createCheckBoxes(spreads, selectedSpreads);
        final JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "WatchSpreadsDialog.5");

        // Each check box takes a full row stretched horizontally; the glue added after them, with
        // weighty 1, absorbs the spare height so the boxes stay packed at the top.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        for (JCheckBox checkBox : checkBoxes) {
            panel.add(checkBox, gbc);
        }

        gbc.weighty = 1.0;
        panel.add(Box.createVerticalGlue(), gbc);

        return panel;
    }

    private JPanel createControlPanel() {
        final JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "WatchSpreadsDialog.6");

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        // Glue with weightx 1 takes the free width so the OK and Cancel buttons sit to its right.
        panel.add(Box.createHorizontalGlue(), gbc);

        gbc.weightx = 0.0;
        panel.add(okButton);
        panel.add(cancelButton);

        return panel;
    }

    private List<SpreadCheckBox> createCheckBoxes(List<Spread> spreads, Set<Spread> selectedSpreads) {
        List<SpreadCheckBox> result = new ArrayList<SpreadCheckBox>();
        Map<Spread, SpreadCheckBox> spreadsToCheckBoxes = new HashMap<Spread, SpreadCheckBox>();

        for (Spread spread : spreads) {
            SpreadCheckBox checkBox = new SpreadCheckBox(spread);
            checkBox.addActionListener(this);

            result.add(checkBox);
            spreadsToCheckBoxes.put(spread, checkBox);
        }

        for (Spread spread : selectedSpreads) {
            // Every selected spread must also be in spreads, or get returns null and this throws;
            // that holds here because getSelectedSpreads only picks from the same list.
            spreadsToCheckBoxes.get(spread).setSelected(true);
        }

        return result;
    }

    private static List<Spread> getSpreads(ContextDescriptor cd) {
        List<Spread> result = new ArrayList<Spread>();

        final PositionGroupManager manager = PositionGroupManager.lookup(cd);
        // Without a manager no spreads are listed, so getSelectedSpreads then loops over nothing
        // and never uses its manager.
        if (manager == null) return Collections.emptyList();

        // Permission is read once and applied to every futures spread in the loop.
        boolean accessToFutureSpreadsAllowed = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FUTURES_SPREADS);

        for (Spread spread : Spread.VISIBLE_VALUES) {
            // Forex and SKIP kinds are dropped for every user; futures spreads are dropped only
            // when the permission is missing.
            if (spread.isForex() || SKIP.contains(spread)) continue;

            if (spread.isFutures() && !accessToFutureSpreadsAllowed) continue;

            result.add(spread);
        }

        return result;
    }

    private static Set<Spread> getSelectedSpreads(ContextDescriptor cd, List<Spread> spreads) {
        Set<Spread> result = new HashSet<Spread>();
        final PositionGroupManager manager = PositionGroupManager.lookup(cd);

        for (Spread spread : spreads) {
            // A spread counts as watched when the manager already has an acceptor for it.
            final CustomAcceptor acceptor = manager.getSpreadAcceptor(spread);

            if (acceptor != null) {
                result.add(spread);
            }
        }

        return result;
    }

    // ----------------------------------- Working Functions -----------------------------------

    @Override
    public void actionPerformed(ActionEvent e) {
        // Check boxes are recognised by type and the buttons by identity.
        if (e.getSource() instanceof SpreadCheckBox) {
            onSpreadCheckBoxSelected((SpreadCheckBox) e.getSource());
        } else if (e.getSource() == okButton) {
            onOkButton();
        } else if (e.getSource() == cancelButton) {
            onCancelButton();
        }
    }

    /**
     * Only the working set changes; nothing reaches the manager until OK.
     */
    private void onSpreadCheckBoxSelected(SpreadCheckBox spreadCheckBox) {
        Spread spread = spreadCheckBox.getSpread();
        if (spreadCheckBox.isSelected()) {
            selectedSpreads.add(spread);
        } else {
            selectedSpreads.remove(spread);
        }
    }

    private void onOkButton() {
        // Changes are applied before the dialog hides.
        updateCustomAcceptors();
        setVisible(false);
    }

    private void onCancelButton() {
        setVisible(false);
    }

    private void updateCustomAcceptors() {
        final PositionGroupManager manager = PositionGroupManager.lookup(cd);
        Set<CustomAcceptor> added = getAddedAcceptors(manager);
        Set<CustomAcceptor> removed = getRemovedAcceptors(manager);
        manager.updateCustomAcceptors(added, removed);
    }

    private Set<CustomAcceptor> getAddedAcceptors(PositionGroupManager manager) {
        Set<CustomAcceptor> added = new HashSet<CustomAcceptor>();
        for (Spread spread : selectedSpreads) {
            // Only spreads still lacking an acceptor get a new SPREAD-type one, so a spread that
            // was checked from the start adds nothing.
            CustomAcceptor acceptor = manager.getSpreadAcceptor(spread);
            if (acceptor == null) {
                CustomAcceptor newAcceptor = new CustomAcceptor(CustomAcceptor.Type.SPREAD, "");
                newAcceptor.setSpread(spread);
                added.add(newAcceptor);
            }
        }
        return added;
    }

    private Set<CustomAcceptor> getRemovedAcceptors(PositionGroupManager manager) {
        Set<CustomAcceptor> removed = new HashSet<CustomAcceptor>();
        // Initial minus current gives the unchecked spreads. Example: initial {A, B} and selected
        // {B, C} give deselected {A}; A's acceptor is removed, and C gets a new acceptor if it has
        // none.
        final Set<Spread> deselectedSpreads = new HashSet<Spread>(initiallySelectedSpreads);
        deselectedSpreads.removeAll(selectedSpreads);

        for (Spread spread : deselectedSpreads) {
            CustomAcceptor acceptor = manager.getSpreadAcceptor(spread);
            // Spreads whose acceptor is already gone are skipped, so the removed set holds no
            // nulls.
            if (acceptor != null) {
                removed.add(acceptor);
            }
        }

        return removed;
    }

    private void addListener() {
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    // ----------------------------------- Helper Classes -----------------------------------

    private static class SpreadCheckBox extends JCheckBox {

        private final Spread spread;

        public SpreadCheckBox(Spread spread) {
            // The box label is the spread's localized GUI name, and the spread is kept so events
            // can map back to it.
            super(spread.getLocalizedGuiName());
            this.spread = spread;
        }

        public Spread getSpread() {
            return spread;
        }
    }
}
