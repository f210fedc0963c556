/*
 * Builds the panel for Bezier smoothing and loads an approximator of the same type. It then checks
 * that each direct child other than a checkbox is enabled.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.toschart.facade.productcurve.ApproximationType;
import org.junit.jupiter.api.Test;

import java.awt.Component;

import javax.swing.JCheckBox;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A curve that already has a smoothing line opens with its power control usable.
 */
class ProductCurveSmoothLinePanelTest {

    @Test
    void loadedApproximatorEnablesThePowerControl() {
        ProductCurveSmoothLinePanel panel = new ProductCurveSmoothLinePanel(ApproximationType.BEZIER);
        panel.setApproximator(ApproximationType.BEZIER.createApproximator());

        for (Component component : panel.getComponents()) {
            // Checkboxes are left out of the check; getName labels a failing component in the
            // message and may be null.
            if (!(component instanceof JCheckBox)) {
                assertTrue(component.isEnabled(), component.getName());
            }
        }
    }
}
