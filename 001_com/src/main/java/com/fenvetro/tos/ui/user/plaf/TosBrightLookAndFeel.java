/*
 * Defines the bright variant of the Tos Swing look and feel on top of TosSeahorseLookAndFeel, with
 * its own ID, display name and localized description. Unless built for the admin GUI, the
 * constructor creates a TosBrightTheme from the inherited font resolver, and createDefaultTheme
 * installs that same object as the current theme. initComponentDefaults first lets the superclass
 * fill the UIDefaults table, then appends a large set of string-keyed colors, borders, icons and
 * image resources, several of them read from the theme. Because of this, the theme field has to be
 * set before either createDefaultTheme or initComponentDefaults runs. Disabled and
 * disabled-selected icons are produced by TosIconFactory, except SeahorseCharacterIcon instances,
 * which are returned as they are.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.toslaf.TosSeahorseLookAndFeel;

import java.awt.Color;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

import org.jetbrains.annotations.NonNls;

/**
 * Tos/Bright Look and Feel
 */
public class TosBrightLookAndFeel extends TosSeahorseLookAndFeel {
    /**
     * The annotation marks the ID as a fixed identifier that should not be localized. getID
     * returns exactly this string, which differs from the display name "Tos/Bright" returned by
     * getName, so code that matches on the ID must use "TosBright".
     */
    @NonNls
    public static final String ID = "TosBright";

    /**
     * Public entry point for the user GUI. It delegates with adminGui set to false, so an instance
     * created this way always builds its own bright theme.
     */
    public TosBrightLookAndFeel(SeahorseLookAndFeelSettings settings) {
        this(settings, false);
    }

    /**
     * Passes this class's constructor reference as the same-type factory. As a Function of
     * settings it resolves to the one-argument public constructor, so every instance the factory
     * creates has adminGui false and its own theme. Subclasses that need a different type pass
     * their own factory through the three-argument constructor.
     */
    protected TosBrightLookAndFeel(SeahorseLookAndFeelSettings settings, boolean adminGui) {
        this(settings, adminGui, TosBrightLookAndFeel::new);
    }

    /**
     * Settings and factory go straight to the superclass. The adminGui flag is used only here, and
     * only to decide whether the theme field gets filled.
     */
    protected TosBrightLookAndFeel(SeahorseLookAndFeelSettings settings, boolean adminGui, Function<SeahorseLookAndFeelSettings, ? extends SeahorseLookAndFeel> sameTypeFactory) {
        // Java runs the superclass constructor first. Anything that constructor calls back on this
        // object sees tosBrightTheme still null, because the assignment below happens only after
        // super returns.
        super(settings, sameTypeFactory);
        // With adminGui true the field stays null. createDefaultTheme and putTosSpecificDefaults
        // both read it, so choosing true requires a subclass that assigns tosBrightTheme itself
        // before those methods run.
        if (!adminGui) {
            // Creates one theme per instance from the font resolver the superclass exposes. This
            // object is later installed as the current theme, and it supplies the white, black,
            // window frame and control info colors used in the defaults table.
            tosBrightTheme = new TosBrightTheme(getFontResolver());
        }
    }

    @Override
    public String getName() {
        // Display name, written with a slash, unlike the ID constant.
        return "Tos/Bright";
    }

    @Override
    public String getID() {
        // Returns the same constant as the public ID field, so the two values cannot drift apart.
        return ID;
    }

    @Override
    public String getDescription() {
        // Returns the localized title that was resolved when the class was initialized; later
        // calls always return that same string.
        return BRIGHT_LOOK_AND_FEEL_TITLE;
    }

    /**
     * Looked up through LocalizerHook with a resource key and an English default text. As a static
     * final field it is evaluated once, during class initialization, before any instance exists.
     */
    public static final String BRIGHT_LOOK_AND_FEEL_TITLE = LocalizerHook.getString_u("userbase.plaf.TosBrightLookAndFeel.TheThinkOrSwimBrightLookAndFeel", "The ThinkOrSwim Bright Look and Feel.");

    /**
     * Null for admin-GUI instances. It is protected so subclasses can read it or assign their own
     * theme.
     */
    protected TosBrightTheme tosBrightTheme;

    /**
     * Installs the theme held in tosBrightTheme through the inherited setCurrentTheme. The field
     * is passed as it is, so the theme must already exist when this method is called.
     */
    protected void createDefaultTheme() {
        setCurrentTheme(tosBrightTheme);
    }

