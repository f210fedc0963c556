/*
 * Offers dictionary keys in a combo, shown by name and matched by id. When configured, the base
 * class selects the key whose id equals the receiver's dictionary id. updateRequest writes the
 * selected key's id to the request as its dictionary id, so both directions use the same id.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertReceiver;
import com.fenvetro.tos.data.dict.DictionaryKey;

import javax.swing.JComboBox;

/**
 * Sets dictionary receiver from selected item in combo box.
 *
 */
public class DictionaryView extends AbstractComboView<DictionaryKey> {

    /** {@inheritDoc} */
    @Override
    public void updateRequest(CreateAlertReceiversRequest request) {
        DictionaryKey key = getSelectedItem();
        request.setDictionaryId(getIdFromItem(key));
    }

    @Override
    protected String getUserNames() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected JComboBox<DictionaryKey> createContent() {
        // Overrides the base combo only to give it a component name of its own.
        return UIName.set(new JComboBox<>(), DictionaryView.class.getSimpleName() + ".1");
    }

    @Override
    protected Integer getIdFromReceiver(AlertReceiver receiver) {
        return receiver.getDictionaryId();
    }

    @Override
    protected Integer getIdFromItem(DictionaryKey item) {
        return item.getId();
    }

    @Override
    protected String getGuiName(DictionaryKey item) {
        return item.getName();
    }
}
