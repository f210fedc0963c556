/*
 * Lets the user save the order group held by an OrderEditor as a named custom order template. show
 * first prepares a ComplexOrderGroupTemplate from the editor's group and stops with an error
 * dialog if that fails. It then proposes a default name and builds two checkboxes for marking the
 * template as the default for the instrument type of the first order's underlying. It passes all
 * of this to a TextDialog together with a callback that runs when a name is applied. The callback
 * asks before replacing a template of the same name, stores the template through SavedOrderTypes
 * and then applies whichever default flags are checked.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.ComplexOrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderTemplateException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateEntity;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateHelper;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.util.Utilities;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Order group custom template dialog.
 */
public class OrderGroupTemplateDialog {

    public static final String TITLE = LocalizerHook.getString_u("userbase.oeditor.OrderGroupTemplateDialog.Title", "Save Custom Order Template");
    private static final String SAVE_TEMPLATE_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderGroupTemplateDialog.SaveTemplateError", "Sorry, cannot save this custom template");
    /**
     * Both default-template labels are format strings; their %s is filled with the instrument type
     * when the checkbox labels are built.
     */
    private static final String SET_AS_DEFAULT = LocalizerHook.getString_u("userbase.oeditor.OrderGroupTemplateDialog.SetAsDefault", "Set this template as default %s template");
    private static final String SET_AS_OPTION_DEFAULT = LocalizerHook.getString_u("userbase.oeditor.OrderGroupTemplateDialog.SetAsOptionDefault", "Set this template as default %s option template");
    private static final String ENTER_NAME_HINT = LocalizerHook.getString_u("userbase.oeditor.OrderGroupTemplateDialog.EnterNameHint", "Enter custom template name:");
    private static final String OVERWRITE_TEMPLATE = LocalizerHook.getString_u("userbase.oeditor.OrderGroupTemplateDialog.OverwriteTemplate",
        "Do you want to replace existing custom template with same name?");

    /**
     * Caps template names in three places: it truncates the proposed default name, it is the limit
     * for the too-long validator, and it is the text field's maximum length.
     */
    private static final int MAX_LENGTH = 60;
    /**
     * Not instantiable; all behaviour is in the static show method.
     */
    private OrderGroupTemplateDialog() {}

    /**
     * Expects the editor's group to hold at least one order, because the instrument type is read
     * from its first order without a check.
     */
    public static void show(final ContextDescriptor cd, final OrderEditor editor, Component relative_to) {
        final AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
        OrderTemplateContextImpl context = new OrderTemplateContextImpl(cd, accountKey);
        // Stays empty unless preparation throws; in that case the error dialog shows the generic
        // save error instead.
        String error_message = "";
        ComplexOrderGroupTemplate template;
        try {
            template = ComplexOrderGroupTemplate.prepareTemplate(context, editor.getOrderGroup(true));
        } catch (OrderTemplateException ex) {
            template = null;
            error_message = ex.getMessage();
        }
        // Reached both when preparation throws and when it returns null without throwing.
        if (template == null) {
            Dialogs.showError(DetachedFrame.lookup(cd), !error_message.isEmpty() ? error_message : SAVE_TEMPLATE_ERROR);
            return;
        }

        // The first order's quantity sign decides the direction used in the default name: quantity
        // 3 gives buy, while -3 or 0 gives sell. A missing or empty group keeps the buy default.
        boolean anchorOrderIsBuy = true;
        OrderGroupEntity orderGroup = editor.getOrderGroup(true);
        if (orderGroup != null && !orderGroup.getOrders().isEmpty()) {
            anchorOrderIsBuy = orderGroup.getOrders().get(0).getQuantity() > 0;
        }

        // Truncated so that the proposed name already passes the length validator added below.
        String default_name = Utilities.limitedString(template.createDefaultName(anchorOrderIsBuy), MAX_LENGTH);

        InstrumentType type = editor.getOrderGroup(false).getOrders().get(0).getUnderlyingInstrument().getType();

        JPanel saveAsDefaultPanel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "OrderGroupTemplateDialog.4");
        GridBagConstraints constraints = new GridBagConstraints();
        // REMAINDER with full weights puts each checkbox row on its own line, so the two rows
        // stack vertically.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx =  1.0;
        constraints.weighty = 1.0;

