package com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.event.CalendarCategoryType;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.util.List;
import java.util.stream.Collectors;

public abstract class SymbolAlertDataVisitor<T extends CalendarActivity> extends MultiwayAlertDataVisitor<T> {
    SymbolAlertDataVisitor(
        ContextDescriptor cd, EventAlertModel model,
        AlertField defaultField, AlertField multiwayField, Class<T> tClass, CalendarCategoryType type)
    {
        super(cd, model, defaultField, multiwayField, tClass, type);
    }

    /**
     * {@inheritDoc}
     *
     * In case of corporate action, one calendar alert can relate to not one symbol but to several symbols.
     *
     * In short:
     *  1/ If one alert can be referred to one activity, we can treat this event as concrete alert
     *  2/ If alert can't be referred to one activity, this alert will always treat as alert with ANY field,
     *      and it will be divided to several alerts, one per symbol
     */
    @Override
    public List<AlertData> getAlerts() {
        if (model.isConcrete()) {
            return super.getAlerts();
        }
        // A composite model symbol is split into one ANY alert per symbol, so a composite of two
        // symbols yields two alerts.
        final List<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols(model.getSymbol());
        return symbols
            .stream()
            .map(symbol -> getMultiEventAlert(createNewAlert(symbol), multiwayField))
            .collect(Collectors.toList());
    }

    @Override
    protected AlertData createNewAlert() {
        final AlertData alertData = super.createNewAlert();
        // The full model symbol goes on every new alert; it is replaced per symbol below, and by
        // the activity's symbol for concrete alerts.
        alertData.setSymbol(model.getSymbol());
        return alertData;
    }

    private AlertData createNewAlert(String symbol) {
        // One null or empty symbol aborts the whole list with IllegalArgumentException.
        if (symbol == null || symbol.isEmpty()) {
            throw new IllegalArgumentException("Calendar or futures liquidation alerts must have a symbol");
        }
        final AlertData alertData = createNewAlert();
        alertData.setSymbol(symbol);
        return alertData;
    }

    @Override
    void customizeConcreteAlert(AlertData alertData, T activity) {
        super.customizeConcreteAlert(alertData, activity);
        // The activity's own symbol replaces the model's, which may be composite.
        alertData.setSymbol(activity.getSymbol());
    }
}
