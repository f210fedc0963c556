/*
 * Builds the Swing row for one classic scan filter: an optional type label, a field drop-down, an
 * editor that is either a low/high range editor or a Call/Put combo, a matches counter and a
 * remove button. User actions go to FilterProcessorPanelModel (field choice, option type,
 * removal), and the model's events come back through ModelListener to refresh the row. The
 * EventController guards the field drop-down: while updateViewFromModel refills it, ec.busy()
 * makes the item listener return, so changes made in code are not treated as user choices. The
 * field list is filled only when the model fires modelChanged.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.qdext.scanner.Histogram;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import static com.fenvetro.tos.ui.user.scanner.ScanPanels.BACKGROUND_GETTER;
import static com.fenvetro.tos.ui.user.scanner.ScanPanels.MATCHES;
import static com.fenvetro.tos.ui.user.scanner.ScanPanels.MATCHES_COUNT_LABEL_COLOR_SCHEME;
import static com.fenvetro.tos.ui.user.scanner.ScanPanels.MATCHES_LABEL_COLOR_SCHEME;
import static com.fenvetro.tos.ui.user.scanner.ScanPanels.NONE;
import static com.fenvetro.tos.ui.user.scanner.ScanPanels.PANEL_SIZE_GETTER;
import static com.fenvetro.tos.util.WatchListModel.EMPTY_HISTOGRAM;

/**
 * GUIs for a "filter processor" (consists of: a name, low/high values and remove button)
 */
public class FilterProcessorPanel {
    private final CustomPanel content;
    private final JLabel typeLabel; // like "Stock" or "Fundamental"
    private final ScanFieldComboBoxPanel scanFieldComboBoxPanel =
        UIName.set(new ScanFieldComboBoxPanel(), "FilterProcessorPanel.3"); // "Name" drop-down
    private final JPanel editorPanel; // contains filter editor (defaultEditor or optionTypePanel)
    private final LowHighEditorPanel defaultEditor; // default filter editor panel
    private final JPanel optionTypePanel;
    private final JComboBox<String> optionTypeEditor =
        UIName.set(new JComboBox<>(), "FilterProcessorPanel.1"); // Call/Put
    private final CustomLabel matchesCountLabel; // number of matches for current filter
    /**
     * Entered and left around the drop-down refill in updateViewFromModel; the item listener
     * checks it to ignore the events that refill produces.
     */
    private final EventController ec = new EventController();
    private final FilterProcessorPanelModel model;

