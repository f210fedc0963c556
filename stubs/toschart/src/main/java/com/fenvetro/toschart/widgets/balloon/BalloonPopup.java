// Stand-in for the chart engine (com.fenvetro.toschart): a balloon shown next to a component.
package com.fenvetro.toschart.widgets.balloon;

public interface BalloonPopup {
    /**
     * @param position where the balloon stands relative to its owner, as the host program's
     *                 balloons count it
     */
    void show(int position);

    void hide();
}
