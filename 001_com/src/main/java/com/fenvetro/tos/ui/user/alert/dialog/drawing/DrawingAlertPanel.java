/*
 * Builds the drawing-alert editor panel on top of CreateAlertPanel from four sections: condition,
 * chart preview, notification and expiration options. The condition and preview sections share the
 * DrawingAlertModel. The options section gets the alert options model plus a
 * DrawingAlertListenerWrapper around that model. Each component created here gets a fixed UIName.
 */
package com.fenvetro.tos.ui.user.alert.dialog.drawing;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class DrawingAlertPanel extends CreateAlertPanel<DrawingAlertModel> {

    public DrawingAlertPanel(ContextDescriptor cd, DrawingAlertModel alertModel, ComboBoxModel<AlertType> alertTypeModel,
        AlertOptionsModel alertOptionsModel)
    {
        super(cd, alertTypeModel, alertOptionsModel, alertModel);
    }

    @Override
    protected JComponent[] getSections() {
        // Sections are returned in this order; getNotificationDDPanel comes from the base class.
        return new JComponent[] {getConditionDDPanel(), getPreview(), getNotificationDDPanel(), getOptionsDDPanel()};
    }

    @Override
    protected DropDownPanel getConditionDDPanel() {
        // A static section titled with SECTION_TEXT whose header row holds only the "Drawing"
        // label, followed by the condition content.
        return new StaticSection(SECTION_TEXT,
            (JComponent) UIName.set(new DefaultTitlePanel(new Component[] {getAlertTypeLabel()}, null), "DrawingAlertPanel.1"),
            getConditionPanelContent());
    }

    @Override
    protected JPanel getConditionPanelContent() {
        // The condition panel also gets the base class's alertNotePanel.
        return (JPanel) UIName.set(new DrawingAlertConditionPanel(cd, alertModel, alertNotePanel), "DrawingAlertPanel.2");
    }

    /**
     * These static strings are set when the class loads, before any instance method runs, so
     * declaring them below their users is harmless.
     */
    private static final String SECTION_TEXT =
        LocalizerHook.getString_u("userbase.alert.dialog.drawing.DrawingAlertPanel.SectionText", "Notify me on");
    private static final String ALERT_TYPE_LABEL =
        LocalizerHook.getString_u("userbase.alert.dialog.drawing.DrawingAlertPanel.AlertTypeLabel", "Drawing");
    /**
     * Public so other classes can reuse the localized expiration label.
     */
    public static final String EXPIRATION_OPTIONS =
        LocalizerHook.getString_u("userbase.alert.dialog.drawing.DrawingAlertPanel.ExpirationOptions", "Expiration options:");

    @Override
    protected DropDownPanel getOptionsDDPanel() {
        // The wrapper gives the expiration panel access to the drawing model.
        return (DropDownPanel) UIName.set(
            new DrawingAlertExpirationOptionsPanel(cd, alertOptionsModel, new DrawingAlertListenerWrapper(alertModel)),
            "DrawingAlertPanel.5");
    }

    private DropDownPanel getPreview() {
        return (DropDownPanel) UIName.set(new DrawingAlertChartPanel(cd, alertModel), "DrawingAlertPanel.3");
    }

    private static Component getAlertTypeLabel() {
        return UIName.set(new FlatLabel(ALERT_TYPE_LABEL), "DrawingAlertPanel.4");
    }

}
