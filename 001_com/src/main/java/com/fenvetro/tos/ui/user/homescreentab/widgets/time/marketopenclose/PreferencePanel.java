/*
 * Shows an "Exchange:" label above a combo box of exchange summaries, stacked vertically, and
 * lists each summary by its name. An ExchangeListModel fills the combo through updateModel, which
 * rebuilds the items only when the list has changed since the last call. getSelected and
 * setSelected read and write the combo's selection directly.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.marketopenclose;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui.LAFAwareColorPalette;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Class that handles layout for the Preference Panel
 */
public class PreferencePanel extends JPanel {
    
    public PreferencePanel(){
        super();
        setBorder(new SeahorseEmptyBorder(0F,0F,0F,1F));
        setLayout(new SeahorseVerticalLineLayout(0F, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.ALL));
        // The label's colors come from the palette's default message getter, so the label follows
        // the current look and feel.
        CustomLabel exchangeLabel = UIName.set(new CustomLabel(EXCHANGE), "PreferencePanel.3");
        exchangeLabel.setColorSchemeGetter(LAFAwareColorPalette.getDefaultMessageGetter());
        add(exchangeLabel);
        // The renderer casts each item to ExchangeSummary and hands its name to the default
        // renderer, so the combo shows names and not toString output. Every item added must
        // therefore be an ExchangeSummary.
        exchangeListBox.setRenderer((ListCellRenderer) UIName.set(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                value = ((ExchangeSummary)value).getName();
                Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                return component;
            }
        }, "PreferencePanel.2"));
        add(exchangeListBox);
    }
    
    /**
     * Localized label text, with a left-aligned HTML fallback.
     */
    private static final String EXCHANGE = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.time.marketopenclose.PreferencePanel.Exchange", 
        "<html><body style='text-align: left'>Exchange:");
    private final JComboBox<ExchangeSummary> exchangeListBox = UIName.set(new JComboBox(), "PreferencePanel.1");
    /**
     * The list that updateModel applied last. It is null until the first call, so the first call
     * always fills the combo because no list equals null.
     */
    private List<ExchangeSummary> exchangeSummaryList;

    public ExchangeSummary getSelected() {
        return (ExchangeSummary) exchangeListBox.getSelectedItem();
    }

    public void setSelected(ExchangeSummary selected) {
        exchangeListBox.setSelectedItem(selected);
    }

    public void updateModel(ExchangeListModel model) {
        List<ExchangeSummary> newList = model.getExchangeList();
        // List.equals compares element by element, so an equal list leaves the items and the
        // current selection untouched.
        if (newList.equals(exchangeSummaryList)) return;
        exchangeSummaryList = newList;
        // The combo is emptied before refilling so no stale exchanges remain. After the refill,
        // the default combo model selects the first added item.
        exchangeListBox.removeAllItems();
        model.getExchangeList().forEach(exchangeListBox::addItem);
    }
}
