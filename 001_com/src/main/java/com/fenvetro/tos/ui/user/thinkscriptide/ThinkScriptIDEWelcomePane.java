/*
 * Builds the empty-state panel: a logo, a bold title and two lines of secondary text, stacked in a
 * top-aligned, horizontally centered column placed at the north of a BorderLayout. The first
 * secondary line replaces the '+' in a localized message with a plus icon. The second embeds a
 * link that opens a reference page in a detached browser window. Texts are localized once when the
 * class loads and colors come from static getters shared by all instances; the per-instance
 * context descriptor is used only to build and open the link URL.
 */
package com.fenvetro.tos.ui.user.thinkscriptide;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.emptystate.EmptyScreenComponent;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.browser.DetachedFrameBrowser;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.kitfox.svg.SVGDiagram;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"SerializableNonStaticInnerClassWithoutSerialVersionUID", "SerializableInnerClassWithNonSerializableOuterClass", "SerializableHasSerializationMethods", "NonFinalFieldReferencedInHashCode", "NonFinalFieldReferenceInEquals", "NonFinalFieldReferenceInClone"})
public class ThinkScriptIDEWelcomePane extends JPanel {

    // Sets the foreground color of the title label only.
    private static final SimpleForegroundLabelResourceGetter PRIMARY_TEXT_COLOR_SCHEME_GETTER =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_203);
    // Sets the foreground of every text label in both secondary lines.
    private static final SimpleForegroundLabelResourceGetter SECONDARY_TEXT_COLOR_SCHEME_GETTER =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);
    // Marks where the plus icon goes inside SECONDARY_MESSAGE_P1; it is an int so it can be passed
    // to String.indexOf(int).
    private static final int PLUS_SIGN = '+';

    // The last argument of each LocalizerHook call is the fallback text; being static final, these
    // strings are resolved once at class initialization.
    private static final String PRIMARY_MESSAGE =
        LocalizerHook.getString_u("userbase.thinkscriptide.ThinkScriptIDEWelcomePane.PrimaryMessage", "thinkScript\u00AE");
    // createSecondaryTextWithButton splits this text at its first '+'; if a translation has none,
    // indexOf returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
    private static final String SECONDARY_MESSAGE_P1 =
        LocalizerHook.getString_u("userbase.thinkscriptide.ThinkScriptIDEWelcomePane.SecondaryMessagePart1", "Select a script from the pane on the left or create a new one by clicking on the + icon above.");
    private static final Icon SECONDARY_MESSAGE_P1_BUTTON_ICON =
        TosIconFactory.getIcon(IconFontCharacter.PLUS);
    private static final String SECONDARY_MESSAGE_P2_BEFORE_LINK =
        LocalizerHook.getString_u("userbase.thinkscriptide.ThinkScriptIDEWelcomePane.SecondaryMessagePart2.BeforeLink", "If you need more info on thinkScript, feel free to use our ");
    private static final String SECONDARY_MESSAGE_P2_LINK_TEXT =
        LocalizerHook.getString_u("userbase.thinkscriptide.ThinkScriptIDEWelcomePane.SecondaryMessagePart2.LinkText", "tutorials");
    private static final String SECONDARY_MESSAGE_P2_AFTER_LINK =
        LocalizerHook.getString_u("userbase.thinkscriptide.ThinkScriptIDEWelcomePane.SecondaryMessagePart2.AfterLink", ".");
    // Path appended to the reference base URL from TosConfigurationProvider when the link is
    // clicked.
    private static final String TLC_THINKSCRIPT_REFERENCE_URI = "/center/reference/thinkScript";

    // Read only inside the link listener, both to resolve the reference base URL and to create the
    // browser frame.
    private final ContextDescriptor cd;

    public ThinkScriptIDEWelcomePane(ContextDescriptor cd) {
        this.cd = cd;
        setLayout(new BorderLayout());
        add(createVerticalLayout(), BorderLayout.NORTH);
    }

    // The order of add calls is the visual order from top to bottom: struts sized by float values
    // separate the logo from the title and the title from the secondary lines, and the two
    // secondary lines sit directly on top of each other.
    private JComponent createVerticalLayout() {
        JPanel panel = new JPanel();
        panel.setLayout(
            new SeahorseVerticalLineLayout(
                0f,
                VerticalLineLayout.VAlign.TOP,
                VerticalLineLayout.HAlign.CENTER));
        panel.add(createLogo());
        panel.add(SeahorseBox.createVerticalStrut(1f));
        panel.add(createPrimaryText(true));
        panel.add(SeahorseBox.createVerticalStrut(0.9f));
        panel.add(createSecondaryTextWithButton());
        panel.add(createSecondaryTextWithLink());
        panel.setBorder(new SeahorseEmptyBorder(3f));
        return  panel;
    }

    // Only ever called with big set to true, which selects the extra-big font; the HTML wrapper
    // makes the label render the title bold and centered.
    @NotNull
    private static JComponent createPrimaryText(boolean big) {
        FontSettings fontSettings = big
            ? FontSettings.EXTRA_BIG_FONT_SETTINGS
            : FontSettings.BIG_FONT_SETTINGS;
        JPanel panel = new JPanel(
            new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, 0.1f));
        String primaryMessageHtml = "<html><center><b>" + PRIMARY_MESSAGE + "</b></center></html>";
        CustomLabel labelAfterLink = new CustomLabel(primaryMessageHtml);
        labelAfterLink.setColorSchemeGetter(PRIMARY_TEXT_COLOR_SCHEME_GETTER);
        labelAfterLink.setFontSettings(fontSettings);
        panel.add(labelAfterLink);
        return panel;
    }

    // Loads the SVG named empty_script through the resource getter provider and wraps it in an
    // icon component.
    @NotNull
    private static JComponent createLogo() {
        ResourceGetter<SVGDiagram> iconSvgGetter = TosResourceGetterProvider.SVG.get(
            "empty_script",
            true);
        return EmptyScreenComponent.createIconComponent(iconSvgGetter);
    }

    // Not static, unlike the other builders, because the link listener needs this instance's
    // context descriptor.
    @NotNull
    private JComponent createSecondaryTextWithLink() {
        JPanel panel = new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, 0f));
        CustomLabel labelBeforeLink = new CustomLabel(SECONDARY_MESSAGE_P2_BEFORE_LINK);
        labelBeforeLink.setColorSchemeGetter(SECONDARY_TEXT_COLOR_SCHEME_GETTER);
        panel.add(labelBeforeLink);
        BlueLinkLabel button = new BlueLinkLabel(SECONDARY_MESSAGE_P2_LINK_TEXT);
        button.addActionListener(e -> new DetachedFrameBrowser(cd).consumeUrl("internal/detached://" + TosConfigurationProvider.getThinkscriptReferenceUrl(cd) + TLC_THINKSCRIPT_REFERENCE_URI));

        panel.add(button);
        CustomLabel labelAfterLink = new CustomLabel(SECONDARY_MESSAGE_P2_AFTER_LINK);
        labelAfterLink.setColorSchemeGetter(SECONDARY_TEXT_COLOR_SCHEME_GETTER);
        panel.add(labelAfterLink);
        return panel;
    }

    @NotNull
    private static JComponent createSecondaryTextWithButton() {
        JPanel panel = new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, 0f));
        // With the default text, everything up to but excluding the '+' becomes the first label,
        // ending in "by clicking on the ".
        String textBeforeButton = SECONDARY_MESSAGE_P1
            .substring(0, SECONDARY_MESSAGE_P1.indexOf(PLUS_SIGN));
        CustomLabel labelBeforeLink = new CustomLabel(textBeforeButton);
        labelBeforeLink.setColorSchemeGetter(SECONDARY_TEXT_COLOR_SCHEME_GETTER);
        panel.add(labelBeforeLink);
        panel.add(new JLabel(SECONDARY_MESSAGE_P1_BUTTON_ICON));
        // Starts one past the '+' so the character itself is not shown; with the default text this
        // gives " icon above." after the icon.
        String textAfterButton = SECONDARY_MESSAGE_P1
            .substring(SECONDARY_MESSAGE_P1.indexOf(PLUS_SIGN) + 1);
        CustomLabel labelAfterLink = new CustomLabel(textAfterButton);
        labelAfterLink.setColorSchemeGetter(SECONDARY_TEXT_COLOR_SCHEME_GETTER);
        panel.add(labelAfterLink);
        return panel;
    }
}
