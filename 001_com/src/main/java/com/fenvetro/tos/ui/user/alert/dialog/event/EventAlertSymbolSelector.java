/*
 * Symbol field for the event alert dialog that mirrors the symbol between the alert model and the
 * symbol property of its own context. Model changes go into the property, fired property changes
 * go back into the model, and the field's validity is reported to the model.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;

/**
 * Symbol selector for corporate event alert dialog.
 */
public class EventAlertSymbolSelector extends SymbolSelector {

    private final EventAlertModel alertModel;

    public EventAlertSymbolSelector(ContextDescriptor cd, EventAlertModel alertModel) {
        super(cd, SymbolValidator.COMPOSITE);
        this.alertModel = alertModel;
        alertModel.addAndFireSymbolChangeListener(() -> {
            SymbolProperty.KEY.setValue(this.cd, alertModel.getSymbol());
        });
        symbolField.addPropertyChangeListener("textFieldTextValid", evt -> {
            alertModel.setSymbolSelectorValid(!symbolField.isErrorState());
        });
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        super.propertyFired(key);
        // alertModel stays null until the constructor body runs, so a property event that arrives
        // during super(...) is ignored.
        if (key == SymbolProperty.KEY && alertModel != null) {
            alertModel.setSymbol(getSymbol());
        }
    }

}
