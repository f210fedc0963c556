/*
 * Holds constants shared by the status strip: the low-memory text, the size scheme for the
 * secondary labels, the character range for the busy animation, and five color getters.
 * ConnectionStatusMessage picks among the color getters for each status, and AppStatusButton uses
 * NOK_COLOR_GETTER to override them when memory is low.
 */
package com.fenvetro.tos.ui.user.frame.topbar.appstatus;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.ContinuousCharSequence;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

/**
 * A helper class containing constants common for {@link AppStatusButton} and its sub-components
 */
class AppStatusHelper {

    /**
     * Put in front of the status message, and into the tooltip, while the low-memory flag is set.
     */
    static final String LOW_MEMORY_WARNING = LocalizerHook.getString_u(
        "userbase.frame.topbar.appstatus.AppStatusHelper.LowMemoryWarning", "Memory Low ");

    /**
     * Built from the look-and-feel's flat label size scheme with getLabelLeftGap overridden to
     * return null; used by the details and animation labels.
     */
    static final ResourceGetter<LabelSizeScheme> SECOND_LABEL_SIZE_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> new LabelSizeSchemeImpl(laf.getControlsSizeScheme().
                    getFlatLabelSizeScheme()) {
                @Override
                public Float getLabelLeftGap() {
                    return null;
                }
            });

    /**
     * Character range handed to the animation label in AppStatusButton.
     */
    static final ContinuousCharSequence PROCESS_ANIMATION_SEQUENCE =
            new ContinuousCharSequence('\u0427', '\u042b');

    /**
     * Each color getter pairs two palette keys; the raw cast lets the label getter be stored as a
     * ResourceGetter of ComponentColorScheme.
     */
    static final ResourceGetter<ComponentColorScheme> DELAYED_COLOR_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_130, ColorKey.B_227);

    static final ResourceGetter<ComponentColorScheme> ON_DEMAND_COLOR_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_154, ColorKey.B_242);

    static final ResourceGetter<ComponentColorScheme> PAUSED_COLOR_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_135, ColorKey.B_208);

    static final ResourceGetter<ComponentColorScheme> OK_COLOR_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_125, ColorKey.B_203);

    /**
     * Used for DISCONNECTED and ON_DEMAND_NOT_AVAILABLE, and for both message and details whenever
     * memory is low.
     */
    static final ResourceGetter<ComponentColorScheme> NOK_COLOR_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_157, ColorKey.B_246);
}
