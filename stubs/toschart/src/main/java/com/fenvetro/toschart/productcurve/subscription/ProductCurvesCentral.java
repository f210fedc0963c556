// Stand-in for the chart engine (com.fenvetro.toschart): gets the points of product curves from
// the data providers of the host program.
package com.fenvetro.toschart.productcurve.subscription;

import com.fenvetro.toschart.facade.integration.pubsub.DataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.productcurve.ListedMonthListener;
import com.fenvetro.toschart.facade.productcurve.PdcValueType;
import com.fenvetro.toschart.facade.productcurve.ServiceProvider;
import com.fenvetro.toschart.productcurve.ProductCurve;
import com.fenvetro.toschart.productcurve.ProductCurvePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A today curve takes its points from the provider of {@link PdcValueType#PRODUCT_CURVE_POINTS};
 * any other curve takes the contracts of its root from the provider of
 * {@link PdcValueType#HISTORICAL_PRODUCT_CURVE_POINTS}, whose prices the stand-in leaves unknown.
 * Each time points arrive, the listed-month listener is told the months of the curve.
 */
public class ProductCurvesCentral {
    private final ServiceProvider serviceProvider;
    private volatile ListedMonthListener listedMonthListener;

    public ProductCurvesCentral(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public void setListedMonthListener(ListedMonthListener listedMonthListener) {
        this.listedMonthListener = listedMonthListener;
    }

    /**
     * Tells the consumer the curve's points now, if there are any, and whenever new ones arrive.
     *
     * @return ends the subscription
     */
    public Runnable subscribe(ProductCurve curve, Consumer<ProductCurvePoint[]> consumer) {
        String root = curve.getSymbol();
        long date = curve.getDate();
        Consumer<ProductCurvePoint[]> receiver = points -> {
            if (points == null) {
                return;
            }
            consumer.accept(points);
            ListedMonthListener listener = listedMonthListener;
            if (listener != null) {
                List<Long> months = new ArrayList<>(points.length);
                for (ProductCurvePoint point : points) {
                    months.add(point.getListedMonth());
                }
                listener.listedMonthChanged(root, date, months);
            }
        };
        if (curve.isTodayCurve()) {
            ProductCurveSubscriptionKey key = new ProductCurveSubscriptionKey(root, date, curve.getPriceType(),
                curve.getAllowedListedMonths());
            return subscribe(PdcValueType.PRODUCT_CURVE_POINTS, key, receiver);
        }
        return subscribe(PdcValueType.HISTORICAL_PRODUCT_CURVE_POINTS, root, receiver);
    }

    @SuppressWarnings("unchecked")
    private <P> Runnable subscribe(PdcValueType type, P params, Consumer<ProductCurvePoint[]> receiver) {
        DataProvider<PdcValueType, P, ProductCurvePoint[]> provider =
            serviceProvider.getSubscriptionCentral().getDataProvider(type);
        if (provider == null) {
            return () -> {
            };
        }
        SubscriptionListener<PdcValueType, P, ProductCurvePoint[]> listener = (valueType, p,
                points) -> receiver.accept(points);
        receiver.accept(provider.getAndSubscribe(params, listener));
        return () -> provider.removeListeners(params, listener);
    }
}
