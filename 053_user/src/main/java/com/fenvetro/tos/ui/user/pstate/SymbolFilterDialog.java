/*
 * Modal dialog that lets the user choose which position symbols to filter by. The constructor
 * builds a fixed-height scrolling grid and OK/Cancel buttons, then initContent fills the grid from
 * positionSymbols in sorted order, one row per symbol with a checkbox and a description label. A
 * checkbox starts checked when selectedSymbols already holds its symbol. On OK the checked symbols
 * become the new selection; only if it differs is the caller's selectedSymbols map rewritten in
 * place and the flag behind isSelectedSymbolsChanged set. Because the dialog is modal, the caller
 * reads both the map and the flag after it closes.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.OkCancelPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class SymbolFilterDialog extends PreconfiguredDialog implements ActionListener {
    private static final String SYMBOL_FILTER =  LocalizerHook.getString_u("usermonitor.pstate.SymbolFilterDialog.SymbolFilter", "Symbol Filter");

    /**
     * Owned by the caller and rewritten in place on OK, so the caller sees the new selection
     * without a return value; it maps each symbol to its description.
     */
    private final Map<String, String> selectedSymbols;
    /**
     * Symbol-to-description map whose keys decide which checkboxes exist; getDescription consults
     * it before selectedSymbols.
     */
    private final Map<String, String> positionSymbols;

    private final ContextDescriptor cd;

    private SymbolCheckBox[] checkboxList;
    /**
     * Stays false unless OK produced a selection different from the one passed in.
     */
    private boolean isChanged;

    private final JButton ok = UIName.set(new JButton(OkCancelPanel.OK), "SymbolFilterDialog.8");
    private final JButton cancel = UIName.set(new JButton(OkCancelPanel.CANCEL), "SymbolFilterDialog.1");
    private final JPanel content;
    private final Component verticalGlue;

    private final GridBagConstraints gbcItem = new GridBagConstraints();
    private final GridBagConstraints gbcLabel = new GridBagConstraints();
    private final GridBagConstraints glueGbc = new GridBagConstraints();

    public SymbolFilterDialog(ContextDescriptor cd, Map<String, String> positionSymbols, Map<String, String> selectedSymbols, Component component) {
        // The last argument makes the dialog modal; its owner frame is looked up from the context
        // descriptor.
        super(DetachedFrame.lookup(cd), SYMBOL_FILTER, true);
        this.cd = cd;

        Dialogs.addTopmostWindow(this);
        setResizable(false);
        // The given component must be showing on screen, otherwise getLocationOnScreen throws
        // IllegalComponentStateException.
        setLocation(component.getLocationOnScreen());

        this.selectedSymbols = selectedSymbols;
        this.positionSymbols = positionSymbols;

        content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "SymbolFilterDialog.7");
        verticalGlue = Box.createVerticalGlue();

        gbcItem.anchor = GridBagConstraints.WEST;
        gbcItem.fill = GridBagConstraints.HORIZONTAL;

        // REMAINDER ends the row after the label, so each symbol takes exactly one row of checkbox
        // then description.
        gbcLabel.gridwidth = GridBagConstraints.REMAINDER;
        gbcLabel.fill = GridBagConstraints.HORIZONTAL;
        gbcLabel.anchor = GridBagConstraints.WEST;
        gbcLabel.weightx = 1;

        // The glue row soaks up all extra vertical space, keeping the symbol rows packed at the
        // top.
        glueGbc.weighty = 1;

        JPanel buttonPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.CENTER)), "SymbolFilterDialog.3");

        buttonPanel.add(ok);
        buttonPanel.add(cancel);

        JPanel body = UIName.set(new JPanel(new BorderLayout()), "SymbolFilterDialog.4");

        JScrollPane pane = UIName.set(new JScrollPane(content,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension pref = super.getPreferredSize();
                // The height is fixed at 200 pixels so a long list scrolls instead of growing the
                // dialog, while the width still follows the content.
                pref.height = 200;
                // reserve room for the vertical scrollbar
                pref.width += getVerticalScrollBar().getPreferredSize().width;
                return pref;
            }
        }, "SymbolFilterDialog.6");

        pane.getVerticalScrollBar().setUnitIncrement(10);
        body.add(pane, BorderLayout.NORTH);
        body.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(body);
        ok.addActionListener(this);
        cancel.addActionListener(this);

        // Must run last, since it adds rows to content and packs the dialog that the lines above
        // assembled.
        initContent();
    }

    private void initContent() {
        List<String> symbols = new ArrayList<>(positionSymbols.keySet());
        List<JLabel> descriptions = new ArrayList<>();

        // Sorting gives a stable alphabetical order whatever the iteration order of the caller's
        // map.
        Collections.sort(symbols);

        checkboxList = new SymbolCheckBox[symbols.size()];
        // add a checkbox and a description label for every symbol
        for (int i = 0; i < symbols.size(); i++) {
            String symbol = symbols.get(i);

            checkboxList[i] = UIName.set(new SymbolCheckBox(symbol, createSymbolText(symbol)), "SymbolFilterDialog.2");
            // Symbols present only in selectedSymbols get no checkbox, so pressing OK drops them
            // from the selection.
            if (selectedSymbols.containsKey(symbol)) {
                checkboxList[i].setSelected(true);
            }

            content.add(checkboxList[i], gbcItem);

            JLabel description = UIName.set(new JLabel(getDescription(symbol)), "SymbolFilterDialog.5");
            content.add(description, gbcLabel);

            // fixed preferred width so long descriptions don't widen the dialog
            description.setPreferredSize(new Dimension(200, description.getPreferredSize().height));
            descriptions.add(description);
        }
        content.add(verticalGlue, glueGbc);

        // Packing lays the dialog out, so each description label gets the real width the clipping
        // loop below compares against.
        pack();

        for (JLabel descriptionLabel : descriptions) {
            // after repacking we have correct description label width
            String description = descriptionLabel.getText();
            FontMetrics fm = descriptionLabel.getFontMetrics(descriptionLabel.getFont());
            int width = fm.stringWidth(description);
            // Only text wider than its laid-out label is clipped, for example 260 pixels of text
            // in a 200-pixel label.
            if (width > descriptionLabel.getWidth()) {
                // set clipped description at accuracy up to symbol (not pixel)
                descriptionLabel.setText(clipString(fm, description, descriptionLabel.getWidth()));
            }
        }
    }

    private String createSymbolText(String symbol) {
        // The checkbox shows the symbol after FutureUtil.dropDefaultNamespace, using instrument
        // lookups in this dialog's context, while the raw symbol stays in the checkbox for
        // building the selection.
        return FutureUtil.dropDefaultNamespace(symbol, s -> InstrumentAgent.getInstrument(cd, s));
    }

    /**
     * Starts from the width of the ellipsis and adds characters until the total would exceed the
     * available width. With a 9-pixel "...", 7-pixel characters and 40 pixels available, four
     * characters reach 37 and the fifth would make 44, so four characters plus "..." are returned.
     * A string that fits entirely still gets "..." appended, and an empty string yields just
     * "...".
     */
    public static String clipString(FontMetrics fm, String string, int availTextWidth) {
        final String clipString = "...";
        int width = fm.stringWidth(clipString);
        int nChars;
        for (nChars = 0; nChars < string.length(); nChars++) {
            width += fm.charWidth(string.charAt(nChars));
            if (width > availTextWidth) {
                break;
            }
        }
        string = string.substring(0, nChars) + clipString;
        return string;
    }

    public boolean isSelectedSymbolsChanged() {
        return isChanged;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Cancel leaves both the caller's map and the change flag untouched.
        if (event.getSource() == cancel) {
            dispose();
            return;
        }
        Map<String, String> newSelectedSymbols = new HashMap<>();
        // Events from any other source change nothing.
        if (event.getSource() == ok) {
            for (SymbolCheckBox checkBox : checkboxList) {
                if (checkBox.isSelected()) {
                    String symbol = checkBox.getSymbol();
                    newSelectedSymbols.put(symbol, getDescription(symbol));
                }
            }
            // Map equality compares symbols and descriptions, so re-checking the same set counts
            // as no change.
            if (!selectedSymbols.equals(newSelectedSymbols)) {
                selectedSymbols.clear();
                selectedSymbols.putAll(newSelectedSymbols);
                isChanged = true;
            }
            dispose();
        }
    }

    /**
     * Looks in positionSymbols first and falls back to selectedSymbols; returns null when neither
     * map has a description for the symbol.
     */
    private String getDescription(String symbol) {
        String desc = positionSymbols.get(symbol);
        if (desc == null) {
            desc = selectedSymbols.get(symbol);
        }
        return desc;
    }

    /**
     * Keeps the raw symbol apart from the displayed text, which may differ.
     */
    private static class SymbolCheckBox extends JCheckBox {
        private final String symbol;

        public SymbolCheckBox(String symbol, String text) {
            super(text);
            this.symbol = symbol;
        }

        public String getSymbol() {
            return symbol;
        }
    }
}
