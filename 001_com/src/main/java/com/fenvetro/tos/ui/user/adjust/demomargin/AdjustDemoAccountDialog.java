/*
 * Builds a modal dialog where the user picks a new demo account type and a new cash balance, or
 * chooses to reset balances and positions, and sends the choices as one adjustment request. The
 * constructor builds the controls through the content pane, wires Apply and Cancel, then selects
 * the starting type. Apply stays enabled only while some choice differs from the starting state.
 * Changing the type switches a card panel of explanatory text and repacks the dialog. On Apply the
 * choices are validated and copied into an AdjustDemoAccountInfo, and then the dialog disposes
 * itself.
 */
package com.fenvetro.tos.ui.user.adjust.demomargin;

import com.fenvetro.tos.accounts.AccountConst;
import com.fenvetro.tos.accounts.AdjustDemoAccountInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.adjust.PositionResetActionItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("unchecked")
class AdjustDemoAccountDialog extends JDialog
    implements ItemListener
{
    AdjustDemoAccountDialog(ContextDescriptor cd, String title, AccountKey accountKey, AccountKind currentAccountKind) {
        super(DetachedFrame.lookup(cd), title, true);
        this.cd = cd;
        setLayout(new EnhancedGridBagLayout());
        this.accountKey = accountKey;
        this.currentAccountKind = currentAccountKind;
        // The result may be null, which init and createMarginTextPanel both check for. When it is
        // null, no combo entry matches it, so every selectable type counts as a change.
        this.currentAccountType = DemoAccountType.findByAccountKind(currentAccountKind);
        UserPassport passport = UserPassportProperty.lookup(cd);
        // When this flag is set, CA_MARGIN replaces MARGIN as the first type in both the combo and
        // the text cards, so the two lists stay aligned.
        this.isCanadianUser = passport.getDomainInfo() == DomainInfo.TDW;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Order matters here. createContent builds the controls and assigns apply, and init reads
        // all of them, so swapping the two calls would throw a NullPointerException.
        createContent();
        init();
        pack();
    }

    private void init() {
        // Selecting a different item fires itemStateChanged, which shows the matching card.
        // Selecting the item already held fires nothing. Example: the combo starts on its first
        // entry, so for a current IRA_MARGIN account this selection fires and shows the empty
        // IRA_MARGIN card.
        if (currentAccountType != null)
            accountType.setSelectedItem(currentAccountType);
        else
            accountType.setSelectedIndex(0);
        // This is called directly because no item event fires when the current type is already the
        // first entry.
        checkApplyAvailability();
    }

    private void createContent() {
        mainPanel = new MainPanel();
        setContentPane(mainPanel);
        configureButtons();
    }

    private void createResetBalancesCheckbox() {
        resetBalances = UIName.set(new JCheckBox(AdjustDemoAccountPanelConst.RESET_ALL_BALANCES_AND_POSITIONS), "AdjustDemoAccountDialog.1");
        resetBalances.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkApplyAvailability();
                // A reset replaces any balance choice, so the cash combo is disabled while the box
                // is ticked, and adjustAccount ignores its value in that case.
                accountCash.setEnabled(!resetBalances.isSelected());
            }
        });
    }

    private void createAccountCashCombobox() {
        // The combo is editable so the user can type an amount. The presets include a keep-current
        // marker and a default marker, which adjustAccount handles specially.
        accountCash = UIName.set(new JComboBox<>(new Vector<>(AdjustDemoAccountPanelConst.ACCOUNT_CASH_VALUES)), "AdjustDemoAccountDialog.2");
        accountCash.setEditable(true);
        accountCash.setSelectedItem(AdjustDemoAccountPanelConst.ACCOUNT_CASH_VALUE_CURRENT);
        // item state listener
        accountCash.addItemListener(this);
        // The HAP label is only measured and never added, so its text width just widens the combo.
        Dimension accountCashPrefSize = accountCash.getPreferredSize();

        JLabel hapLabel = UIName.set(new JLabel(AdjustDemoAccountPanelConst.BUTTON_TEXT_HAP), "AdjustDemoAccountDialog.3");
        Dimension hapPrefSize = hapLabel.getPreferredSize();

        accountCashPrefSize.width += hapPrefSize.width;
        accountCash.setPreferredSize(accountCashPrefSize);
    }

    private void createAccountTypeCombobox() {
        List<DemoAccountType> demoAccTypes;
        if (isCanadianUser)
            demoAccTypes = Arrays.asList(DemoAccountType.CA_MARGIN, DemoAccountType.IRA_MARGIN, DemoAccountType.PORTFOLIO_MARGIN);
        else
            demoAccTypes = Arrays.asList(DemoAccountType.MARGIN, DemoAccountType.IRA_MARGIN, DemoAccountType.PORTFOLIO_MARGIN);
        accountType = UIName.set(new JComboBox<>(new Vector<>(demoAccTypes)), "AdjustDemoAccountDialog.7");
        accountType.setRenderer(UIName.set(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                boolean isSelected, boolean cellHasFocus)
            {
                if (value instanceof DemoAccountType) {
                    DemoAccountType at = (DemoAccountType)value;
                    String s = at.getDisplayName();
                    // Appends the no-change suffix to the current type's entry, so the user can
                    // see which choice leaves the type alone.
                    if (at == currentAccountType) {
                        s = s + AdjustDemoAccountPanelConst.NO_CHANGE;
                    }
                    value = s;
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        }, "AdjustDemoAccountDialog.4"));

        // item state listener
        accountType.addItemListener(this);
    }

    private void configureButtons() {
        apply = mainPanel.getOkButton();
        apply.setText(AdjustDemoAccountPanelConst.BUTTON_APPLY_TEXT);
        apply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                adjustAccount();
            }
        });

        JButton cancel = mainPanel.getCancelButton();
        cancel.setText(Buttons.CANCEL);
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
    }

    /**
     * The confirmation comes first, so declining the reset prompt aborts before anything is read
     * or sent.
     */
    private void adjustAccount() {
        if (resetBalances.isSelected())
            if (!PositionResetActionItem.resetConfirmation(this))
                return;

        AdjustDemoAccountInfo info = new AdjustDemoAccountInfo(accountKey);

        Object accountCashValue = accountCash.getSelectedItem();
        Object accountTypeSelected = accountType.getSelectedItem();
        if (accountTypeSelected == null)
            return;
        AccountKind newAccountKind = ((DemoAccountType)accountTypeSelected).getAccountKind();

        // The new kind is set only when the selection differs from the current type, so an
        // unchanged type is not sent.
        if (accountType.getSelectedItem() != currentAccountType)
            info.setNewAccountKind(newAccountKind);

        if (resetBalances.isSelected())
            info.setResetAccount(true);
        else if (accountCashValue != null && !accountCashValue.equals(AdjustDemoAccountPanelConst.ACCOUNT_CASH_VALUE_CURRENT)) {
            double value;
            if (accountCashValue.equals(AdjustDemoAccountPanelConst.ACCOUNT_CASH_VALUE_DEFAULT))
                value = AccountConst.getDefaultCashForDemoAccount(newAccountKind);
            else {
                try {
                    // Commas are stripped first, so "1,000,000" becomes 1000000, which passes
                    // because only values above one million are rejected. "0" or "-5" is rejected
                    // as non-positive and "abc" fails to parse, and each error keeps the dialog
                    // open.
                    value = Double.parseDouble(accountCashValue.toString().replace(",", ""));
                } catch (NumberFormatException ignored) {
                    Dialogs.showError(this, AdjustDemoAccountPanelConst.ERROR_PARSE_CASH);
                    return;
                }
                if (value <= 0) {
                    Dialogs.showError(this, AdjustDemoAccountPanelConst.ERROR_NON_POSITIVE_CACHE);
                    return;
                } if (value > 1000000) {
                    Dialogs.showError(this, AdjustDemoAccountPanelConst.ERROR_MAX_CASH);
                    return;
                }
            }
            info.setNewAccountBalance(value);
        }

        // The request is sent only after every check has passed; any earlier return leaves the
        // dialog open for correction.
        AccountAgent.adjustDemoAccount(cd, info);

        close();
    }

    private void close() {
        dispose();
    }

    // text panel
    private Component createTextPanel() {
        // The overridden layout takes its height from the visible card only, while the width still
        // comes from CardLayout, which uses the widest card. Without it the panel would keep the
        // tallest card's height even while the empty current-type card is showing.
        textCardPanel = UIName.set(new JPanel(textPanelCardLayout = new CardLayout() {
            private Component getCurrentComponent(Container parent) {
                for (int i = 0; i < parent.getComponentCount(); i++) {
                    Component comp = parent.getComponent(i);
                    if (comp.isVisible())
                        return comp;
                }
                return null;
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                // The tree lock holds the component list steady while the visible card is found
                // and measured.
                synchronized (parent.getTreeLock()) {
                    Component component = getCurrentComponent(parent);
                    // When no card is visible the size is zero.
                    if (component != null)
                        return new Dimension(super.preferredLayoutSize(parent).width, component.getPreferredSize().height);
                    return new Dimension();
                }
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
                // Minimum equals preferred, so the grid layout cannot squeeze the panel below the
                // visible card's height.
                return preferredLayoutSize(parent);
            }
        }), "AdjustDemoAccountDialog.11");
        // Cards are named after the enum constant names, which itemStateChanged uses to show the
        // card for a selected type.
        if (isCanadianUser)
            textCardPanel.add(createMarginTextPanel(DemoAccountType.CA_MARGIN), DemoAccountType.CA_MARGIN.name());
        else
            textCardPanel.add(createMarginTextPanel(DemoAccountType.MARGIN), DemoAccountType.MARGIN.name());
        textCardPanel.add(createMarginTextPanel(DemoAccountType.IRA_MARGIN), DemoAccountType.IRA_MARGIN.name());
        textCardPanel.add(createMarginTextPanel(DemoAccountType.PORTFOLIO_MARGIN), DemoAccountType.PORTFOLIO_MARGIN.name());
        return textCardPanel;
    }

    private Component createMarginTextPanel(DemoAccountType accountType) {
        // The current type's card is an empty panel, since there is no change to describe, and the
        // custom layout gives it almost no height.
        if (accountType == currentAccountType)
            return UIName.set(new JPanel(), "AdjustDemoAccountDialog.9");
        JPanel textPanel = UIName.set(new JPanel(new MigLayout("nogrid, fillx, gap 0, ins 10 0 0 0")), "AdjustDemoAccountDialog.5");
        textPanel.add(createInfoLabel(AdjustDemoAccountPanelConst.MARGIN_TEXT_1), "wrap");
        textPanel.add(createInfoLabel(AdjustDemoAccountPanelConst.MARGIN_TEXT_2), "gapafter 0");
        // If the account kind has no demo type, its kind id is shown as the "from" name.
        String currentType = currentAccountType != null ? currentAccountType.getDescriptiveName() : currentAccountKind.getId();
        textPanel.add(createAccountTypeLabel(currentType), "gapafter 0");
        textPanel.add(createInfoLabel(AdjustDemoAccountPanelConst.MARGIN_TEXT_3), "gapafter 0");
        // Portfolio margin is shown as a link instead of bold text.
        if (accountType == DemoAccountType.PORTFOLIO_MARGIN) {
            JComponent portfolioMarginLink = createURLLinkLabel(DemoAccountType.PORTFOLIO_MARGIN.getDescriptiveName(), "http://tlc.thinkorswim.com/center/video/videos/Portfolio-Margin");
            textPanel.add(portfolioMarginLink, "gapafter 0");
        } else
            textPanel.add(createAccountTypeLabel(accountType.getDescriptiveName()), "gapafter 0");
        textPanel.add(createInfoLabel(AdjustDemoAccountPanelConst.MARGIN_TEXT_4), "wrap");
        textPanel.add(createInfoLabel(AdjustDemoAccountPanelConst.MARGIN_TEXT_5), "wrap");
        JComponent marginReqLink = createURLLinkLabel(AdjustDemoAccountPanelConst.MARGIN_REQUIREMENT, "http://tlc.thinkorswim.com/center/reference/glossary.html?letter=M");
        textPanel.add(marginReqLink, "gapafter 0");
        textPanel.add(createInfoLabel(AdjustDemoAccountPanelConst.MARGIN_TEXT_6), "wrap");
        JComponent buyingPowerLink = createURLLinkLabel(AdjustDemoAccountPanelConst.BUYING_POWER, "http://tlc.thinkorswim.com/center/reference/glossary.html?letter=B");
        textPanel.add(buyingPowerLink, "gapafter 0");
        textPanel.add(createInfoLabel(AdjustDemoAccountPanelConst.MARGIN_TEXT_7), "wrap 6pt");
        final MultilineLabel description = UIName.set(new MultilineLabel(), "AdjustDemoAccountDialog.6");
        description.setText(AdjustDemoAccountPanelConst.DESCRIPTIONS.get(accountType));
        description.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
        // The description is laid out at the width of the lines above it: its bounds get that
        // width, and then the preferred size read at that width is fixed.
        description.setBounds(0, 0, textPanel.getPreferredSize().width, 1);
        description.setPreferredSize(description.getPreferredSize());
        textPanel.add(description);
        return textPanel;
    }

    private static URLLinkLabel createURLLinkLabel(String text, String url) {
        URLLinkLabel label = UIName.set(new URLLinkLabel(text, url), "AdjustDemoAccountDialog.8");
        // Link labels and account-type labels are bold, while the plain info labels around them
        // complete the sentence.
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    private static JLabel createAccountTypeLabel(String text) {
        return createLabel(text, Font.BOLD);
    }

    private static JLabel createInfoLabel(String text) {
        return createLabel(text, Font.PLAIN);
    }

    private static JLabel createLabel(String text, int fontStyle) {
        JLabel label = UIName.set(new JLabel(), "AdjustDemoAccountDialog.12");
        label.setFont(label.getFont().deriveFont(fontStyle));
        label.setText(text);
        return label;
    }

    private void checkApplyAvailability() {
        // Apply is enabled when the type, the cash entry or the reset box differs from its
        // starting state.
        apply.setEnabled(accountType.getSelectedItem() != currentAccountType ||
            accountCash.getSelectedItem() != AdjustDemoAccountPanelConst.ACCOUNT_CASH_VALUE_CURRENT ||
            resetBalances.isSelected());
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // This runs for both combos, and for both the deselect and the select event of each
        // change.
        checkApplyAvailability();
        // Only the select event from the type combo switches cards, so the deselect event of the
        // same change never shows the old card.
        if (e.getSource() == accountType && e.getStateChange() == ItemEvent.SELECTED) {
            if (e.getItem() instanceof DemoAccountType)
                textPanelCardLayout.show(textCardPanel, ((DemoAccountType)e.getItem()).name());
        }
        // Repacking after each change lets the dialog grow or shrink to fit the height of the
        // newly shown card.
        pack();
    }

    /**
     * A content pane that lays out the type, cash and reset controls on a three-column grid with
     * the text cards below. Apply and Cancel are the pane's OK and Cancel buttons.
     */
    private class MainPanel extends DialogContentPane {
        public MainPanel() {
            createContent();
        }

        @Override
        protected JPanel createContentPanel() {
            JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "AdjustDemoAccountDialog.10");
            // The controls are created here, while the pane builds its content, so they exist
            // before configureButtons and init read them.
            createAccountTypeCombobox();
            createAccountCashCombobox();
            createResetBalancesCheckbox();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.insets.bottom = 0;
// 1st row
            gbc.anchor = GridBagConstraints.EAST;
            gbc.fill = GridBagConstraints.NONE;

            content.add(createInfoLabel(AdjustDemoAccountPanelConst.ACCOUNT_MARGIN_TYPE), gbc);

            gbc.anchor = GridBagConstraints.WEST;
            ++gbc.gridx;
            gbc.fill = GridBagConstraints.BOTH;
            content.add(accountType, gbc);

            gbc.fill = GridBagConstraints.NONE;
            // The glue in the third column takes all extra width, which keeps the labels and
            // controls packed to the left.
            gbc.weightx = 1;
            ++gbc.gridx;
            gbc.insets.left = 0;
            gbc.insets.top = 10;
            content.add(Box.createHorizontalGlue(), gbc);
// 2nd row
            gbc.insets.top = 6;
            gbc.weightx = 0;
            gbc.gridx = 0;
            gbc.insets.right = 0;
            gbc.anchor = GridBagConstraints.EAST;
            ++gbc.gridy;
            content.add(createInfoLabel(AdjustDemoAccountPanelConst.SET_ACCOUNT_CASH_TO), gbc);

            gbc.anchor = GridBagConstraints.WEST;
            ++gbc.gridx;
            gbc.fill = GridBagConstraints.BOTH;
            content.add(accountCash, gbc);

// 3rd row
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridx = 0;
            ++gbc.gridy;
            content.add(Box.createHorizontalGlue(), gbc);
            ++gbc.gridx;
            // The reset box spans the control column and the glue column, so its longer text does
            // not widen the combo column.
            gbc.gridwidth = 2;
            gbc.insets.top = 2;
            content.add(resetBalances, gbc);

// dynamic text panel
            gbc.insets.top = gbc.insets.bottom = 0;
            gbc.gridx = 0;
            ++gbc.gridy;
            // The text cards span all three columns below the controls.
            gbc.gridwidth = 3;
            content.add(createTextPanel(), gbc);

            content.setBorder(FormConst.createContainerGapBorder());
            return content;
        }
    }

    private final ContextDescriptor cd;
    // cards
    private CardLayout textPanelCardLayout;
    private JPanel textCardPanel;

    private final AccountKey accountKey;
    /**
     * Null when the account kind has no matching demo type.
     */
    private final DemoAccountType currentAccountType;
    private final AccountKind currentAccountKind;
    private JComboBox<DemoAccountType> accountType;
    private JComboBox<String> accountCash;
    private JCheckBox resetBalances;
    private JButton apply;
    private final boolean isCanadianUser;

    private DialogContentPane mainPanel;
}
