/*
 * Builds the collapsible Options section of the alert dialog: a drop-down panel whose content
 * stacks a submit-options panel, an expiration panel, a right-hand panel and a bottom panel, all
 * sharing one AlertOptionsModel. When the wrapper delivers an alert, the model is configured from
 * it. The title label follows the model's description property, so the header sums up the chosen
 * options.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AlertOptionsPanel extends DropDownPanel {

    private static final String TITLE = LocalizerHook.getString_u("userbase.alert.dialog.common.AlertOptionsPanel." +
            "Title", "Options:");
    private final JLabel title = UIName.set(new JLabel(), "AlertOptionsPanel.4");
    private final AlertOptionsModel model;

    public AlertOptionsPanel(ContextDescriptor cd, AlertOptionsModel model, AlertListenerWrapper wrapper) {
        this(cd, model, null, null, wrapper);
    }

    /**
     * Both right and bottom are optional. A null right falls back to a reverse crossover panel on
     * the same model, and a null bottom falls back to an empty panel, so the content always has
     * four children.
     */
    public AlertOptionsPanel(ContextDescriptor cd, AlertOptionsModel model, JComponent right, JComponent bottom, AlertListenerWrapper wrapper) {
        super(TITLE);
        this.model = model;
        setTitle(title);
        JComponent left = UIName.set(new AlertOptionsSubmitPanel(cd, model), "AlertOptionsPanel.2");
        JComponent expire = UIName.set(new AlertOptionsExpirePanel(cd, model), "AlertOptionsPanel.3");
        right = right == null ? UIName.set(new AlertOptionsReverseCrossoverPanel(model), "AlertOptionsPanel.5") : right;
        bottom = bottom == null ? UIName.set(new JPanel(), "AlertOptionsPanel.30") : bottom;
        setContent(getContentPanel(left, right, bottom, expire));
        wrapper.setAlertListener(this::alertSetted);
        model.getDescriptionProperty().addListener(title::setText);
        // Seeds the label with the current description, in addition to the listener registered
        // above.
        title.setText(model.getDescriptionProperty().getValue());
    }

    private void alertSetted(AlertData alert) {
        model.configureFromAlert(alert);
    }

    /**
     * Children are stacked top to bottom as left, expire, right, bottom, which is not the
     * parameter order.
     */
    private static JPanel getContentPanel(JComponent left, JComponent right, JComponent bottom, JComponent expire) {
        JPanel content = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0)), "AlertOptionsPanel.1");
        content.setBorder(CreateAlertPanel.CONTENT_BORDER);
        content.add(left);
        content.add(expire);
        content.add(right);
        content.add(bottom);
        return content;
    }
}
