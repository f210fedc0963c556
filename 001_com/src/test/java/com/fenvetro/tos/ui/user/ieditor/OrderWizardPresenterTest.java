package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.delegate.NoArgsVoidDelegate;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The order wizard of the order rules dialog.
 */
class OrderWizardPresenterTest {

    private static final Instrument XYZ = Instrument.createRootInstrument(InstrumentType.STOCK, 1, "XYZ", "XYZ Corp");

    /**
     * A stop type picked by the user refreshes the view once. The refresh sets the stop-type box
     * to the order's value, and the box reports it back; that echo is no new edit.
     */
    @Test
    void theStopTypeBoxEchoDuringARefreshIsNoEdit() {
        OrderDataNode order = new OrderDataNode(new OrderData(Spread.STOCK, OrderType.STOP, List.of(new OrderLeg(XYZ, 100))));
        AtomicInteger refreshes = new AtomicInteger();
        AtomicReference<OrderWizardPresenter> presenter = new AtomicReference<>();
        NoArgsVoidDelegate refresh = () -> {
            refreshes.incrementAndGet();
            presenter.get().getStopTypeListener().dataChanged(order.getStopType());
        };
        presenter.set(new OrderWizardPresenter(order, new ContextDescriptor(), false, List.of(refresh), List.of()));

        presenter.get().getStopTypeListener().dataChanged(StopType.MARK);

        assertEquals(StopType.MARK, order.getStopType());
        assertEquals(1, refreshes.get());
    }
}
