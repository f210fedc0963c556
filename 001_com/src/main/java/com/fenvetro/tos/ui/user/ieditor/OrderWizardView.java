/*
 * Lists what the presenter needs from a wizard view: two redraw entry points and one registration
 * method per editable input. refresh redraws after any model edit, while refreshPrice is driven by
 * quote updates. The presenter casts the ActionEvent source to a JComboBox for both ActionListener
 * inputs.
 */
package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.ui.user.columns.LinkedQuantity;
import com.fenvetro.tos.ui.user.util.OrderPriceMode;

import java.awt.event.ActionListener;

public interface OrderWizardView {

    /**
     * Called through a refresh delegate after every presenter edit, while the presenter ignores
     * view events.
     */
    void refresh();
    void refreshPrice();
    void addDirectionChangeListener(OrderWizardViewListener<OrderSide> l);
    /**
     * Implementations must fire this from a combo box of OrderTTL items.
     */
    void addTtlListener(ActionListener l);
    void addOrderTypeListener(OrderWizardViewListener<OrderType> l);
    void addTaxLotListener(OrderWizardViewListener<TaxLotMethod> l);
    void addQuantityListener(OrderWizardViewListener<LinkedQuantity> l);
    void addLimitPriceListener(OrderWizardViewListener<Double> l);
    void addStopPriceListener(OrderWizardViewListener<Double> l);
    void addPriceModeListener(OrderWizardViewListener<OrderPriceMode> l);
    void addLimitLinkListener(OrderWizardViewListener<PriceLink> l);
    void addStopLinkListener(OrderWizardViewListener<PriceLink> l);
    void addStopTypeListener(OrderWizardViewListener<StopType> l);
    /**
     * Fired from a combo box whose selected item is a ForexFeed.
     */
    void addForexFeedListener(ActionListener l);
}
