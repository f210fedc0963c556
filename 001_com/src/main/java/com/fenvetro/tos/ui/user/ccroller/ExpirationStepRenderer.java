/*
 * Turns expiration-step combo values into labels, using one shared renderer instance: -1 becomes
 * the one-week text, and any other integer n becomes the month text with n filled in.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;

import java.awt.Component;

import javax.swing.JList;

/**
 * Renderer for expiration step combo box.
 */
final class ExpirationStepRenderer extends SeahorseComboBoxRenderer<Object> {
    private static final long serialVersionUID = 6076737189849629392L;
    private static final String WEEK_PLUS = LocalizerHook.getString_u("userbase.ccroller.ExpirationStepRenderer.WeekPlus", "+1 WEEK");
    /**
     * Built once; the constructor is private, so getInstance is the only way to reach it.
     */
    private static final ExpirationStepRenderer INSTANCE = UIName.set(new ExpirationStepRenderer(), "ExpirationStepRenderer.1");

    private static final String MONTH_PLUS_FORMAT = LocalizerHook.getString_u("userbase.ccroller.ExpirationStepRenderer.Month", "+ %d MONTH");

    /**
     * Returns static instance.
     * @return static instance.
     */
    public static ExpirationStepRenderer getInstance() {
        return INSTANCE;
    }

    private ExpirationStepRenderer() {}

    @Override
    public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        String text;
        // Values must be Integer or null. -1 shows "+1 WEEK", 3 is formatted as "+ 3 MONTH", and
        // null gives an empty cell; the resulting text is passed on to the base renderer.
        if (value != null && (Integer) value == -1) {
            text = WEEK_PLUS;
        } else {
            text = value != null ? String.format(MONTH_PLUS_FORMAT, (Integer) value) : "";
        }
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
