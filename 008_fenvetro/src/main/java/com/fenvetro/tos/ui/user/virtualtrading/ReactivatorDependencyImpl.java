/*
 * Supplies the services that an order reactivator, an orders validator and a link-price calculator
 * depend on, backed by a VirtualTradingModelImpl. Order and execution lookups go to the model, and
 * context-bound services are looked up through the model's context descriptor. The remaining
 * capabilities return fixed values: zero, null, a default constant, a NaN quote or an automatic
 * route. No ticket, message or reactivation time is sent or stored.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.QuoteValueProvider;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.limits.TradeLimitsChecker;
import com.fenvetro.tos.orders.reactivator.LinkPriceCalculatorDependency;
import com.fenvetro.tos.orders.reactivator.OrdersValidatorDependency;
import com.fenvetro.tos.orders.reactivator.ReactivatorDependency;
import com.fenvetro.tos.orders.reactivator.RouteDestination;
import com.fenvetro.tos.orders.reactivator.RouteDestinationResolver;
import com.fenvetro.tos.orders.stockloan.StockLoanApprovedQuantity;
import com.fenvetro.tos.orders.strategy.InstrumentClassProvider;
import com.fenvetro.tos.orders.strategy.roller.RollingActivator;
import com.fenvetro.tos.orders.strategy.roller.RollingConfiguration;
import com.fenvetro.tos.ui.user.centrals.ConversionRateCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.users.UserPropertiesService;
import com.fenvetro.tos.utilities.TrueCancelReplaceConfig;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;

class ReactivatorDependencyImpl implements LinkPriceCalculatorDependency, OrdersValidatorDependency,
    ReactivatorDependency {
  @NonNls
  private static final Logging log = Logging.getLogging(ReactivatorDependencyImpl.class);
  /**
   * One config instance exists per dependency object, and getCancelReplaceConfig returns this same
   * instance on every call.
   */
  private final TrueCancelReplaceConfig crConfig = new TrueCancelReplaceConfig();

  private final VirtualTradingModelImpl model;

  ReactivatorDependencyImpl(VirtualTradingModelImpl model) {
    this.model = model;
  }

  @Override
  public long createTicket(Collection<?> orders, boolean forced) {
    return 0;
  }

  @Override
  public void setAccountReactivationTime(int accountId, long nextTime) {

  }

  @Override
  public void sendAfterCommit(MessageBase message) {
    // The check skips building the message string while debug is off, and the message itself is
    // not sent.
    if(log.debugEnabled())
      log.debug("sendAfterCommit(" + message + ")");
  }

  @Override
  public long getUniqueTicketId() {
    // Each call takes the next id from VirtualIdGen.ORDER.
    return VirtualIdGen.ORDER.nextId();
  }

  @Override
  public OrderData getOrder(long orderId) throws OrderNotFoundException {
    // A null from the model becomes the checked OrderNotFoundException that this method declares.
    OrderData order = model.getOrder(orderId);
    if(order == null)
      throw new OrderNotFoundException("Order #" + orderId + " not found!");
    return order;
  }

  @Override
  public List<OrderData> findReferencingForOrder(long refOrderId) {
    return model.findReferencingForOrder(refOrderId);
  }

  @Override
  public List<ExecutionData> getExecutionsForOrder(long orderId) {
    return model.getExecutionsForOrder(orderId);
  }

  @Override
  public TosMarginingContext getMarginingContext() {
    return MarginingContextProperty.getMarginingContext(model.getContextDescriptor());
  }

  @Override
  public InstrumentPricing getInstrumentPricing() {
    return InstrumentPricing.DEFAULT;
  }

  @Override
  public CurrencyConverter getCurrencyConverter() {
    final ConversionRateCentral central = ConversionRateCentral.lookup(model.getContextDescriptor());
    // Returns null when no ConversionRateCentral is found for the model's context.
    return central != null ? central.getCurrencyConverter() : null;
  }

  @Override
  public InstrumentSource getInstrumentSource(InstrumentPricing pricing) {
    // The pricing argument is ignored; the source depends only on the context descriptor.
    return InstrumentAgent.getInstrumentSource(model.getContextDescriptor());
  }

  @Override
  public InstrumentClassProvider getInstrumentClassProvider() {
    // This method and the four below it return null: no instrument class provider, rolling
    // activator, rolling configuration, user properties service or trade limits checker is
    // provided.
    return null;
  }

  @Override
  public RollingActivator getRollingActivator() {
    return null;
  }

  @Override
  public RollingConfiguration getRollingConfiguration() {
    return null;
  }

  @Override
  public UserPropertiesService getUserPropertiesService() {
    return null;
  }

  @Override
  public TradeLimitsChecker getTradeLimitsChecker() {
    return null;
  }

  @Override
  public CitiTradeRestrictionsProvider getCitiTradeRestrictionsProvider() {
    return CitiTradeRestrictionsProvider.DEFAULT;
  }

  @Override
  public StockLoanApprovedQuantity getApprovedQuantity(String cusip, long cancelReplaceGroupId) {
    // Both arguments are ignored, and every query gets StockLoanApprovedQuantity.EMPTY.
    return StockLoanApprovedQuantity.EMPTY;
  }

  @Override
  public TrueCancelReplaceConfig getCancelReplaceConfig() {
    return crConfig;
  }

  @Override
  public QuoteValueProvider createQuoteValueProvider(OrderData order) {
    // Every component index and field yield NaN, so this provider never reports a number.
    return (componentIndex, field) -> {
      return Double.NaN;
    };
  }

  @Override
  public RouteDestinationResolver getRouteDestinationResolver() {
    // The accounts are ignored, and each order gets a RouteDestination with AUTOMATIC routing and
    // a null reason.
    return (accounts, order) -> new RouteDestination(order).setRouting(Routing.AUTOMATIC).setReason(null);
  }

  @Override
  public boolean skipMarketOrderMissingPriceCheck() {
    return false;
  }

  @Override
  public CoercedStrikeCalculator getCoercedStrikeCalculator() {
    // Looked up by the context descriptor, like the margining context and the instrument source.
    return CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(model.getContextDescriptor());
  }
}
