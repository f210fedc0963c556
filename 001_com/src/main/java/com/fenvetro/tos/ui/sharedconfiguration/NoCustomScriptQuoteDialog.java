/*
 * Shows a modal dialog when an imported custom quote script would exceed the limit on custom quote
 * scripts, and asks the user which existing script to replace. The constructor fills the combo box
 * with every CUSTOM-category full quote column, sorted by display text, then builds the content
 * panel around that same combo box. Preview opens a preview of the selected script and leaves the
 * dialog open. OK passes the selected script's key to the listener and closes the dialog, while
 * Cancel or the window close button closes it without calling the listener.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.OkCancelPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.fullquote.CustomQuotePreviewDialog;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.comparator.ToStringComparator;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class NoCustomScriptQuoteDialog extends JDialog {
    /**
     * The limit is used only to format the message, which shows it together with the next number
     * (100 and 101).
     */
    private static final int MAX_CUSTOM_COLUMNS_COUNT = 100;
    private static final String TITLE = LocalizerHook.getString_u
            ("userbase.sharedconfiguration.NoCustomScriptQuoteDialog.Title",
                    "Too many custom quote scripts");
    /**
     * %1$d takes the limit and %2$d takes the limit plus one, so the default text reads "hold only
     * 100 ... importing the 101st".
     */
    private static final String MESSAGE_TEMPLATE = LocalizerHook.getString_u
            ("userbase.sharedconfiguration.NoCustomScriptQuoteDialog.MessageTemplate",
                    "This application can hold only %1$d custom quote scripts, \n" +
                    "and you are importing the %2$dst.");
    private static final String ADVICE = LocalizerHook.getString_u
            ("userbase.sharedconfiguration.NoCustomScriptQuoteDialog.Advice",
                    "Please choose a script to replace:");
    private static final String PREVIEW_BUTTON_LABEL = LocalizerHook.getString_u
            ("userbase.sharedconfiguration.NoCustomScriptQuoteDialog.PreviewButtonLabel",
                    "Preview");

    private final ContextDescriptor cd;
    /**
     * Called only from the OK button, so the listener is told about a confirmed choice and never
     * about a cancel.
     */
    private final CustomQuoteKeyListener keyListener;

    /**
     * The same combo box is placed in the content panel and read by both OK and Preview, so both
     * always act on the item the user currently sees.
     */
    private final JComboBox<TosEntityColumn<FullQuoteEntity>> columnSelectionComboBox =
            UIName.set(new JComboBox<>(), "NoCustomScriptQuoteDialog.1");

    public NoCustomScriptQuoteDialog(ContextDescriptor cd, CustomQuoteKeyListener keyListener)
            throws HeadlessException {
        // The dialog is modal, so showing it blocks the caller until OK, Cancel or closing the
        // window disposes it.
        super(Dialogs.getSharedOwnerFrame(), TITLE, true);
        this.cd = cd;
        this.keyListener = keyListener;

        // The model is filled before the content is built and packed, so pack sizes the combo box
        // to fit its entries.
        initColumnSelectionCombobox();
        setContentPane(buildContent());
        pack();
        setResizable(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    private JPanel buildContent() {
        MainPanel mainPanel = new MainPanel();
        setContentPane(mainPanel);
        JButton okButton = mainPanel.getOkButton();
        // The listener is called before dispose, so it runs while the dialog still exists and the
        // selection can still be read.
        okButton.addActionListener(actionEvent -> {
            keyListener.onkeySelected(getSelectedColumnKey());
            dispose();
        });
        okButton.setText(OkCancelPanel.OK);
        JButton cancelButton = mainPanel.getCancelButton();
        cancelButton.addActionListener(actionEvent -> dispose());
        return mainPanel;
    }

    private void initColumnSelectionCombobox() {
        Map<String, TosEntityColumn<FullQuoteEntity>> columns = FullQuoteColumn.getColumns();
        // The TreeSet orders columns by their string form, and it keeps only one of any columns
        // whose strings compare as equal.
        SortedSet<TosEntityColumn<FullQuoteEntity>> customColumns = new TreeSet<>(
                new ToStringComparator());
        for (TosEntityColumn<FullQuoteEntity> fullQuoteColumn : columns.values()) {
            // Only CUSTOM-category columns are offered, because only custom quote scripts can be
            // replaced.
            if (fullQuoteColumn.getColumnCategory() == ColumnCategory.CUSTOM) {
                customColumns.add(fullQuoteColumn);
            }
        }

        columnSelectionComboBox.setModel(new DefaultComboBoxModel(customColumns.toArray()));
    }

    /**
     * Maps the selected column's name to its custom quote key through
     * CustomQuoteKey.getCustomQuoteIndex.
     */
    private CustomQuoteKey getSelectedColumnKey() {
        @SuppressWarnings("unchecked")
        TosEntityColumn<FullQuoteEntity> selectedColumn = (TosEntityColumn<FullQuoteEntity>) columnSelectionComboBox.getSelectedItem();
        return CustomQuoteKey.getCustomQuoteIndex(selectedColumn.getName());
    }

    public interface CustomQuoteKeyListener {
        void onkeySelected(CustomQuoteKey key);
    }

    private class MainPanel extends DialogContentPane {

        public MainPanel() {
            createContent();
        }

        @Override
        public JPanel createContentPanel() {
            // The message uses the limit and the limit plus one, so the user sees which position
            // the new script would take.
            MultilineLabel messageLabel = UIName.set(new MultilineLabel(String.format
                    (MESSAGE_TEMPLATE, MAX_CUSTOM_COLUMNS_COUNT, MAX_CUSTOM_COLUMNS_COUNT + 1)),
                    "NoCustomScriptQuoteDialog.2");
            MultilineLabel adviceLabel = UIName.set(new MultilineLabel(ADVICE),
                    "NoCustomScriptQuoteDialog.6");
            JButton previewButton = UIName.set(new JButton(
                    new AbstractAction(PREVIEW_BUTTON_LABEL) {
                        @Override
                        public void actionPerformed(ActionEvent actionEvent) {
                            // The preview uses the current selection and does not close this
                            // dialog, so the user can compare several scripts before pressing OK.
                            CustomQuotePreviewDialog.preview(cd, getOwner(),
                                    getSelectedColumnKey());
                        }
                    }), "NoCustomScriptQuoteDialog.3"
            );

            JPanel selectionPanel = UIName.set(new JPanel(new MigLayout("fillx, ins 0")),
                    "NoCustomScriptQuoteDialog.5");
            // The shared size group "preview" gives the combo box and the button the same height,
            // and only the combo box stretches across the width.
            selectionPanel.add(columnSelectionComboBox, "growx, pushx, sgy preview");
            selectionPanel.add(previewButton, "sgy preview");

            // With flowy, the panel stacks from top to bottom: the message, a 20-pixel gap, the
            // advice, then the selection row.
            JPanel content = UIName.set(new JPanel(new MigLayout("fill, ins 0, flowy")),
                    "NoCustomScriptQuoteDialog.4");
            content.add(messageLabel, "gapbottom 20");
            content.add(adviceLabel);
            content.add(selectionPanel, "growx");

            content.setBorder(FormConst.createContainerGapBorder());
            return content;
        }
    }
}
