/*
 * An action event that describes one gadget switch on a switchable trader interface panel. Its
 * source is the panel, its id is ACTION_PERFORMED and its command is always
 * GADGET_SWITCHED_ACTION. On top of these it carries the selection button that caused the switch,
 * the gadget type that was removed and the gadget type that was added. The nested listener
 * interface lets a handler such as GadgetAddReporter's report receive this event type directly.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.tface.GadgetSelectionButton;
import com.fenvetro.tos.ui.user.tface.SwitchableTraderInterfacePanel;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@NonNls
public class GadgetSwitchEvent extends ActionEvent {
    private static final long serialVersionUID = 6724929032615961887L;

    public final static String GADGET_SWITCHED_ACTION = "Gadget switched";

    private final GadgetSelectionButton button;
    private final GadgetType removedGadgetType;
    private final GadgetType addedGadgetType;


    /**
     * removedGadgetType is annotated nullable, so a switch may have no previous gadget; the other
     * arguments are stored as given.
     */
    public GadgetSwitchEvent(SwitchableTraderInterfacePanel panel, GadgetSelectionButton gadgetSelectionButton,
                             @Nullable GadgetType removedGadgetType, GadgetType addedGadgetType)
    {
        super(panel, ActionEvent.ACTION_PERFORMED, GADGET_SWITCHED_ACTION);
        button = gadgetSelectionButton;
        this.removedGadgetType = removedGadgetType;
        this.addedGadgetType = addedGadgetType;
    }

    public GadgetSelectionButton getButton() {
        return button;
    }

    public GadgetType getRemovedGadgetType() {
        return removedGadgetType;
    }

    public GadgetType getAddedGadgetType() {
        return addedGadgetType;
    }

    /**
     * Has a single abstract method, so a method reference such as this::report can implement it.
     */
    public interface GadgetSwitchListener {
        void actionPerformed(GadgetSwitchEvent event);
    }

}
