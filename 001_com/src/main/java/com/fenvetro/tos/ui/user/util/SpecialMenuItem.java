package com.fenvetro.tos.ui.user.util;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Just adds command parameter to J(RadioButton/CheckBox)MenuItem to be able to group many items in ButtonGroup,
 * which behaviour is defined by some symbol other than text.
 *
 * @param <C> command type
 */
public class SpecialMenuItem<C extends Enum<C>> extends JMenuItem {

   private final C command;

   /**
    * The listener can be shared by many items; handlers tell items apart by getCommand() rather
    * than by their label text.
    */
   public SpecialMenuItem(String name, ActionListener listener, C command) {
      super(name);
      addActionListener(listener);
      this.command = command;
   }

   public C getCommand() {
      return command;
   }
}
