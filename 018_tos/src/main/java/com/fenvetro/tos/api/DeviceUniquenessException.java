/*
 * ApplicationException subclass carrying only the caller's message, declared where device updates
 * may clash.
 */
package com.fenvetro.tos.api;

public class DeviceUniquenessException extends ApplicationException {

  private static final long serialVersionUID = -5171454795044040590L;

  public DeviceUniquenessException(String msg) {
    super(msg);
  }
}
