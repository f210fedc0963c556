/*
 * The contract that each gadget item follows: a name, adding itself to a layout profile, a
 * visibility check, and a refresh.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

public interface ActiveAccountComponent {
  
  String getName();

  void addComponents(LayoutProfile<?> profile);

  boolean isVisible();

  void update();

}
