/*
 * Switches a label's color scheme by status: each Status constant carries a getter for a
 * ComponentColorScheme, and setStatus passes that getter to the CustomLabel's
 * setColorSchemeGetter. OK, UNKNOWN and ERROR reuse the green, gray and red getters of
 * ColoredCustomLabel. NO_STATUS resolves the look-and-feel's ordinary label color scheme, so
 * setting it makes the label look like a plain label again.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.ColoredCustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

/**
 * Label colored according to its status
 */
public class StatusLabel extends CustomLabel {
    /**
     * Status of label content.
     */
    public enum Status {
        NO_STATUS(NO_STATUS_COLOR_SCHEME_GETTER),
        OK(OK_COLOR_SCHEME_GETTER),
        UNKNOWN(UNKNOWN_STATUS_COLOR_SCHEME_GETTER),
        ERROR(ERROR_STATUS_COLOR_SCHEME_GETTER);

        private final ResourceGetter<ComponentColorScheme> statusColorSchemeGetter;

        Status(ResourceGetter<ComponentColorScheme> statusColorSchemeGetter) {
            this.statusColorSchemeGetter = statusColorSchemeGetter;
        }

        public ResourceGetter<ComponentColorScheme> getStatusColorSchemeGetter() {
            return statusColorSchemeGetter;
        }
    }

    private static final SimpleForegroundLabelResourceGetter OK_COLOR_SCHEME_GETTER = ColoredCustomLabel.GREEN;
    private static final SimpleForegroundLabelResourceGetter UNKNOWN_STATUS_COLOR_SCHEME_GETTER = ColoredCustomLabel.GRAY;
    private static final SimpleForegroundLabelResourceGetter ERROR_STATUS_COLOR_SCHEME_GETTER = ColoredCustomLabel.RED;
    /**
     * Reads the label color scheme from whatever look-and-feel object the getter's lambda is
     * handed.
     */
    private static final ResourceGetter<ComponentColorScheme> NO_STATUS_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(laf -> laf.getColorScheme().getLabelColorScheme());

    /**
     * A null status throws NullPointerException when its getter is read.
     */
    public void setStatus(Status status) {
        setColorSchemeGetter(status.getStatusColorSchemeGetter());
    }
}
