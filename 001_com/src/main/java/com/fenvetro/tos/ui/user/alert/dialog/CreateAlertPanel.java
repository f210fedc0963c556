/*
 * Builds the Swing content of one panel in the create-alert dialog around a shared alert model.
 * The constructor wires a notify-with model to that alert model and creates the alert-type combo
 * box and the note panel. getPanel fills a vertical content panel once with the sections a
 * subclass returns from getSections and wraps it in a scroll pane. Subclasses supply the sections,
 * the condition content and the options drop-down. They build the condition section and the
 * notification drop-down with the helper methods here.
 */
package com.fenvetro.tos.ui.user.alert.dialog;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotePanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotifyWithDropDown;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotifyWithModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotifyWithPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * A common abstract class for the panels to be shown in "Create Alert" dialog.
 *
 * @param <T> an instance of the corresponding model
 */
public abstract class CreateAlertPanel<T extends AlertModel> {

    public static final Border CONTENT_BORDER = new SeahorseEmptyBorder(0.5f);
    public static final Border CONDITION_PANEL_BORDER = new SeahorseEmptyBorder(1.5f);

    /**
     * Both labels are looked up once, when the class is loaded, and are shared by every panel.
     */
    private static final String STATIC_SECTION_TEXT =
        LocalizerHook.getString_u("userbase.alert.dialog.CreateAlertPanel.StaticSectionText",
            "Notify me on");
    private static final String WARNING_PANEL_LABEL =
        LocalizerHook.getString_u("userbase.alert.dialog.WarningPanel.WarningPanelLabel",
            "These settings will be applied for all alerts");

    protected final ContextDescriptor cd;
    /**
     * Field initializers run before the constructor body, so this panel already exists when the
     * constructor hands it to the notify-with model, before any section is added to it.
     */
    protected final JPanel content = UIName.set(new JPanel(new VerticalLineLayout()), "CreateAlertPanel.4");
    private final AlertNotifyWithModel alertNotificationsModel;
    protected final AlertOptionsModel alertOptionsModel;
    protected JComboBox<AlertType> alertTypeComboBox;
    protected AlertNotePanel alertNotePanel;
    protected T alertModel;

    protected CreateAlertPanel(ContextDescriptor cd, ComboBoxModel<AlertType> comboBoxModel,
        AlertOptionsModel alertOptionsModel, T alertModel)
    {
        this.alertModel = alertModel;
        this.cd = cd;
        // The notify-with model gets the same content panel that getPanel fills later, plus the
        // alert model this panel edits.
        alertNotificationsModel = new AlertNotifyWithModel(cd, content, alertModel);
        this.alertOptionsModel = alertOptionsModel;
        //noinspection unchecked
        FlatComboBox<AlertType> alertTypeComboBox = new FlatComboBox<>(comboBoxModel);
        // Shows each alert type by its GUI name rather than its toString text.
        alertTypeComboBox.setRenderer(new SeahorseComboBoxRenderer<>(AlertType::getGuiName));
        this.alertTypeComboBox = UIName.set(alertTypeComboBox, "CreateAlertPanel.7");
        alertNotePanel = UIName.set(new AlertNotePanel(alertModel), "CreateAlertPanel.1");
    }

    public JComponent getPanel() {
        // Sections are added only on the first call, and null entries from getSections are
        // skipped. Each call wraps the same content in a new scroll pane, and a Swing component
        // has only one parent, so content moves to the newest pane.
        if (content.getComponentCount() == 0) {
            Stream.of(getSections()).filter(s -> s != null).forEach(content::add);
        }
        final JScrollPane jScrollPane = UIName.set(new JScrollPane(content,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED , JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
            "CreateAlertPanel.6");
        // One unit step, an arrow click or one wheel notch, scrolls 10 pixels.
        jScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        return jScrollPane;
    }

    public void dispose() {}

    protected abstract JComponent[] getSections();

    protected JComponent getConditionDDPanel() {
        // The section header holds only the alert-type combo box, and the subclass's condition
        // content is the body.
        return new StaticSection(STATIC_SECTION_TEXT,
            UIName.set(new DefaultTitlePanel(new Component[] {getAlertTypeComboBox()}, null),
                "CreateAlertPanel.2"),
            getConditionPanelContent());
    }

    protected abstract JPanel getConditionPanelContent();

    protected abstract DropDownPanel getOptionsDDPanel();

    protected DropDownPanel getNotificationDDPanel() {
        // The warning line is appended to this list, so overrides of getNotifyWithSections must
        // return a mutable list.
        List<JComponent> list = getNotifyWithSections();
        list.add(new WarningPanel());
        return UIName.set(new AlertNotifyWithDropDown(alertNotificationsModel, list), "CreateAlertPanel.5");
    }

    protected List<JComponent> getNotifyWithSections() {
        // Wrapped in an ArrayList because a singleton collection cannot be added to, and
        // getNotificationDDPanel appends to the result.
        return new ArrayList<>(Collections.singleton(
            UIName.set(new AlertNotifyWithPanel(cd, alertNotificationsModel), "CreateAlertPanel.8")));
    }

    protected AlertNotifyWithModel getNotificationModel() {
        return alertNotificationsModel;
    }

    public JComboBox<AlertType> getAlertTypeComboBox() {
        return alertTypeComboBox;
    }

    /**
     * One left-aligned label telling the user that the notification settings apply to all alerts,
     * coloured by the given foreground keys.
     */
    private static class WarningPanel extends JPanel {

        public WarningPanel() {
            super(new BorderLayout());
            CustomLabel label = UIName.set(new CustomLabel(WARNING_PANEL_LABEL), "CreateAlertPanel.3");
            add(label, BorderLayout.WEST);
            label.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_206));
        }
    }


}