    /**
     * Adds the bright-specific entries to the table the superclass prepares, so the result holds
     * both sets of defaults.
     */
    @Override
    protected void initComponentDefaults(UIDefaults table) {
        // The superclass entries go in first, so the putDefaults call that follows overwrites any
        // key both define. Swapping these two lines would let the superclass values win.
        super.initComponentDefaults(table);
        // The scale scheme is read from the superclass at this moment and passed along with the
        // table.
        putTosSpecificDefaults(table, getScaleScheme());
    }

    /**
     * Receives the icon of a disabled component and returns the icon to paint in its place.
     */
    @Override
    public Icon getDisabledIcon(JComponent component, Icon icon) {
        // Character icons come back unchanged, so they look the same whether the control is
        // enabled or disabled. The component argument is not consulted in either branch.
        if (icon instanceof SeahorseCharacterIcon) {
            return icon;
        }
        // Every other icon, including any type not checked above, is handed to TosIconFactory to
        // produce its disabled rendering.
        return TosIconFactory.makeDisabledIcon(icon);
    }

    /**
     * Uses the same rule as getDisabledIcon, so a disabled selected control shows the same icon as
     * a disabled unselected one.
     */
    @Override
    public Icon getDisabledSelectedIcon(JComponent component, Icon icon) {
        // Character icons are returned as they are here too, without any dimming.
        if (icon instanceof SeahorseCharacterIcon) {
            return icon;
        }
        // Produces the same result as the unselected case, because both methods make the same call
        // with the same argument.
        return TosIconFactory.makeDisabledIcon(icon);
    }

    /**
     * Anchor class paired with every resource path passed to TosIconFactory in this class, through
     * getIcon as well as the direct makeBytes and makeImage calls. Because the field is static, a
     * subclass still uses this class rather than its own.
     */
    protected static final Class clazz = TosBrightLookAndFeel.class;

