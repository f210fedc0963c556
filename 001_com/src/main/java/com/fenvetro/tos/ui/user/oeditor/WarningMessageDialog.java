/*
 * Shows a modal order-warning dialog built from WarningMessageData: a header with the order's
 * text, a scrollable message, and configured input components (checkboxes and no/yes radio
 * panels). It offers either Confirm and Send with Return to Order, or a single OK button. Each
 * component is mapped to its ComponentData, and each ComponentData to its list index.
 * validateComponent keeps a set of invalid components and enables the confirm or OK button only
 * while that set is empty. Confirm and Send collects input keyed by index, which getInput passes
 * to the data's input processor; result and input stay readable after the dialog hides.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class WarningMessageDialog extends PreconfiguredDialog implements ActionListener, ItemListener {
    private static final String ORDER_CONFIRMATION =
            LocalizerHook.getString_u("userbase.oeditor.WarningMessageDialog.OrderConfirmation", "Order Confirmation");
    private static final String CONFIRM_AND_SEND =
            LocalizerHook.getString_u("userbase.oeditor.WarningMessageDialog.ConfirmAndSend", "Confirm and Send");
    private static final String RETURN_TO_ORDER =
            LocalizerHook.getString_u("userbase.oeditor.WarningMessageDialog.ReturnToOrder", "Return to Order");

    private final JLabel header;
    private final MultilineLabel messageTextArea;
    private final JButton confirmAndSendButton;
    private final JButton returnToOrderButton;
    private final JButton okButton;

    // Component -> ComponentData
    private final Map<Component, WarningMessageData.ComponentData> components;
    // ComponentData -> ComponentId
    private final Map<WarningMessageData.ComponentData, Integer> componentsDataToComponentIds;
    /**
     * Holds the components whose current state blocks continuing. The confirm or OK button is
     * enabled only when this set is empty.
     */
    private final Set<Component> invalidComponents;
    private final WarningMessageData warningMessageData;
    private final ContextDescriptor cd;
    // 0 = confirmed / ok, 1 = return to order
    private int result;
    // ComponentId -> Input
    private final Map<Integer, String> componentIdsToInput;

    public WarningMessageDialog(Dialog owner, OrderData order, WarningMessageData warningMessageData, ContextDescriptor cd) {
        super(owner, ORDER_CONFIRMATION, true);
        this.cd = cd;

        components = new HashMap<>();
        componentsDataToComponentIds = new HashMap<>();
        invalidComponents = new HashSet<>();
        this.warningMessageData = warningMessageData;
        componentIdsToInput = new HashMap<>();

        // In confirmation mode result starts at 1, so any exit other than Confirm and Send reports
        // "return to order". Null button texts fall back to the localized defaults.
        if (warningMessageData.isConfirmationNeeded()) {
            String confirmAndSendButtonText = warningMessageData.getConfirmAndSendButtonText();
            confirmAndSendButton = UIName.set(new JButton(confirmAndSendButtonText == null ? CONFIRM_AND_SEND : confirmAndSendButtonText), "WarningMessageDialog.5");
            confirmAndSendButton.addActionListener(this);

            String returnToOrderButtonText = warningMessageData.getReturnToOrderButtonText();
            returnToOrderButton = UIName.set(new JButton(returnToOrderButtonText == null ? RETURN_TO_ORDER : returnToOrderButtonText), "WarningMessageDialog.8");
            returnToOrderButton.addActionListener(this);

            okButton = null;
            result = 1;
        } else {
            confirmAndSendButton = null;
            returnToOrderButton = null;

            okButton = UIName.set(new JButton(Buttons.OKAY), "WarningMessageDialog.6");
            okButton.addActionListener(this);
            // In OK mode result starts at OK_OPTION (0), but validateComponent switches it to 1
            // while any component is invalid.
            result = JOptionPane.OK_OPTION;
        }
        header = UIName.set(new JLabel(order != null ? order.toString() : null), "WarningMessageDialog.3");
        header.setHorizontalAlignment(SwingConstants.CENTER);

        messageTextArea = UIName.set(
            new MultilineLabel(warningMessageData.getMessageText(), true), "WarningMessageDialog.16"
        );
        messageTextArea.setColumns(60);
        messageTextArea.setBorder(new SeahorseEmptyBorder(0.5f, 0.5f, 0.5f, 0.5f));

        setLayout(new BorderLayout());
        // The buttons must already exist here, because createContentPanel runs validateComponent,
        // which enables or disables them.
        add(createContentPanel(warningMessageData), BorderLayout.CENTER);
        add(UIName.set(
            new JScrollPane(createButtonsPanel()), "WarningMessageDialog.1"
        ), BorderLayout.SOUTH);

        pack();
        pack();
    }

    private JPanel createContentPanel(WarningMessageData warningMessageData) {
        Component component;
        JPanel configuredContentPanel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "WarningMessageDialog.18");
        List<WarningMessageData.ComponentData> components = warningMessageData.getComponentData();
        // Ids are list positions 0, 1, 2…, and they become the keys of componentIdsToInput.
        int componentDataId = 0;
        for (WarningMessageData.ComponentData componentData : components) {
            component = null;
            switch (componentData.getComponentType()) {
                case CHECKBOX:
                case PROP_CHECKBOX:
                    // Boolean.valueOf yields true only for "true" ignoring case, so a null or
                    // other default starts the box unchecked.
                    CustomCheckBox checkBox = UIName.set(new CustomCheckBox(componentData.getMessage(), Boolean.valueOf(componentData.getDefaultValue())), "WarningMessageDialog.9");
                    checkBox.addItemListener(this);
                    component = checkBox;
                    break;
                case NO_YES_RADIO_BUTTONS:
                    component = new NoYesRadioButtonsPanel(componentData);
                    break;
            }
            configuredContentPanel.add(component, componentData.getGbc());
            this.components.put(component, componentData);
            // Each component is first marked invalid, and then its initial state decides. For
            // example, a CHECKBOX with default "false" and clause "true" stays invalid, which
            // disables the button from the start.
            invalidComponents.add(component);
            componentsDataToComponentIds.put(componentData, componentDataId);
            validateComponent(component);
            componentDataId++;
        }
        JPanel contentPanel = UIName.set(new JPanel(new BorderLayout()), "WarningMessageDialog.14");
        JPanel headerAndText = UIName.set(new JPanel(new BorderLayout()), "WarningMessageDialog.15");
        headerAndText.add(header, BorderLayout.NORTH);
        JScrollPane textAreaScrollPane = UIName.set(new JScrollPane(messageTextArea), "WarningMessageDialog.2");
        headerAndText.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
        headerAndText.add(textAreaScrollPane, BorderLayout.CENTER);

        contentPanel.add(headerAndText, BorderLayout.CENTER);

        JScrollPane configuredContentScrollPane = UIName.set(new JScrollPane(configuredContentPanel), "WarningMessageDialog.7");
        configuredContentScrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        contentPanel.add(configuredContentScrollPane, BorderLayout.SOUTH);

        return contentPanel;
    }

    private JPanel createButtonsPanel() {
        JPanel buttonsPanel = UIName.set(new JPanel(new FlowLayout()), "WarningMessageDialog.4");
        if (okButton != null) {
            buttonsPanel.add(okButton);
        } else {
            buttonsPanel.add(confirmAndSendButton);
            buttonsPanel.add(returnToOrderButton);
        }
        return buttonsPanel;
    }

    public int getResult() {
        return result;
    }

    public WarningMessageDialogInput getInput() {
        // Returns null when there is no input processor. Otherwise it passes the id-to-text map,
        // which stays empty unless Confirm and Send was pressed.
        return warningMessageData.getInputProcessor() == null ? null : warningMessageData.getInputProcessor().processInput(componentIdsToInput);
    }

    // ============================ Validation section ==========================

    private void validateComponent(Component component) {
        // Sources that were never registered in components are ignored.
        WarningMessageData.ComponentData componentData = components.get(component);
        if (componentData == null) { // validation is not needed
            return;
        }
        String clauseToContinue = componentData.getClauseToContinue();
        switch (componentData.getComponentType()) {
            case CHECKBOX:
                // A CHECKBOX is valid when its selection equals the clause parsed as a boolean. A
                // null clause parses to false, so an unchecked box is then valid.
                if (Boolean.valueOf(clauseToContinue) == ((AbstractButton) component).isSelected()) {
                    invalidComponents.remove(component);
                } else {
                    invalidComponents.add(component);
                }
                break;
            case PROP_CHECKBOX:
                // A PROP_CHECKBOX never blocks continuing.
                invalidComponents.remove(component);
                break;
            case NO_YES_RADIO_BUTTONS:
                NoYesRadioButtonsPanel radioButtonsPanel = (NoYesRadioButtonsPanel) component;
                // The panel is valid when No is selected, or when Yes is selected with non-empty
                // details. Nothing selected, or Yes with blank details, is invalid.
                if (!radioButtonsPanel.getNoButton().isSelected() && (
                    !radioButtonsPanel.getYesButton().isSelected() ||
                        radioButtonsPanel.getYesDetails().getText() == null || radioButtonsPanel.getYesDetails().getText().isEmpty()
                    )) {
                    invalidComponents.add(component);
                } else {
                    invalidComponents.remove(component);
                }
                break;
        }
        // A non-null okButton marks OK mode, where result also follows validity. In confirmation
        // mode only a button press sets result.
        if (okButton != null) {
            okButton.setEnabled(invalidComponents.isEmpty());
            okButton.repaint();
            result = invalidComponents.isEmpty() ? JOptionPane.OK_OPTION : 1;
        } else {
            confirmAndSendButton.setEnabled(invalidComponents.isEmpty());
            confirmAndSendButton.repaint();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The three checks are independent, and the null buttons of the unused mode never match a
        // real event source. Input is collected only on Confirm and Send. Every path hides the
        // dialog, which returns control from the modal setVisible(true) call.
        if (e.getSource() == confirmAndSendButton) {
            result = JOptionPane.OK_OPTION;
            collectInput();
        }
        if (e.getSource() == returnToOrderButton) {
            result = 1;
        }
        if (e.getSource() == okButton) {
            result = JOptionPane.OK_OPTION;
        }
        setVisible(false);
    }

    private void collectInput() {
        // Each CHECKBOX or radio entry writes under its own id, so the unordered HashMap iteration
        // does not change those results.
        for (Map.Entry<Component, WarningMessageData.ComponentData> entry : components.entrySet()) {
            switch (entry.getValue().getComponentType()) {
                case PROP_CHECKBOX:
                    boolean notShowLater = ((AbstractButton) entry.getKey()).isSelected();
                    // A selected PROP_CHECKBOX means "don't show later", so the stored flag is its
                    // negation. An unchecked box stores true in the root context of cd.
                    OrderConfirmationDialog.SHOW_WARNING_DIALOG_KEY.setValue(SystemContext.ROOT.get(cd), !notShowLater);
                    break;
                case CHECKBOX:
                    // The checkbox state is stored as the text "true" or "false".
                    componentIdsToInput.put(componentsDataToComponentIds.get(entry.getValue()), String.valueOf(((AbstractButton) entry.getKey()).isSelected()));
                    break;
                case NO_YES_RADIO_BUTTONS:
                    NoYesRadioButtonsPanel panel = (NoYesRadioButtonsPanel) entry.getKey();
                    // Only Yes adds an entry, holding the details text. With No selected, the id
                    // is left absent from the map.
                    if (panel.getYesButton().isSelected()) {
                        componentIdsToInput.put(componentsDataToComponentIds.get(entry.getValue()), panel.getYesDetails().getText());
                    }
                    break;
            }
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Receives the item events of the checkboxes registered in createContentPanel.
        if (e.getSource() instanceof Component) {
            validateComponent((Component) e.getSource());
        }
    }

    // ============================ Component classes ===========================

    private class NoYesRadioButtonsPanel extends JPanel implements ItemListener {
        private final JRadioButton noButton;
        private final JRadioButton yesButton;
        private final JTextField yesDetails;

        NoYesRadioButtonsPanel(WarningMessageData.ComponentData componentData) {
            setBorder(new SeahorseEmptyBorder(0.5f, 0.5f, 0.5f, 0.5f));
            MultilineLabel textArea = UIName.set(
                new MultilineLabel(componentData.getMessage()), "WarningMessageDialog.12"
            );
            // Borrows a plain JLabel's foreground color so the multiline message matches normal
            // label text.
            textArea.setForeground(UIName.set(new JLabel(), "WarningMessageDialog.10").getForeground());
            textArea.setColumns(60);

            // The group makes No and Yes exclusive. Neither starts selected, so the panel is
            // invalid until the user chooses.
            ButtonGroup buttonGroup = new ButtonGroup();
            noButton = UIName.set(new JRadioButton(Buttons.NO), "WarningMessageDialog.13");
            yesButton = UIName.set(new JRadioButton(Buttons.YES + ","), "WarningMessageDialog.17");
            yesDetails = UIName.set(new JTextField(), "WarningMessageDialog.11");
            yesDetails.setEnabled(false);
            buttonGroup.add(noButton);
            buttonGroup.add(yesButton);
            noButton.addItemListener(this);
            yesButton.addItemListener(this);
            yesDetails.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // Revalidating on every key release enables or disables the button while the
                    // user types.
                    validateComponent(NoYesRadioButtonsPanel.this);
                }
            });

            setLayout(new EnhancedGridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            // The message and the No button each fill a whole row. Yes shares the last row with
            // the details field, which takes the spare width through weightx 1.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.WEST;
            add(textArea, gbc);
            add(noButton, gbc);
            gbc.gridwidth = 1;
            add(yesButton, gbc);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add(yesDetails, gbc);
            pack();
            WarningMessageDialog.this.pack();
        }

        public JRadioButton getNoButton() {
            return noButton;
        }

        public JRadioButton getYesButton() {
            return yesButton;
        }

        public JTextField getYesDetails() {
            return yesDetails;
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            if (noButton.equals(e.getSource())) {
                // Clearing the field means a later switch back to Yes starts empty and stays
                // invalid until text is typed.
                yesDetails.setText("");
                yesDetails.setEnabled(false);
                validateComponent(NoYesRadioButtonsPanel.this);
            }
            if (yesButton.equals(e.getSource())) {
                yesDetails.setEnabled(true);
                // Moves focus into the details field so the user can type at once.
                yesDetails.requestFocusInWindow();
                validateComponent(NoYesRadioButtonsPanel.this);
            }
        }
    }
}
