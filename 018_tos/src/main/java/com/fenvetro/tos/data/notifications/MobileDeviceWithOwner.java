/*
 * Serializable pair of a MobileDevice and its owner as a String; it is the element type of
 * NotificationConfigService.registerUserDevices.
 */
package com.fenvetro.tos.data.notifications;

import java.io.Serializable;

public class MobileDeviceWithOwner implements Serializable {
  private final MobileDevice mobileDevice;
  private final String owner;

  public MobileDeviceWithOwner(MobileDevice mobileDevice, String owner) {
    this.mobileDevice = mobileDevice;
    this.owner = owner;
  }

  public MobileDevice getMobileDevice() {
    return mobileDevice;
  }

  public String getOwner() {
    return owner;
  }
}