    // todo: move to specialized class that will keep all tos decorations.
    private void putTosSpecificDefaults(@NonNls UIDefaults table, ScaleScheme scaleScheme) {
        // putDefaults reads one flat array of alternating keys and values, so every edit must add
        // or drop a key together with its value, or all later pairs shift. A null value removes
        // its key instead of storing it. Every expression here runs now, so the theme getters need
        // tosBrightTheme set, while getIcon entries are LazyValue objects that UIDefaults turns
        // into icons on first lookup. Colors built from one int take its low 24 bits as RGB and
        // are opaque: 0x4fd9 gives red 0, green 79, blue 217. Four-argument forms carry alpha,
        // such as 0x80 (128 of 255) for the risk chart legend.
        table.putDefaults(new Object[] {
            "InternalFrame.border", new TosInternalFrameUI.TosInternalFrameBorder(tosBrightTheme.getWindowFrameColor(), tosBrightTheme.getInactiveWindowFrameColor()),
            "PanelSummary.BackgroundColor", new Color(0xF0F0F0),
            "PanelSummary.ForegroundColor", new Color(0x555555),

            "SectionHeader.Foreground" , tosBrightTheme.getWhite(),
            "SectionHeader.Background" , new ColorUIResource(0x5E82AE),
            "DropDownPanel.Foreground", tosBrightTheme.getBlack(),
            "DropDownPanel.topBackground", new ColorUIResource(0xAFC0D8),
            "FullQuote.Foreground", new Color(0x444444),
            "FullQuote.DownForeground", new Color(0xCC0000),
            "FullQuote.UpForeground", new Color(0x038000),

            "WorkdayHeader.Foreground", new ColorUIResource(0x555555),
            "WorkdayHeader.Background", new ColorUIResource(0xE1E3F0),
            "WeekendHeader.Foreground", tosBrightTheme.getWhite(),
            "WeekendHeader.Background", new ColorUIResource(0x6A81A1),
            "TradingDays.Foreground", new ColorUIResource(0x03A600),
            "TradingDays.Background", new ColorUIResource(0xF8F8F8),
            "NotTradingDays.Foreground", new ColorUIResource(0xf00000),
            "NotTradingDays.Background", new ColorUIResource(0xE8E8CA),
            "DisabledDays.Foreground", new ColorUIResource(0xB3B3B3),

            "Link.Foreground" , new ColorUIResource(0x4fd9),

            "Help.border", new Color(0xB34A00), // todo: add color to theme

            "OrderEditor.AutoPrice.Foreground" , new Color(0x45B371),
            "OrderEditor.AutoPrice.Foreground2" , new Color(0xF00000),
            "OrderEditor.InvalidComponent.Foreground" , Color.RED,

            "Order.BuyBackground" , new Color(0xDCFFBD),
            "Order.SellBackground" , new Color(0xFFD1BD),

            "OrderWizard.SectionTitle.Background" , new ColorUIResource(0x5E82AE),
            "OrderWizard.Label" , tosBrightTheme.getBlack(),
            "OrderWizard.TableHeader.Background" , new Color(0xCACACA),

            "Status.errColor", new Color(0xA00000),

            "TDAMarginCall.potential", Color.ORANGE,
            "TDAMarginCall.current", Color.RED,

            "SankeyChart.InteractiveChart.scroll.background", new ColorUIResource(Color.WHITE),
            "SankeyChart.InteractiveChart.scroll.up", getIcon("bullet_arrow_up"),
            "SankeyChart.InteractiveChart.scroll.down", getIcon("bullet_arrow_down"),

            "RiskChart.priceColor", new Color(0x846627),
            "RiskChart.barColor", new ColorUIResource(0x3973CA),
            "RiskChart.legendBackground", new ColorUIResource(new Color(0x00, 0x00, 0x00, 0x80)),

            "Dashboard.selectedBorderColor",tosBrightTheme.getBlack(),

            "ActTrader.high_buy_order_font", tosBrightTheme.getBlack(),
            "ActTrader.high_buy_order_border", new Color(0x38000),
            "ActTrader.high_buy_order_background", new Color(0x68B766),

            "ActTrader.high_sell_order_font", tosBrightTheme.getBlack(),
            "ActTrader.high_sell_order_border", new Color(0xCC0000),
            "ActTrader.high_sell_order_background", new Color(0xE66767),

            "ActTrader.prv_buy_order_background", new Color(0xc6ebc5),
            "ActTrader.prv_buy_order_border", new Color(0x797979),
            "ActTrader.prv_buy_order_font", new Color(0x555555),

            "ActTrader.prv_sell_order_background", new Color(0xffcece),
            "ActTrader.prv_sell_order_border", new Color(0x797979),
            "ActTrader.prv_sell_order_font", new Color(0x555555),

            "ActTrader.buy_order_font", new Color(0x038000),
            "ActTrader.buy_order_border", new Color(0x68B766),
            "ActTrader.buy_order_background", new Color(0xB5F4B3),

            "ActTrader.sell_order_font", new Color(0xCC0000),
            "ActTrader.sell_order_border", new Color(0xE66767),
            "ActTrader.sell_order_background", new Color(0xFFBBBB),

            "ActTrader.mixed_order_background", new Color(0xB7A766),
            "ActTrader.mixed_order_border", new Color(0x806C00),
            "ActTrader.mixed_order_font", tosBrightTheme.getBlack(),

            "Notes.vert", new Color(0xdbdbdb),
            "Notes.disabled_link", new Color(0xb3b3b3),
            "Notes.tag", new Color(0x4fd9),

            "Analyze.chartColors", new Color[] {
                    Color.white, new Color(0x00B900), Color.blue, new Color(0x00A6FF), Color.red, Color.gray,
                    Color.magenta, Color.yellow, Color.pink },

            "Arrow.color", new ColorUIResource(0xA6CEFF),
            "Arrow.border", new ColorUIResource(0x4386D8),
            "Arrow.color.over", new ColorUIResource(0xFFCD06),
            "Arrow.border.over", new ColorUIResource(0x977900),

            "ComboBox.corner", new ColorUIResource(0, 0, 255),

            "headerIcon.interiorColor", new ColorUIResource(0x999999),
            "headerIcon.borderColor", new ColorUIResource(0x595959),
            "headerIcon.interiorColor.over", new ColorUIResource(0xffcd06),
            "headerIcon.borderColor.over", new ColorUIResource(0x977900),

            "CorporateActions.linkColor", Color.BLUE,

            "ArrowButton.rolloverForeground", new ColorUIResource(0x52A4),
			"ArrowButton.foreground", new ColorUIResource(0x2d6aa8),
			"ArrowButton.rolloverBorder", new ColorUIResource(0x4879c1),
			"ArrowButton.border", new ColorUIResource(0xFFFFFF),
			"ArrowButton.pressedBackgroundTop", new ColorUIResource(0x9FAFC6),
			"ArrowButton.backgroundTop", new ColorUIResource(0xFFFFFF),
			"ArrowButton.pressedBackgroundBottom", new ColorUIResource(0xe2eaf5),
			"ArrowButton.backgroundBottom", new ColorUIResource(0xC9C9C9),

            "fxmap.stripes.color", new Color(0, 0, 0, 30),

            "noteIcon", getIcon("note"),
            "addIcon", getIcon("icon_add"),
            "addOverIcon", getIcon("icon_add_over"),
            "addDisabledIcon", getIcon("icon_add_disabled"),
            "deleteIcon", getIcon("icon_delete"),
            "deleteOverIcon", getIcon("icon_delete_over"),
            "deleteDisabledIcon", getIcon("icon_delete_disabled"),

            "clockIcon", getIcon("icon_clock"),
            "clockIconSelected", getIcon("icon_clock_over"),
            "clockIconDisabled", getIcon("icon_clock_disabled"),

            "warningIcon", getIcon("icon_warning"),
            "warningIconSelected", getIcon("icon_warning_over"),
            "warningIconDisabled", getIcon("icon_warning_disabled"),

            "brokenImage", TosIconFactory.makeBytes(clazz, "icons/brokenImage.png"),
            "badSizeImage", TosIconFactory.makeBytes(clazz, "icons/badSizeImage.png"),
            "removedImage", TosIconFactory.makeBytes(clazz, "icons/removedImage.png"),

            "calendarIcon", getIcon("calendar"),
            "calendarIcon_over", getIcon("calendar_over"),
            "CalTodayOfMonthLabelForeground", new Color(0xccccff),
            "CalEntryForeground.ShowAll", new Color(0x737373),

            "group_outline", new Color(0x3173C1),

            "tableIcon", getIcon("table"),
            "documentExport", getIcon("document_export"),

            "arrowRightIcon", getIcon("arrow_right"),

            "fxmap.background", getIcon("fxmap/fxmap_background_white"),
            "fxmap.currency.aud.closed", getIcon("fxmap/fxmap_currency_aud_closed"),
            "fxmap.currency.aud.open", getIcon("fxmap/fxmap_currency_aud_open"),
            "fxmap.currency.cad.closed", getIcon("fxmap/fxmap_currency_cad_closed"),
            "fxmap.currency.cad.open", getIcon("fxmap/fxmap_currency_cad_open"),
            "fxmap.currency.chf.closed", getIcon("fxmap/fxmap_currency_chf_closed"),
            "fxmap.currency.chf.open", getIcon("fxmap/fxmap_currency_chf_open"),
            "fxmap.currency.dkk.closed", getIcon("fxmap/fxmap_currency_dkk_closed"),
            "fxmap.currency.dkk.open", getIcon("fxmap/fxmap_currency_dkk_open"),
            "fxmap.currency.eur.closed", getIcon("fxmap/fxmap_currency_eur_closed"),
            "fxmap.currency.eur.open", getIcon("fxmap/fxmap_currency_eur_open"),
            "fxmap.currency.gbp.closed", getIcon("fxmap/fxmap_currency_gbp_closed"),
            "fxmap.currency.gbp.open", getIcon("fxmap/fxmap_currency_gbp_open"),
            "fxmap.currency.jpy.closed", getIcon("fxmap/fxmap_currency_jpy_closed"),
            "fxmap.currency.jpy.open", getIcon("fxmap/fxmap_currency_jpy_open"),
            "fxmap.currency.nok.closed", getIcon("fxmap/fxmap_currency_nok_closed"),
            "fxmap.currency.nok.open", getIcon("fxmap/fxmap_currency_nok_open"),
            "fxmap.currency.nzd.closed", getIcon("fxmap/fxmap_currency_nzd_closed"),
            "fxmap.currency.nzd.open", getIcon("fxmap/fxmap_currency_nzd_open"),
            "fxmap.currency.sek.closed", getIcon("fxmap/fxmap_currency_sek_closed"),
            "fxmap.currency.sek.open", getIcon("fxmap/fxmap_currency_sek_open"),
            "fxmap.currency.usd.closed", getIcon("fxmap/fxmap_currency_usd_closed"),
            "fxmap.currency.usd.open", getIcon("fxmap/fxmap_currency_usd_open"),
            "fxmap.middleline", getIcon("fxmap/fxmap_middleline"),
            "fxmap.flag.aud", getIcon("fxmap/fxmap_flag_aud"),
            "fxmap.flag.cad", getIcon("fxmap/fxmap_flag_cad"),
            "fxmap.flag.chf", getIcon("fxmap/fxmap_flag_chf"),
            "fxmap.flag.dkk", getIcon("fxmap/fxmap_flag_dkk"),
            "fxmap.flag.eur", getIcon("fxmap/fxmap_flag_eur"),
            "fxmap.flag.gbp", getIcon("fxmap/fxmap_flag_gbp"),
            "fxmap.flag.jpy", getIcon("fxmap/fxmap_flag_jpy"),
            "fxmap.flag.nok", getIcon("fxmap/fxmap_flag_nok"),
            "fxmap.flag.nzd", getIcon("fxmap/fxmap_flag_nzd"),
            "fxmap.flag.sek", getIcon("fxmap/fxmap_flag_sek"),
            "fxmap.flag.usd", getIcon("fxmap/fxmap_flag_usd"),
            "fxmap.performancebar.negative.base", getIcon("fxmap/fxmap_performancebar_negative_base"),
            "fxmap.performancebar.negative.cap", getIcon("fxmap/fxmap_performancebar_negative_cap"),
            "fxmap.performancebar.negative.middle", getIcon("fxmap/fxmap_performancebar_negative_middle"),
            "fxmap.performancebar.neutral", getIcon("fxmap/fxmap_performancebar_neutral"),
            "fxmap.performancebar.positive.base", getIcon("fxmap/fxmap_performancebar_positive_base"),
            "fxmap.performancebar.positive.cap", getIcon("fxmap/fxmap_performancebar_positive_cap"),
            "fxmap.performancebar.positive.middle", getIcon("fxmap/fxmap_performancebar_positive_middle"),
            "fxmap.popupbg", getIcon("fxmap/fxmap_popupbg_white"),
            "fxmap.performancearrow.negative", getIcon("fxmap/fxmap_performancearrow_negative"),
            "fxmap.performancearrow.positive", getIcon("fxmap/fxmap_performancearrow_positive"),
            "fxmap.cityicon.aud", getIcon("fxmap/fxmap_cityicon_aud"),
            "fxmap.cityicon.cad", getIcon("fxmap/fxmap_cityicon_cad"),
            "fxmap.cityicon.chf", getIcon("fxmap/fxmap_cityicon_chf"),
            "fxmap.cityicon.dkk", getIcon("fxmap/fxmap_cityicon_dkk"),
            "fxmap.cityicon.eur", getIcon("fxmap/fxmap_cityicon_eur"),
            "fxmap.cityicon.gbp", getIcon("fxmap/fxmap_cityicon_gbp"),
            "fxmap.cityicon.jpy", getIcon("fxmap/fxmap_cityicon_jpy"),
            "fxmap.cityicon.nok", getIcon("fxmap/fxmap_cityicon_nok"),
            "fxmap.cityicon.nzd", getIcon("fxmap/fxmap_cityicon_nzd"),
            "fxmap.cityicon.sek", getIcon("fxmap/fxmap_cityicon_sek"),
            "fxmap.cityicon.usd", getIcon("fxmap/fxmap_cityicon_usd"),

            "shareLink.icon", getIcon("icon_sharing_link"),
            "shareLink.color", new ColorUIResource(0x2d83ec),

            "myTradeIcon.tiny" , getIcon("icon_mytrade_tiny"),

            "sharedItemImageLoadingProgress", TosIconFactory.makeImage(clazz, "icons/is_loading.gif"),
            "smallErrorIcon", getIcon("remove"),

            "TosChart.InsideAxisLabelColor", new ColorUIResource(0, 102, 204),
            "TosChart.ChartBackground", new ColorUIResource(Color.white),
            "TosChart.SymbolColor", new ColorUIResource(Color.black),
            "TosChart.AlertColor", new ColorUIResource(0xD58A00),
            "TosChart.AlertArrowForeground", new ColorUIResource(0x4F4F00),
            "TosChart.AlertArrowBackground", new ColorUIResource(0xE9E961),
            "TosChart.AlertArrowBorder", new ColorUIResource(0xA1A100),
            "TosChart.AlertArrowForegroundHighlighted", new ColorUIResource(0),
            "TosChart.AlertArrowBackgroundHighlighted", new ColorUIResource(0xb9b900),
            "TosChart.AlertArrowBorderHighlighted", new ColorUIResource(0x4F4F00),
            "TosChart.AxisForeground", new ColorUIResource(0x00447D),
            "TosChart.VolumeColor", new ColorUIResource(0x456DE5),
            "TosChart.CrossColor", new ColorUIResource(0x996600),
            "TosChart.FstStatusStringForeground", new ColorUIResource(10, 156, 35),

            "TosChart.DrawingModificationColor", new ColorUIResource(Color.magenta),
            "TosChart.DrawingColor", new ColorUIResource(Color.black),
            "TosChart.OvalColor", new ColorUIResource(212, 212, 212),
            "TosChart.StatusStringBackground", new ColorUIResource(245, 245, 245),
            "TosChart.BubblesForeground", new ColorUIResource(Color.black),
            "TosChart.BubblesBackground", new ColorUIResource(Color.lightGray),
            "TosChart.ExclamationIconBackground", new ColorUIResource(255, 255, 255),
            "TosChart.ExclamationIconBoundsColor", new ColorUIResource(0, 68, 125),
            "TosChart.ExplanationForeground", new ColorUIResource(Color.black),
            "TosChart.CustomColor0", new ColorUIResource(Color.magenta),
            "TosChart.CustomColor1", new ColorUIResource(8, 143, 8),
            "TosChart.CustomColor2", new ColorUIResource(238, 129, 129),
            "TosChart.CustomColor3", new ColorUIResource(0, 198, 255),
            "TosChart.CustomColor4", new ColorUIResource(255, 168, 0),
            "TosChart.CustomColor5", new ColorUIResource(Color.red),
            "TosChart.CustomColor6", new ColorUIResource(Color.blue),
            "TosChart.CustomColor7", new ColorUIResource(115, 114, 114),
            "TosChart.CustomColor8", new ColorUIResource(130, 40, 180),
            "TosChart.CustomColor9", new ColorUIResource(Color.green),
            "TosChart.CustomColor10", new ColorUIResource(new Color(0xc8c8e8)),
            "TosChart.CustomColor11", new ColorUIResource(new Color(0xffafaf)),
            "TosChart.CustomColor12", new ColorUIResource(new Color(0xc3e184)),
            "TosChart.CustomColor13", new ColorUIResource(new Color(0xaed8e2)),
            "TosChart.CustomColor14", new ColorUIResource(new Color(0xd690fa)),
            "TosChart.CustomColor15", new ColorUIResource(new Color(0xff9600)),
            "TosChart.CustomColor16", new ColorUIResource(new Color(0x45448d)),
            "TosChart.CustomColor17", new ColorUIResource(new Color(0x68ffac)),
            "TosChart.CustomColor18", new ColorUIResource(new Color(0x5fb601)),

            "TosChart.MonkeyBarColor0", new ColorUIResource(new Color(0xff0000)),
            "TosChart.MonkeyBarColor1", new ColorUIResource(new Color(0x9f9f00)),
            "TosChart.MonkeyBarColor2", new ColorUIResource(new Color(0x008888)),
            "TosChart.MonkeyBarColor3", new ColorUIResource(new Color(0xd146ff)),
            "TosChart.MonkeyBarColor4", new ColorUIResource(new Color(0x000000)),
            "TosChart.MonkeyBarColor5", new ColorUIResource(new Color(0xff6600)),
            "TosChart.MonkeyBarColor6", new ColorUIResource(new Color(0x2cae00)),
            "TosChart.MonkeyBarColor7", new ColorUIResource(new Color(0x0080ff)),
            "TosChart.MonkeyBarColor8", new ColorUIResource(new Color(0xff0080)),
            "TosChart.MonkeyBarColor9", new ColorUIResource(new Color(0x999999)),

            "TosChart.MonkeyVAColor", new ColorUIResource(new Color(0x51A8FF)),
            "TosChart.MonkeyPOCColor", new ColorUIResource(new Color(0xBF8F00)),

            "TosChart.GropingView.buy", new ColorUIResource(0x038000),
            "TosChart.GropingView.sell", new ColorUIResource(0xCC0000),
            "TosChart.GropingView.mixed", new ColorUIResource(0x806C00),
            "TosChart.PosFlagFont.buy", new ColorUIResource(0x038000),
            "TosChart.PosFlagFont.sell", new ColorUIResource(0xCC0000),
            "TosChart.PosFlagFont.mixed", new ColorUIResource(0x806C00),

            "TosChart.PosFlagBorder.buy", new ColorUIResource(0x68b766),
            "TosChart.PosFlagBorder.sell", new ColorUIResource(0xE66767),
            "TosChart.PosFlagBorder.mixed", new ColorUIResource(0xB7A766),
            "TosChart.PosFlagBack.buy", new ColorUIResource(0xB5F4B3),
            "TosChart.PosFlagBack.sell", new ColorUIResource(0xFFBBBB),
            "TosChart.PosFlagBack.mixed", new ColorUIResource(0xB7EDFF),

            "TosChart.SplitterColor", new ColorUIResource(0x5E82AE),
            "TosChart.FixedDataBox.background", new ColorUIResource(0xf2f2f2),
            "TosChart.FixedDataBox.ohlcName", new ColorUIResource(0x3C597E),
            "TosChart.FloatingDataBox.background", new ColorUIResource(0xf1f1f1),
            "TosChart.FloatingDataBox.border", new ColorUIResource(0x004271),
            "TosChart.FloatingDataBox.ohlcName", new ColorUIResource(0x3C597E),
            "TosChart.FloatingDataBox.ohlcValue", new ColorUIResource(0x000000),

            "TosChart.TickCounter.background", new ColorUIResource(0x00427f),
            "TosChart.TickCounter.regularBorderColor", new ColorUIResource(0x023a6b),
            "TosChart.TickCounter.rolloverBorderColor", new ColorUIResource(0x257fee),
            "TosChart.TickCounter.digitColor", new ColorUIResource(0xFFFFFF),
            "TosChart.TickCounter.textColor", new ColorUIResource(0x93C2ED),

            "TosChart.AddedStudies.subgraphNameBackground.insertColor", new ColorUIResource(0xbfcde1),
            "TosChart.AddedStudies.subgraphSeparatorColor", new ColorUIResource(0xe1ebfa),
            "TosChart.AddedStudies.emptyItemColor", new ColorUIResource(0x677a95),
            "TosChart.AddedStudies.lineToInsertColor", new ColorUIResource(0x9EB6CE),
            "TosChart.AddedStudies.studyNameColor", new ColorUIResource(0x000000),
            "TosChart.AddedStudies.studyNameColor.mouseOver", new ColorUIResource(0xFFFFFF),
            "TosChart.AddedStudies.studyBackground.mouseOver", new ColorUIResource(0x7791ba),
            "TosChart.AddedStudies.studyButton.mouseOver", new ColorUIResource(0x86a8d8),
            "TosChart.AddedStudies.squareColor", new ColorUIResource(0x556c8e),
            "TosChart.MyTools.panel.background", new ColorUIResource(0x99a5b2),
            "TosChart.MyTools.edit.panel.background", new ColorUIResource(0xA9B7D1),

            "ProductDepthCurveColor0", new ColorUIResource(new Color(0xff0000)),
            "ProductDepthCurveColor1", new ColorUIResource(new Color(0x9f9f00)),
            "ProductDepthCurveColor2", new ColorUIResource(new Color(0x008888)),
            "ProductDepthCurveColor3", new ColorUIResource(new Color(0xd146ff)),
            "ProductDepthCurveColor4", new ColorUIResource(new Color(0x000000)),
            "ProductDepthCurveColor5", new ColorUIResource(new Color(0xff6600)),
            "ProductDepthCurveColor6", new ColorUIResource(new Color(0x2cae00)),
            "ProductDepthCurveColor7", new ColorUIResource(new Color(0x0080ff)),
            "ProductDepthCurveColor8", new ColorUIResource(new Color(0xff0080)),
            "ProductDepthCurveColor9", new ColorUIResource(new Color(0x999999)),

            "ThinkScript.comment", new ColorUIResource(0x6C6426),
            "ThinkScript.default", new ColorUIResource(0x333333),
            "ThinkScript.constant", new ColorUIResource(0x4e4e4e),
            "ThinkScript.command", new ColorUIResource(0x000000),
            "ThinkScript.price", new ColorUIResource(0x007726),
            "ThinkScript.variable", new ColorUIResource(0xB300B3),
            "ThinkScript.plot", new ColorUIResource(0xB300B3),
            "ThinkScript.number", new ColorUIResource(0x1A53FF),

            "ThinkScript.highlighted", new ColorUIResource(0x7F92C5),

            "ThinkScript.errorForeground", new ColorUIResource(Color.WHITE),
            "ThinkScript.errorBackground", new ColorUIResource(0xd94040),

            "ThinkScript.verticalLine", new ColorUIResource(0x5E82AE),
            "ThinkScript.highlightLine", new ColorUIResource(0x9EACD1),

            "TosChart.FractionalPipFontSize", (int)LAFUtil.getFontSize(FontSize.SMALL),
            "TosChart.CNBCIcon", getIcon("toschart/cnbc_tiny"),
            "TosChart.CallIcon", getIcon("toschart/call"),
            "TosChart.PutIcon", getIcon("toschart/put"),

            "TosChart.warningIcon", getIcon("icon_warning"),

            "Toschart.leftYAxisIcon", getIcon("toschart/light/editstudy/left_axis_light"),
            "Toschart.editStudyPropertiesIcon", getIcon("toschart/light/editstudy/edit_study_properties_light"),
            "Toschart.editStudyPropertiesIcon22", getIcon("toschart/light/editstudy/edit_study_properties_22_light"),
            "Toschart.deleteStudyIcon", getIcon("toschart/light/editstudy/delete_study_light"),
            "Toschart.deleteStudyIcon22", getIcon("toschart/light/editstudy/delete_study_22_light"),
            "Toschart.moveDownStudyIcon", getIcon("toschart/light/editstudy/move_down_study_light"),
            "Toschart.moveDownStudyIcon22", getIcon("toschart/light/editstudy/move_down_study_22_light"),
            "Toschart.moveUpStudyIcon", getIcon("toschart/light/editstudy/move_up_study_light"),
            "Toschart.moveUpStudyIcon22", getIcon("toschart/light/editstudy/move_up_study_22_light"),

            "Toschart.mytools_all", getIcon("toschart/light/mytools/ic_all"),
            "Toschart.mytools_grid", getIcon("toschart/light/mytools/ic_grid"),
            "Toschart.mytools_single", getIcon("toschart/light/mytools/ic_single"),
            "Toschart.mytools_customize", getIcon("toschart/light/mytools/ic_customize"),
            "Toschart.mytools_arrow", getIcon("toschart/light/mytools/ic_arrow_dropdown"),
            "Toschart.mytools_all_22", getIcon("toschart/light/mytools/ic_all_l"),
            "Toschart.mytools_grid_22", getIcon("toschart/light/mytools/ic_grid_l"),
            "Toschart.mytools_single_22", getIcon("toschart/light/mytools/ic_single_l"),
            "Toschart.mytools_customize_22", getIcon("toschart/light/mytools/ic_customize_l"),
            "Toschart.mytools_arrow_22", getIcon("toschart/light/mytools/ic_arrow_dropdown_l"),

            "TosServices.MediaPlayer.border", BorderFactory.createLineBorder(tosBrightTheme.getControlInfo()),
            "TosServices.MediaPlayer.label", tosBrightTheme.getControlInfo(),

            "cursorHandDraggingIcon", getIcon("cursor_hand_dragging"),
            "cursorHandOverDraggable", getIcon("cursor_hand_over"),
            "Watermark.Picture", getIcon("pattern_for_light_40"),

            "Fundamentals.overview.chartScaleBorder.color" , new ColorUIResource(0xb6c1cd),
            "MessageCenter.frameFlashIcon16", getIcon("message_center/frame_flash_16"),
            "MessageCenter.frameFlashIcon128", getIcon("message_center/frame_flash_128"),
            "MessageCenter.announcement.urgent.icon", getIcon("message_center/bright_metal/icon_message_urgent"),

            "Gadget.glareColor", new ColorUIResource(0x01b4fd),
        });
    }

    /**
     * Wraps an icon resource as a UIDefaults.LazyValue. UIDefaults calls its createValue only when
     * the entry is first read, and then stores the result in place of the lazy value. Each call
     * builds a separate value, so two keys given the same name, as warningIcon and
     * TosChart.warningIcon are, hold separate entries.
     */
    private static UIDefaults.LazyValue getIcon(@NonNls String name) {
        // Builds the path by prefixing "icons/" and always appending ".png", so names must omit
        // the extension. For example, "fxmap/fxmap_flag_usd" becomes
        // "icons/fxmap/fxmap_flag_usd.png", looked up together with clazz.
        return TosIconFactory.makeLazyIconUIResource(clazz, "icons/" + name + ".png");
    }
}
