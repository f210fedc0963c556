/*
 * ApplicationException subclass that carries only the caller's message text, for an unfound
 * device.
 */
package com.fenvetro.tos.api;

public class DeviceNotFoundException extends ApplicationException {

  private static final long serialVersionUID = -1551460450399269049L;

  public DeviceNotFoundException(String msg) {
    super(msg);
  }
}
