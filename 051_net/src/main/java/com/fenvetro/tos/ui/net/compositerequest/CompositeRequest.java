package com.fenvetro.tos.ui.net.compositerequest;

import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.compositerequest.accumulate.ResponseAccumulator;

import java.util.concurrent.CompletionStage;

/**
 * Class allows you to send two requests (OMS&NG-OMS) to the server and accumulate their result.
 */
public class CompositeRequest<T> {
  private final ContextDescriptor cd;
  protected final ResponseAccumulator<T> accumulator;
  private final BeanMethod ngOmsMethod;
  private final BeanMethod tosMethod;
  private final Object[] params;
  private final OrderManagementSystem oms;

  /**
   * Creates new instance. By default, the property oms={@link OrderManagementSystem#UNKNOWN}, which will cause
   * requests to be performed for both platforms. And result will be accumulated.
   *
   * @param cd    the server connection context
   * @param accumulator the callback that receives results from different platforms
   * @param tosMethod    will be sent to tos
   * @param ngOmsMethod  will be sent to ng-oms
   * @param params      method arguments
   */
  public CompositeRequest(ContextDescriptor cd, ResponseAccumulator<T> accumulator,
                          BeanMethod tosMethod, BeanMethod ngOmsMethod, Object... params
  ) {
    this(cd, accumulator, tosMethod, ngOmsMethod, null, params);
  }

  /**
   * Creates new instance. If property oms is equal {@link OrderManagementSystem#UNKNOWN}, it will cause
   * requests to be performed for both platforms. And result will be accumulated.
   *
   * @param cd    the server connection context
   * @param accumulator the callback that receives results from different platforms
   * @param tosMethod    will be sent to tos
   * @param ngOmsMethod  will be sent to ng-oms
   * @param oms      requests by target platform
   * @param params      method arguments
   */
  public CompositeRequest(ContextDescriptor cd, ResponseAccumulator<T> accumulator,
                          BeanMethod tosMethod, BeanMethod ngOmsMethod, OrderManagementSystem oms, Object... params
  ) {
    this.cd = cd;
    this.accumulator = accumulator;
    this.tosMethod = tosMethod;
    this.ngOmsMethod = ngOmsMethod;
    // A null oms becomes UNKNOWN, so the shorter constructor, which passes null, always requests
    // both platforms.
    this.oms = oms != null ? oms : OrderManagementSystem.UNKNOWN;
    this.params = params;
  }

  /**
   * Sends the request to the platform selected by oms. For {@link  OrderManagementSystem#UNKNOWN} it is sent
   * to both platforms and the results are accumulated.
   *
   * @return the request result
   */
  public CompletionStage<T> send() {
    // TOS and NGOMS each send one request; every other value, UNKNOWN included, takes the default
    // branch.
    return switch (oms) {
      case TOS -> Request.send(cd, tosMethod, params);
      case NGOMS -> Request.send(cd, ngOmsMethod, params);
      // Both requests are started before either completes, because the ng-oms send is an argument
      // to thenCombine. The combined stage completes only when both do. If either fails, it fails
      // exceptionally and the accumulator is not called. The tos result is always passed first.
      default ->
              Request
                      .<T>send(cd, tosMethod, params)
                      .thenCombine(Request.send(cd, ngOmsMethod, params), accumulator::accumulate);
    };
  }
}
