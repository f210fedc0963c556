/*
 * Static helper, never instantiated, that recolors a configurable cell renderer with the
 * look-and-feel's panel summary colors when the row object is an aggregated entity flagged as
 * subtotal.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;

import javax.swing.UIManager;

public class AggregatedEntityRenderingHelper {
    private AggregatedEntityRenderingHelper() {
    }

    // applies summary colors to the renderer only for subtotal entities
    public static void tuneRendererIfNecessary(ConfigurableRenderer renderer, Object entity) {
        if (entity instanceof AggregatedEntity) {
            AggregatedEntity aggregatedEntity = (AggregatedEntity)entity;
            if (!aggregatedEntity.isSubtotal()) {
                return;
            }
        } else {
            return;
        }
        // Colors are read from UIManager on every call, so a look-and-feel change shows on the
        // next render; aggregate rows that are not subtotals leave the renderer's colors
        // untouched.
        renderer.setForeground(UIManager.getColor("PanelSummary.ForegroundColor"));
        renderer.setBackground(UIManager.getColor("PanelSummary.BackgroundColor"));
    }
}
