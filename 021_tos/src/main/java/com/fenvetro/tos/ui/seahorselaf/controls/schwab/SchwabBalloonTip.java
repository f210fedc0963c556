/*
 * Balloon tip that shows a message in a multiline HTML label pane, coloured as an info or an error
 * tip according to its type. The constructor picks the color scheme getter before the superclass
 * is built, then creates the label pane, sets the message and adds the pane to the content pane.
 * Every message change and look-and-feel update repacks the tip so it fits its text. Error tips do
 * not close on a click outside.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabBalloonTipDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Container;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SchwabBalloonTip extends BalloonTip {

    private static final long serialVersionUID = -7292531503932567968L;

    private final Type type;
    private final MultilineLabelPane labelPane;

    public SchwabBalloonTip(Type type) {
        this(type, "");
    }

    /**
     * Falls back to the default size scheme getter.
     */
    public SchwabBalloonTip(SchwabBalloonTip.Type type, String message) {
        this(type, message, SchwabBalloonTipDefaults.SIZE_SCHEME_GETTER);
    }

    public SchwabBalloonTip(SchwabBalloonTip.Type type, String message,
            ResourceGetter<BalloonTipMenuSizeScheme> sizeGetter)
    {
        // getColorGetter is static because it runs inside the superclass call, before this.type is
        // assigned.
        super(sizeGetter, getColorGetter(type), null);
        this.type = type;

        labelPane = createLabelPane();
        setMessage(message);
        getContentPane().add(labelPane);
    }

    /**
     * ERROR maps to the error colors and INFO to the info colors; a null type fails in the switch
     * with a NullPointerException.
     */
    private static ResourceGetter<BalloonTipColorScheme> getColorGetter(Type type) {
        switch (type) {
            case ERROR:
                return SchwabBalloonTipDefaults.ERROR_TIP_COLOR_GETTER;
            default:
                return SchwabBalloonTipDefaults.INFO_TIP_COLOR_GETTER;
        }
    }

    private static MultilineLabelPane createLabelPane() {
        return new SchwabMultilineLabelPane();
    }

    /**
     * Left empty because the body is the label pane that the constructor adds to the content pane
     * itself.
     */
    @Override
    protected void addBodyToContent(@NotNull Container content) {}

    @Override
    public boolean isToCloseOnClickOutside() {
        return type != Type.ERROR;
    }

    /**
     * Packing after the text change resizes the tip to the new message. The constructor calls this
     * after labelPane is created, which it relies on.
     */
    @Override
    public void setMessage(@NotNull String message) {
        labelPane.setText(message);
        pack();
    }

    /**
     * The tip is repacked after the superclass applies the new look and feel, so its size follows
     * the updated schemes.
     */
    @Override
    public void lookAndFeelUpdated(@Nullable SeahorseLookAndFeel laf) {
        super.lookAndFeelUpdated(laf);
        pack();
    }

    /**
     * Defines type of {@link SchwabBalloonTip}
     */
    public enum Type {
        INFO,
        ERROR
    }
}
