package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.DefaultComboBoxModel;

/**
 * Fund-specified version of Stock editor.
 * <p>The class adjusts parent class by changing TIF field availability
 * only specified TIF should be available.
 * Also appropriate Order Types are only allowed for Funds.
 */
public class ATFundEditor extends ATStockEditor {
    private DefaultComboBoxModel<String> ttlModel;

    /**
     * Constructs the editor.
     * @param cd a context descriptor
     */
    public ATFundEditor(ContextDescriptor cd) {
        super(cd);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // Funds allow only the DAY time in force.
        ttlModel = new DefaultComboBoxModel<>(new String[] {DAY});
    }

    @Override
    protected Object[] getAllowedOrderTypes() {
        // May specify what kind of order type user can select (Fund)
        return new Object[] {AMOUNT, MARKET};
    }

    @Override
    public DefaultComboBoxModel<String> switchOrderTTLModel() {
        // Returned regardless of order type.
        return ttlModel;
    }
}
