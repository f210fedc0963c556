/*
 * Pair of grouped radio buttons that let the user choose between alerts on any such event and
 * alerts on listed events only. Each button writes its subtype to the alert model when selected,
 * and selects itself when the model's subtype matches. On a symbol or calendar category change,
 * the ANY button is disabled while the symbol is empty and the model is forced to CONCRETE.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class EventAlertSubtypePanel extends JPanel {

    public EventAlertSubtypePanel(EventAlertModel alertModel) {
        super(new VerticalFlowLayout());

        ButtonGroup buttonGroup = new ButtonGroup();

        addRadioButton(buttonGroup, alertModel, EventAlertSubtype.ANY, ANY_CORP_SUBTYPE);
        addRadioButton(buttonGroup, alertModel, EventAlertSubtype.CONCRETE, CONCRETE_CORP_SUBTYPE);
    }

    private void addRadioButton(ButtonGroup buttonGroup, EventAlertModel model,
                                EventAlertSubtype subtype, String text) {
        SubtypeRadioButton radioButton = new SubtypeRadioButton(model, subtype, text);
        buttonGroup.add(radioButton);
        add(radioButton);
    }

    private static class SubtypeRadioButton extends JRadioButton {

        SubtypeRadioButton(EventAlertModel alertModel, EventAlertSubtype eventAlertSubtype, String text) {
            super(text);
            addItemListener(event -> {
                // The item listener also fires on deselection, so only the button being selected
                // updates the model.
                if (isSelected())
                    alertModel.setEventAlertSubtype(eventAlertSubtype);
            });

            alertModel.addAndFireSubtypeListener(() -> {
                if (eventAlertSubtype == alertModel.getEventAlertSubtype())
                    setSelected(true);
            });

            alertModel.addAndFireSymbolChangeListener(() -> {
                disableAnySubtypeIfNeeded(alertModel, eventAlertSubtype);
            });

            alertModel.addAndFireCalendarCategoryListener(() -> {
                disableAnySubtypeIfNeeded(alertModel, eventAlertSubtype);
            });

        }

        /**
         * Runs for both buttons, so an empty symbol can set CONCRETE twice; the second call
         * repeats the same value.
         */
        private void disableAnySubtypeIfNeeded(EventAlertModel alertModel, EventAlertSubtype eventAlertSubtype) {
            if (eventAlertSubtype == EventAlertSubtype.ANY) {
                // Only the ANY button is enabled or disabled here; the CONCRETE button stays
                // enabled.
                getModel().setEnabled(!alertModel.isSymbolEmpty());
            }
            if (alertModel.isSymbolEmpty()) {
                alertModel.setEventAlertSubtype(EventAlertSubtype.CONCRETE);
            }
        }
    }

    private static final String ANY_CORP_SUBTYPE = LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertSubtypePanel.AnyCorpSubtype", "Notify of any such event");
    private static final String CONCRETE_CORP_SUBTYPE = LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertSubtypePanel.ConcreteCorpSubtype", "Notify only of events below:");
}
