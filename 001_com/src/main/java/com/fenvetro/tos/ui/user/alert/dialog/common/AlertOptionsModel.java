/*
 * Collects the option panel models of an alert dialog and passes alert data between them and the
 * alert in both directions. Its description property joins each model's description in getOrder
 * order and is recomputed by dataUpdated.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.user.alert.dialog.validation.TypedAlertValidator;
import com.fenvetro.tos.ui.util.SimpleProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class AlertOptionsModel {
    private final List<AlertOptionsPanelModel> panelModels = new ArrayList<>();
    private final SimpleProperty<String> descriptionProperty = new SimpleProperty<>();
    private final TypedAlertValidator validator;

    /**
     * validator may be null; the no-arg constructor passes null, which getValidator returns as is.
     */
    public AlertOptionsModel(TypedAlertValidator validator) {
        this.validator = validator;
    }

    public AlertOptionsModel() {
        this(null);
    }

    public void addPanelModel(AlertOptionsPanelModel model) {
        panelModels.add(model);
    }

    public void updateAlertData(AlertData alertData){
        panelModels.forEach(model -> model.updateAlertData(alertData));
    }

    /**
     * Null and empty descriptions are dropped before joining; e.g. orders 2 "B", 1 "A", 3 "" give
     * "A, B".
     */
    public void dataUpdated() {
        descriptionProperty.setValue(panelModels.stream()
                .sorted((o1, o2) -> Integer.compare(o1.getOrder(), o2.getOrder()))
                .map(AlertOptionsPanelModel::getDescription)
                .filter(s -> s != null && ! s.isEmpty())
                .collect(Collectors.joining(", ")));
    }

    public void configureFromAlert(AlertData alertData) {
        panelModels.forEach(model -> model.configureFromAlert(alertData));
        dataUpdated();
    }

    public SimpleProperty<String> getDescriptionProperty() {
        return descriptionProperty;
    }

    @Nullable
    public TypedAlertValidator getValidator() {
        return validator;
    }
}
