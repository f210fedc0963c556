// Stand-in for com.miginfocom.ashape.interaction.InteractionListener of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.ashape.interaction;

import java.util.EventListener;

/**
 * A listener that a view hands the interactions with it to. The date area of the stand-in tells
 * interactions through the shape bean's MouseInteractionListeners and gives views none of these.
 */
public interface InteractionListener extends EventListener {
}
