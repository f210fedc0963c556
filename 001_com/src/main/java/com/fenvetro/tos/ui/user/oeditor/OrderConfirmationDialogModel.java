/*
 * Abstract model behind the order confirmation dialog: subclasses decide how the save and delete
 * buttons are set up, and removal of original orders defaults to nothing. getSnapQuotePanelModel
 * builds the quote panel model for the underlyings of the group's orders, picking a polling model
 * when any underlying lacks real-time quotes and a real-time model otherwise.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.oeditor.snapquote.PollingSnapQuotePanelModel;
import com.fenvetro.tos.ui.user.oeditor.snapquote.RealTimeSnapQuotePanelModel;
import com.fenvetro.tos.ui.user.oeditor.snapquote.SnapQuotePanelModel;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.ClientInstrumentUtil;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;

public abstract class OrderConfirmationDialogModel {
    public void removeOriginalOrders() {}
    
    public abstract void prepareSaveButton(JButton btn);

    public abstract void prepareDeleteButton(JButton btn);
    
    public SnapQuotePanelModel getSnapQuotePanelModel(ContextDescriptor cd, OrderGroupEntity group) {
        // Without the VIEW_SNAP_QUOTE_IN_OCD permission the result is null, so callers must cope
        // with no quote panel.
        if (!(UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.VIEW_SNAP_QUOTE_IN_OCD)))
            return null;
        
        // Orders without an instrument, and instruments without an underlying, are skipped rather
        // than failing the stream.
        List<Instrument> underlyingInstruments = group.getOrders().stream()
            .map(OrderData::getInstrument)
            .filter(Objects::nonNull)
            .map(Instrument::getUnderlyingInstrument)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
        
        // A single disallowed underlying switches the whole panel to polling; an empty list yields
        // false and thus a real-time model.
        boolean isDelayedFeed = underlyingInstruments.stream()
            .anyMatch(inst -> !ClientInstrumentUtil.isInstrumentAllowedByQuoteSource(cd, inst));
        
        // The set removes duplicates: three orders on the same underlying produce one symbol.
        Set<String> symbols = underlyingInstruments.stream()
            .map(Instrument::getSymbol)
            .collect(Collectors.toSet());
        
        if (isDelayedFeed) 
            return new PollingSnapQuotePanelModel(cd, symbols);
        else 
            return new RealTimeSnapQuotePanelModel(cd, symbols);
    }
}