    FilterProcessorPanel(FilterProcessorPanelModel model) {
        this.model = model;
        scanFieldComboBoxPanel.resetByLabel(model.getFilterLabel());
        content = UIName.set(new CustomPanel(new EnhancedGridBagLayout()), "FilterProcessorPanel.10");
        content.setLayoutSizeSchemeGetter(PANEL_SIZE_GETTER);
        content.setColorSchemeGetter(BACKGROUND_GETTER);

        // A one-unit empty border on the right, used as the separator between cells; the same
        // instance is shared by several components.
        Border rightBorder = new SeahorseEmptyBorder(0f, 0f, 0f, 1f);
        scanFieldComboBoxPanel.setFontSizeDimension(new FontSizeDimension(15f, null));
        optionTypeEditor.addItem(model.getCallItemString());
        optionTypeEditor.addItem(model.getPutItemString());

        // Added after both items, so the automatic selection of the first item on insertion does
        // not reach the model. Later selections made in code, such as setSelectedItem in
        // updateViewFromModel, do reach it, and setOptionType then notifies outside listeners.
        optionTypeEditor.addActionListener(e -> model.setOptionType(
            optionTypeEditor.getItemAt(optionTypeEditor.getSelectedIndex())
        ));

        // create remove button
        IconButton removeButton = UIName.set(new IconButton(
            TosIconFactory.getRemoveIcon()),
            "FilterProcessorPanel.2"
        );
        // The row does not remove itself; the model hands itself to its remove consumer, and the
        // owner decides what to do.
        removeButton.addActionListener(e -> model.onRemoval());

        JPanel center = UIName.set(new CustomPanel(new EnhancedGridBagLayout()), "FilterProcessorPanel.11");
        center.add(scanFieldComboBoxPanel, new GridBagConstraints());

        // create combo-box listener
        ItemListener comboBoxListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // True only while updateViewFromModel repopulates the list, so the model is not
                // told the field changed when it only redrew.
                if (ec.busy())
                    // avoid the model update
                    return;

                Optional<ScannerField> selected = scanFieldComboBoxPanel.getSelectedField();
                // An empty selection happens, for example, right after removeAllItems.
                if (!selected.isPresent())
                    // skip empty selection
                    return;

                // Order matters here: setScanField fires scanFieldChanged, which swaps the editor,
                // before the histogram is cleared and before outside code is told the user changed
                // the field.
                model.setScanField(selected.get());
                // Passing true here, and false in the other setHistogram calls, limits the value
                // reset to a field change made by the user.
                defaultEditor.setHistogram(EMPTY_HISTOGRAM, true);
                // want to reset the values on user's action only
                model.fireScanFieldChangedByUser();
            }
        };

        scanFieldComboBoxPanel.addItemListener(comboBoxListener);

        // set the view
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        // Created for every row, but added to the layout only in stock-hacker mode; otherwise its
        // text and border are set but it is never shown.
        typeLabel = ScanPanels.createLeftLabel(null);
        typeLabel.setBorder(rightBorder);
        typeLabel.setText(model.getFilterLabel().getTextAbbreviated());

        Border leftmostBorder = new SeahorseEmptyBorder(0f, 0.8f, 0f, 0f);
        // Whichever component is leftmost gets the left border: the type label in stock-hacker
        // mode, or the field panel otherwise, which then needs both borders through a compound
        // border.
        if (model.isStockHacker()) {
            // assemble borders
            typeLabel.setBorder(leftmostBorder);
            center.setBorder(rightBorder);

            content.add(typeLabel, gbc);
        } else {
            center.setBorder(
                new SeahorseCompoundBorder(leftmostBorder, rightBorder)
            );
        }

        content.add(center, gbc);
        // editor panel
        editorPanel = UIName.set(new JPanel(new BorderLayout()), "FilterProcessorPanel.9");
        editorPanel.setBorder(rightBorder);
        // The same constraints object is reused, so EAST and weightx 0.3 also apply to later
        // components until they are overridden; here they give the editor a share of the extra
        // width.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0.3;

        // use a default editor
        defaultEditor = new LowHighEditorPanel(
            model.getLowHighEditorModel(),
            this::setMatchesCountLabel
        );
        // The range editor is shown at first; updateEditorPanel swaps in optionTypePanel when the
        // model holds the option-type field.
        editorPanel.add(defaultEditor.getPanel());

        content.add(editorPanel, gbc);

        // add matches panel
        CustomLabel matchesLabel = UIName.set(new CustomLabel(MATCHES, SwingConstants.CENTER), "FilterProcessorPanel.4");
        matchesLabel.setColorSchemeGetter(MATCHES_LABEL_COLOR_SCHEME);
        matchesLabel.setFontSettings(new FontSettings(FontSize.SMALL, FontStyle.BOLD));
        matchesLabel.setVerticalAlignment(SwingConstants.TOP);

        matchesCountLabel = UIName.set(new CustomLabel(NONE, SwingConstants.CENTER), "FilterProcessorPanel.8");
        matchesCountLabel.setColorSchemeGetter(MATCHES_COUNT_LABEL_COLOR_SCHEME);
        matchesCountLabel.setFontSettings(new FontSettings(FontSize.BIG, FontStyle.BOLD));
        matchesCountLabel.setVerticalAlignment(SwingConstants.TOP);

        CustomPanel matchesPanel = UIName.set(new CustomPanel(new VerticalFlowLayout()), "FilterProcessorPanel.6");
        matchesPanel.add(matchesCountLabel);
        matchesPanel.add(matchesLabel);
        matchesPanel.setLayoutSizeSchemeGetter(
            new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(Float.valueOf(7f), null)))
        );
        matchesPanel.setBorder(rightBorder);

        // The matches panel and the remove button take no extra width. The one-unit bottom inset
        // applies only to the matches panel and is reset to 0 before the button is added.
        gbc.weightx = 0.0;
        gbc.insets.bottom = 1;
        gbc.fill = GridBagConstraints.BOTH;
        content.add(matchesPanel, gbc);

        gbc.insets.bottom = 0;
        gbc.fill = GridBagConstraints.NONE;
        content.add(removeButton, gbc);

        // create option type panel
        optionTypePanel = UIName.set(new JPanel(new GridBagLayout()), "FilterProcessorPanel.5");
        optionTypePanel.add(optionTypeEditor, new GridBagConstraints());

        // Registered last, so model events cannot reach the row before all of its components
        // exist.
        model.addModelListener(new ModelListener());
    }

    public JPanel getContent() {
        return content;
    }

    /**
     * Updates the view from the model
     */
    private void updateViewFromModel() {
        ec.enter();
        // Rebuilds the list from the model's sorted fields and then selects the current field; all
        // of this happens inside the guard.
        scanFieldComboBoxPanel.removeAllItems();
        scanFieldComboBoxPanel.addItems(model.getOrderedFilterFields());
        scanFieldComboBoxPanel.setSelectedItem(model.getScanField());
        ec.leave();

        // This runs outside the guard, so setting the option type goes through the combo's action
        // listener and back into model.setOptionType; for other fields the histogram is cleared
        // without the reset flag.
        if (model.isOptionTypeField()) {
            optionTypeEditor.setSelectedItem(model.getOptionType());
        } else {
            defaultEditor.setHistogram(EMPTY_HISTOGRAM, false);
        }
    }

    /**
     * Updates the editor panel from the model by choosing a suitable editor type
     */
    private void updateEditorPanel() {
        // Removes and re-adds the editor, so only one editor is ever inside editorPanel;
        // trueRepaint then redraws it.
        editorPanel.removeAll();
        if (model.isOptionTypeField()) {
            editorPanel.add(optionTypePanel);
        } else  {
            editorPanel.add(defaultEditor.getPanel());
        }
        Util.trueRepaint(editorPanel);
    }

    private void setMatchesCountLabel(int matches) {
        // Any count of zero or less shows NONE: for example, 0 shows NONE and 12 shows "12".
        matchesCountLabel.setText(matches > 0 ? Integer.toString(matches) : NONE);
    }

    /**
     * Maps each model event to one view update: a field change swaps the editor, a full model
     * change refills the row, and histogram and count events go to the range editor and the
     * counter.
     */
    private class ModelListener implements FilterProcessorPanelModel.Listener {

        @Override
        public void scanFieldChanged() {
            updateEditorPanel();
        }

        @Override
        public void modelChanged() {
            updateViewFromModel();
        }

        @Override
        public void histogramUpdated(Histogram histogram) {
            defaultEditor.setHistogram(histogram, false);
        }

        @Override
        public void matchesCountUpdated() {
            setMatchesCountLabel(model.getMatchesCount());
        }
    }
}
