// Stand-in for com.miginfocom.ashape.interaction.MouseInteractionListener of MiG Calendar, the
// outside calendar component library that no registry serves.
package com.miginfocom.ashape.interaction;

import java.util.EventListener;

/**
 * Told of mouse actions on the shapes of a shape bean.
 */
public interface MouseInteractionListener extends EventListener {

    void mouseInteracted(MouseInteractionEvent evt);
}