        JPanel saveAsDefaultProductPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)), "OrderGroupTemplateDialog.2");
        final JCheckBox saveAsDefaultProductCheckBox = UIName.set(new JCheckBox(), "OrderGroupTemplateDialog.5");
        saveAsDefaultProductPanel.add(saveAsDefaultProductCheckBox);
        saveAsDefaultProductPanel.add(Box.createHorizontalStrut(5));
        saveAsDefaultProductPanel.add(UIName.set(new JLabel(String.format(SET_AS_DEFAULT, type)), "OrderGroupTemplateDialog.1"));

        JPanel saveAsDefaultOptionPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)), "OrderGroupTemplateDialog.3");
        final JCheckBox saveAsDefaultOptionCheckBox = UIName.set(new JCheckBox(), "OrderGroupTemplateDialog.6");
        saveAsDefaultOptionPanel.add(saveAsDefaultOptionCheckBox);
        saveAsDefaultOptionPanel.add(Box.createHorizontalStrut(5));
        saveAsDefaultOptionPanel.add(UIName.set(new JLabel(String.format(SET_AS_OPTION_DEFAULT, type)), "OrderGroupTemplateDialog.7"));

        saveAsDefaultPanel.add(saveAsDefaultProductPanel, constraints);
        saveAsDefaultPanel.add(saveAsDefaultOptionPanel, constraints);

        // Collects the names of existing custom templates and hands them to the TextDialog.
        Collection<String> names = new ArrayList<>();
        List<OrderTemplateEntity> entities = OrderTemplateEntity.getCustomTemplateEntities();
        for (OrderTemplateEntity entity : entities)
            names.add(entity.getName());

        // template is assigned in both the try and the catch, so it is not effectively final; this
        // final copy lets the anonymous callback capture it.
        final ComplexOrderGroupTemplate templateToSave = template;
        final InstrumentType instrumentType = type;
        TextDialog text_dialog = new TextDialog(cd, TITLE, default_name, names, new TextDialog.TextDialogAction() {
            @Override
            public boolean applyText(String text, Component parent) {
                // The name is trimmed before the duplicate check and the save, so " Spread " is
                // stored as "Spread".
                String name = text.trim();
                // The overwrite check uses the saved-order map for this context, not the names
                // list given to the dialog.
                if (SavedOrderTypes.getMap(cd).keySet().contains(name)) {
                    int result = Dialogs.showConfirm(null, OVERWRITE_TEMPLATE, Dialogs.CONFIRM_TITLE, JOptionPane.YES_NO_OPTION);
                    if (result != JOptionPane.YES_OPTION)
                        return false;
                }

                // Must run before the default flags are applied, because the entity is looked up
                // by the name that was just saved.
                SavedOrderTypes.add(cd, name, templateToSave);
                // The last argument is true for the plain default and false for the option
                // default, matching the two checkbox labels.
                if (saveAsDefaultProductCheckBox.isSelected())
                    OrderTemplateHelper.setAsDefaultTemplate(OrderTemplateEntity.getEntity(cd, name, false), instrumentType, cd, true);

                if (saveAsDefaultOptionCheckBox.isSelected())
                    OrderTemplateHelper.setAsDefaultTemplate(OrderTemplateEntity.getEntity(cd, name, false), instrumentType, cd, false);

                return true;
            }
        });
        text_dialog.addExtendedComponent(saveAsDefaultPanel);

        text_dialog.addTextValidator(new EmptyTextValidator(TextDialog.ENTER_NAME));
        text_dialog.addTextValidator(new TooLongTextValidator(TextDialog.NAME_IS_TOO_LONG, MAX_LENGTH));
        text_dialog.setMaxTextLength(MAX_LENGTH);

        // Assumes the name field is a JComboBox whose editor component is a JTextField.
        JTextField field = (JTextField) ((JComboBox) text_dialog.getNameField()).getEditor().getEditorComponent();
        // Selects the whole default name, so that typing replaces it rather than appending to it.
        field.setSelectionEnd(default_name.length());
        field.setSelectionStart(0);

        text_dialog.setNameHint(ENTER_NAME_HINT);
        text_dialog.show(relative_to);
    }
}
