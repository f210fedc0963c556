package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Function;

import javax.swing.JLabel;

public class SchwabUIUtil {
    private SchwabUIUtil() {}

    /**
     * Wraps a getter such as SchwabColorScheme::getTextInputColorScheme so it reads from the
     * Schwab color scheme of whichever look and feel it is resolved against.
     */
    public static <T> ResourceGetter<T> createColorGetter(Function<SchwabColorScheme, T> getFunction) {
        return new SingleResourceGetter<>(laf -> getFunction.apply(laf.getSchwabColorScheme()));
    }

    /**
     * Same as createColorGetter, but reads from the Schwab controls size scheme.
     */
    public static <T> ResourceGetter<T> createSizeGetter(Function<SchwabControlsSizeScheme, T> getFunction) {
        return new SingleResourceGetter<>(laf -> getFunction.apply(laf.getSchwabControlsSizeScheme()));
    }

    /**
     * Adds label and control to some container, separated by a vertical strut.
     *
     * @param container container to add to
     * @param label text label
     * @param control control under the label
     */
    public static void addLabelAndControl(Container container, JLabel label, Component control) {
        // Adding in the order label, strut, control places the control under the label only if the
        // container stacks its children vertically.
        container.add(label);
        container.add(SeahorseBox.createVerticalStrut(0.5f));
        container.add(control);
    }
}
