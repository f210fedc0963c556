package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.DefaultComboBoxModel;

/**
 * Forex specified version of Stock editor.
 * <p>The class adjusts parent class by switching in TIF field only specified TIF should be available.
 */
public class ATForexEditor extends ATStockEditor {
    private DefaultComboBoxModel<String> model;

    /**
     * Constructs the editor.
     * @param cd a context descriptor
     */
    public ATForexEditor(ContextDescriptor cd) {
        super(cd);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // The same list is returned for every order type, so forex TIF choices never depend on the
        // order type.
        model = new DefaultComboBoxModel<>(new String[] {DAY, EXT_AM, EXT_PM, EXTENDED_HOURS, GTC, GTC_EXTENDED,
            MARKET_ON_CLOSE});
    }

    @Override
    public DefaultComboBoxModel<String> switchOrderTTLModel() {
        return model;
    }
}
