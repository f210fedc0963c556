/*
 * Customizes a Seahorse-based Swing look and feel by adding TOS UI delegate class names to its
 * defaults table, installing a Seahorse color picker dialog factory, choosing TOS size schemes and
 * producing disabled icons. getDefaults takes the parent's table, then writes the older TOS
 * delegates, then the newer ones. Because UIDefaults.putDefaults replaces existing keys, any key
 * written here overrides the parent's value, and the later method wins where both write one.
 * setupDefaults runs the parent setup before swapping the color picker factory.
 */
package com.fenvetro.tos.ui.user.toslaf;

import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickers;
import com.fenvetro.tos.ui.controls.colorpicker.SeahorseColorPickerFactory;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorseSymbolSelectorFieldUI;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.user.calendar.NavigationComboBoxUI;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.toslaf.scheme.size.TosNormalControlsSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.size.TosRoomyControlsSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.scheme.size.TosTightControlsSizeScheme;
import com.fenvetro.tos.ui.user.toslaf.ui.acttrader.ActiveTraderTableUI;
import com.fenvetro.tos.ui.user.toslaf.ui.chat.RequestPanelUI;
import com.fenvetro.tos.ui.user.toslaf.ui.chat.SeahorseAudioGraphUI;
import com.fenvetro.tos.ui.user.toslaf.ui.chat.SeminarPanelUI;
import com.fenvetro.tos.ui.user.toslaf.ui.dropdowntable.SeahorseDropDownTableUI;
import com.fenvetro.tos.ui.user.toslaf.ui.editableheader.TosEditableHeaderUI;
import com.fenvetro.tos.ui.user.toslaf.ui.hilowgraph.SeahorseHighLowGraphControlUI;
import com.fenvetro.tos.ui.user.toslaf.ui.level2.LevelIIMontageTableUI;
import com.fenvetro.tos.ui.user.toslaf.ui.macwndcontrol.MacWindowControlButtonUI;
import com.fenvetro.tos.ui.user.toslaf.ui.thinkstuff.SeahorseMessageControlUI;
import com.fenvetro.tos.ui.user.toslaf.ui.topnavsecondlevel.TopNavigationSecondLevelButtonUI;
import com.fenvetro.tos.ui.user.toslaf.ui.traderlog.TraderLogUI;
import com.fenvetro.tos.ui.user.toslaf.ui.volumecolumn.VolumeColumnRendererUI;

import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIDefaults;

import org.jetbrains.annotations.NonNls;

/**
 * ThinkOrSwim L&F based on the SeahorseLookAndFeel.
 */
public class TosSeahorseLookAndFeel extends SeahorseLookAndFeel {

    /**
     * Passes this class's own constructor as the same-type factory, so any instance the parent
     * creates through it is a TosSeahorseLookAndFeel rather than the base type.
     */
    public TosSeahorseLookAndFeel(SeahorseLookAndFeelSettings settings) {
        this(settings, TosSeahorseLookAndFeel::new);
    }

    protected TosSeahorseLookAndFeel(
        SeahorseLookAndFeelSettings settings,
        Function<SeahorseLookAndFeelSettings, ? extends SeahorseLookAndFeel> sameTypeFactory
    ) {
        // The raw Function cast drops the wildcard so the factory can be handed to the parent
        // whatever exact generic type its parameter declares; the call is unchecked.
        super(settings, (Function) sameTypeFactory);
    }

    @Override
    protected void setupDefaults() {
        // The parent setup runs first, so the color picker factory is set only after the base
        // defaults are in place.
        super.setupDefaults();

        // A static call on ColorPickers, so the factory is held by that class rather than by this
        // look and feel instance.
        ColorPickers.setDialogsFactory(new SeahorseColorPickerFactory());
    }

