/*
 * Shows a combo box of TV streams between two thin vertical separators and reports the user's
 * picks to the owning TraderTVPanel. The constructor registers the selector for the passport and
 * global-parameter keys. propertyFired rebuilds the list from the current permissions and the
 * network flag, then refillSelector swaps the items in. Every programmatic selection change and
 * the user action run through one shared EventSemaphore. The static getDefaultStream(cd) reads the
 * static network flag. That flag holds whatever the last propertyFired call in any instance
 * stored, and it is false before any call.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.CNBCMode;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSeparator;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.util.TableColorSchemeUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.EventSemaphore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class StreamSelector extends JPanel implements PropertyListener {

    /**
     * The popup lists up to 25 rows before it needs a scroll bar.
     */
    private static final int STREAM_SELECTOR_MAXIMUM_ROW_COUNT = 25;

    /**
     * Separator lines take the table's default grid colour, resolved for the current look and
     * feel.
     */
    private static final SingleResourceGetter<Color> SEPARATOR_FG_COLOR_GETTER =
        new SingleResourceGetter<>(TableColorSchemeUtil::getDefaultGridColor);

    /**
     * Both colours of the separator scheme come from the grid-colour getter, read again each time
     * the scheme asks for them.
     */
    private static final ResourceGetter<? extends ComponentColorScheme> SEPARATOR_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> new ComponentColorSchemeImpl(
            () -> SEPARATOR_FG_COLOR_GETTER.getResource(laf), () -> SEPARATOR_FG_COLOR_GETTER.getResource(laf)));

    /**
     * The line thickness is 0.1 and the inset is zero, so each separator is a hairline with no
     * padding.
     */
    private static final SeparatorSizeScheme SEPARATOR_SIZE_SCHEME = new SeparatorSizeScheme() {
        @Override
        public float getSeparatorLineThickness() { return 0.1f; }

        @Override
        public float getSeparatorInset() { return 0; }
    };

    private static final ResourceGetter<SeparatorSizeScheme> SEPARATOR_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> SEPARATOR_SIZE_SCHEME);

    private final ContextDescriptor cd;
    /**
     * This one guard wraps the user action, setStream and refillSelector.
     */
    private final EventSemaphore blockStreamSelectorAction = new EventSemaphore();

    private final ComboBoxWithSeparators streamComboBox;

    /**
     * This flag is static, so every selector and the static getDefaultStream share it.
     */
    private static boolean useSchwabNetwork = false;

    /**
     * Creates Stream selector.
     *  @param cd           - contexts
     * @param traderTvPanel - Trader tv panel instance
     */
    public StreamSelector(ContextDescriptor cd, TraderTVPanel traderTvPanel) {
        super(new BorderLayout());
        this.cd = cd;

        streamComboBox = UIName.set(new ComboBoxWithSeparators(), "TraderTVPanel.1");
        streamComboBox.setMaximumRowCount(STREAM_SELECTOR_MAXIMUM_ROW_COUNT);
        streamComboBox.setColorSchemeGetter(ColorSchemeGetter.INSTANCE);

        // just a workaround for ActionListener not to react
        // on list items update.
        streamComboBox.setAction(new AbstractAction() {
            private static final long serialVersionUID = 4301789346032385057L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The user's pick goes to the panel only through the same guard that wraps
                // programmatic changes.
                blockStreamSelectorAction.run(() -> traderTvPanel.onUserSelectStream(
                    (TVStreamDescriptor) streamComboBox.getSelectedItem()));
            }
        });

        // The combo box fills the centre, with a separator on each side.
        add(UIName.set(createSeparator(), "TraderTVPanel.2"), BorderLayout.WEST);
        add(streamComboBox, BorderLayout.CENTER);
        add(UIName.set(createSeparator(), "TraderTVPanel.3"), BorderLayout.EAST);

        // Both registrations use this object as listener, and propertyFired treats the two keys
        // alike.
        cd.addAndFireListener(UserPassportProperty.KEY, this);
        cd.addAndFireListener(GlobalParametersProperty.KEY, this);
    }

    @NotNull
    private static JSeparator createSeparator() {
        CustomSeparator separator = new CustomSeparator(JSeparator.VERTICAL);
        separator.setColorSchemeGetter(SEPARATOR_COLOR_SCHEME_GETTER);
        separator.setSizeSchemeGetter(SEPARATOR_SIZE_SCHEME_GETTER);

        return separator;
    }

    /**
     * Sets new stream.
     *
     * @param stream the new stream
     */
    public void setStream(TVStreamDescriptor stream) {
        // This programmatic selection runs inside the guard, like the list refill does.
        blockStreamSelectorAction.run(() -> streamComboBox.setSelectedItem(stream));
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Any other key is ignored, and either of these two keys triggers a full rebuild from
        // fresh lookups.
        if (key == GlobalParametersProperty.KEY || key == UserPassportProperty.KEY) {
            UserPassport passport = UserPassportProperty.lookup(cd);
            CNBCMode cnbcMode = GlobalParametersProperty.getGlobalParameters(cd).getCNBCMode();
            // The static flag is stored before the list is built, so both the list and later
            // getDefaultStream(cd) calls use the new value.
            useSchwabNetwork = GlobalParametersProperty.getGlobalParameters(cd).getEnableSchwabNetworkTv();
            boolean cnbcPermission = UserPassport.hasWatchCNBCVideoPermission(cnbcMode, passport);
            boolean tdaTvPermission = TdaTvStream.userHasPermission(passport);

            // The archive argument is false here, so this selector never shows the archive item.
            List<Object> items =
                TVStreamDescriptorHelper.buildStreamList(tdaTvPermission, cnbcPermission, false, useSchwabNetwork);
            refillSelector(items);
        }
    }

    // ==================== private impl ====================

    private void refillSelector(List<Object> items) {
        blockStreamSelectorAction.run(() -> {
            // The selection is read before the items are cleared. Because descriptors compare by
            // stream name, a rebuilt descriptor with the same name matches the old selection.
            Object selected = streamComboBox.getSelectedItem();
            streamComboBox.removeAllItems();
            for (Object item : items) {
                streamComboBox.addItem(item);
            }
            // With no previous selection, the first descriptor in the new list is used, or the
            // static fallback if there is none.
            streamComboBox.setSelectedItem(selected != null ? selected : getDefaultStream());

            // Marks the panel's layout stale, since the new items may change the combo box's size.
            invalidate();
        });
    }

    private TVStreamDescriptor getDefaultStream() {
        // Only a TVStreamDescriptor counts as the first item; a separator or the archive string
        // fails the instanceof check.
        if (streamComboBox != null && streamComboBox.getItemCount() > 0 &&
            streamComboBox.getItemAt(0) instanceof TVStreamDescriptor) {
            return (TVStreamDescriptor) streamComboBox.getItemAt(0);
        }
        return getDefaultStream(cd);
    }

    @NotNull
    public static TVStreamDescriptor getDefaultStream(ContextDescriptor cd) {
        UserPassport passport = UserPassportProperty.lookup(cd);
        if (TdaTvStream.userHasPermission(passport)) {
            if (useSchwabNetwork) {
                return SchwabTVStream.SCHWAB_TV_STREAM;
            } else {
                return TdaTvStream.TDA_TV_STREAM;
            }
        }
        Optional<CNBCStream> cnbcStream = Arrays.stream(CNBCStream.CNBC_STREAMS).filter(
            stream -> stream.userHasPermission(cd)).findFirst();
        // This fallback returns element zero even when the user lacks permission for it.
        return cnbcStream.orElseGet(() -> CNBCStream.CNBC_STREAMS[0]);
    }

    // ==================== private static classes ====================

    private static class ColorSchemeGetter implements ResourceGetter<ComboBoxColorScheme> {

        /**
         * One shared getter serves every selector and builds a fresh scheme per look-and-feel
         * request.
         */
        static final ResourceGetter<ComboBoxColorScheme> INSTANCE = new ColorSchemeGetter();

        /**
         * Each of the two palette keys is paired with opacity 0.1, and this is the combo box
         * button's background.
         */
        static final ResourceGetter<Color> COLOR_GETTER = new SimpleOpacityColorGetter(
            ColorKey.D_102, 0.1f, ColorKey.B_202, 0.1f);

        /**
         * The dark and bright variants differ only in which button scheme subclass they hand out.
         */
        @Override
        public ComboBoxColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkColorScheme(laf);
        }

        @Override
        public ComboBoxColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightColorScheme(laf);
        }

        /**
         * Keeps the look and feel so the button scheme can be built on request.
         */
        private static class DarkColorScheme extends DarkComboBoxColorScheme {

            private final SeahorseLookAndFeel laf;

            DarkColorScheme(@NotNull SeahorseLookAndFeel laf) {
                super(laf.getColorPalette(), laf.getColorScheme().getComboBoxColorScheme());
                this.laf = laf;
            }

            /**
             * Creates a new button scheme on each call.
             */
            @Override
            public ButtonColorScheme getButtonColorScheme() {
                return new BtnColorSchemeDark(laf);
            }

        }

        private static class BrightColorScheme extends BrightComboBoxColorScheme {

            private final SeahorseLookAndFeel laf;

            BrightColorScheme(@NotNull SeahorseLookAndFeel laf) {
                super(laf.getColorPalette(), laf.getColorScheme().getComboBoxColorScheme());
                this.laf = laf;
            }

            @Override
            public ButtonColorScheme getButtonColorScheme() {
                return new BtnColorSchemeBright(laf);
            }

        }

        /**
         * Inherits everything from the dark button scheme except the background, which comes from
         * the dark side of COLOR_GETTER.
         */
        private static class BtnColorSchemeDark extends DarkButtonColorScheme {

            private final SeahorseLookAndFeel laf;

            BtnColorSchemeDark(@NotNull SeahorseLookAndFeel laf) {
                super(laf.getColorPalette(), laf.getColorScheme().getButtonColorScheme());
                this.laf = laf;
            }

            @Override
            public Color getBackgroundColor() {
                return COLOR_GETTER.getDarkResource(laf);
            }

        }

        /**
         * Mirrors the dark button scheme but reads the bright side of COLOR_GETTER.
         */
        private static class BtnColorSchemeBright extends BrightButtonColorScheme {

            private final SeahorseLookAndFeel laf;

            BtnColorSchemeBright(@NotNull SeahorseLookAndFeel laf) {
                super(laf.getColorPalette(), laf.getColorScheme().getButtonColorScheme());
                this.laf = laf;
            }

            @Override
            public Color getBackgroundColor() {
                return COLOR_GETTER.getBrightResource(laf);
            }
        }
    }

}