    @Override
    public UIDefaults getDefaults() {
        // Order matters: the parent table is filled first, then the old TOS entries, then the new
        // ones, so for a key written more than once the last write wins.
        final UIDefaults defaults = super.getDefaults();

        putOldTosClassDefaults(defaults);
        putTosClassDefaults(defaults);
        return defaults;
    }

    /**
     * Maps each enum constant to a new TOS scheme instance, for example TIGHT to
     * TosTightControlsSizeScheme. Any other constant throws IllegalArgumentException naming it, so
     * a new enum value needs a case here.
     */
    protected ControlsSizeScheme createControlsSizeScheme(ControlsSizeSchemes controlsSizeScheme) {
        switch (controlsSizeScheme) {
            case NORMAL:
                return new TosNormalControlsSizeScheme();
            case TIGHT:
                return new TosTightControlsSizeScheme();
            case ROOMY:
                return new TosRoomyControlsSizeScheme();
            default:
                throw new IllegalArgumentException("Not implemented for " + controlsSizeScheme);
        }
    }

    /**
     * SeahorseCharacterIcon instances come back unchanged. Every other icon goes through
     * TosIconFactory.makeDisabledIcon for the given component.
     */
    @Override
    public Icon getDisabledIcon(JComponent component, Icon icon) {
        if (icon instanceof SeahorseCharacterIcon) {
            return icon;
        }
        return TosIconFactory.makeDisabledIcon(component, icon);
    }

    /**
     * Uses the same rule as getDisabledIcon, so disabled and disabled-selected states get the same
     * image for non-character icons.
     */
    @Override
    public Icon getDisabledSelectedIcon(JComponent component, Icon icon) {
        if (icon instanceof SeahorseCharacterIcon) {
            return icon;
        }
        return TosIconFactory.makeDisabledIcon(component, icon);
    }

    /**
     * Class names are built as strings from a package prefix, so a renamed or moved class is not
     * caught at compile time. Swing only resolves the name when a component with that UI class ID
     * installs its delegate.
     */
    protected void putOldTosClassDefaults(@NonNls UIDefaults table) {
        @NonNls String pkg_name = "com.fenvetro.tos.ui.user.plaf.";

        table.putDefaults(new Object[] {
            // TOS components
            "FileChooserUI", pkg_name + "TosFileChooserUI",
            "RootPaneUI", pkg_name + "TosRootPaneUI",
            "InternalFrameUI", pkg_name + "TosInternalFrameUI"
        });
    }

    /**
     * Class.getName() ties each entry to a real class, so renames fail at compile time. "TableUI"
     * is a standard Swing ID, so it replaces the parent's table delegate for every JTable. The
     * other keys are custom IDs that must match what the components report.
     */
    protected void putTosClassDefaults(@NonNls UIDefaults table) {
        table.putDefaults(new Object[] {
            "MacWindowControlButtonUI", MacWindowControlButtonUI.class.getName(),
            "TopNavigationSecondLevelButtonUI", TopNavigationSecondLevelButtonUI.class.getName(),
            "TableUI", SeahorseDropDownTableUI.class.getName(),
            "VolumeColumnRendererUI", VolumeColumnRendererUI.class.getName(),
            "CalendarNavigationComboBox", NavigationComboBoxUI.class.getName(),
            "LevelIIMontageTable", LevelIIMontageTableUI.class.getName(),
            "TraderLog", TraderLogUI.class.getName(),
            "AudioGraph", SeahorseAudioGraphUI.class.getName(),
            "RequestPanel", RequestPanelUI.class.getName(),
            "SeminarPanel", SeminarPanelUI.class.getName(),
            "MessageControl", SeahorseMessageControlUI.class.getName(),
            "EditableHeaderUI", TosEditableHeaderUI.class.getName(),
            "SymbolSelectorTextFieldUI", SeahorseSymbolSelectorFieldUI.class.getName(),
            "HighLowGraphControlUI", SeahorseHighLowGraphControlUI.class.getName(),
            "ActiveTraderTableUI", ActiveTraderTableUI.class.getName()
        });
    }
}
