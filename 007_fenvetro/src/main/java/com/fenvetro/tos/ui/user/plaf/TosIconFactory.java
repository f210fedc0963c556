/*
 * Loads images and icons from classpath resources, builds grayed "disabled" copies of icons, and
 * hands out icon-font glyph icons. For resources, makeIcon(Class, file) reads the bytes with
 * makeBytes. makeImage(byte[]) then decodes them through an in-memory ByteArrayImageInputStream
 * and ImageIO, and makeIcon(Image) wraps the result in an ImageIcon. For disabled forms, the icon
 * is painted into an ARGB buffer, passed through a GrayFilter and rebuilt as an IconUIResource.
 * Glyph icons come either from SeahorseIconsCache through the getIcon overloads or as new colored
 * character icons using the static color getters. The class keeps no mutable state, only the
 * logger and those getters.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStreamImpl;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.plaf.IconUIResource;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for basic icon operations.
 */
public class TosIconFactory {
    @NonNls
    private static final Logging LOG = Logging.getLogging(TosIconFactory.class);

    /**
     * Color getters handed to the colored character icons; each is built from two palette keys,
     * and every icon created by a given factory method reuses the same getter instance.
     */
    private static final ResourceGetter<Color> ACTIVE_ICON_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_111, ColorKey.B_211);
    private static final ResourceGetter<Color> WARNING_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_154, ColorKey.B_242);

    private static final ResourceGetter<Color> LINK_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_113, ColorKey.B_203);
    private static final ResourceGetter<Color> UNLINK_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_124, ColorKey.B_229);

    /**
     * Used by both createLinkBracketIcon and createBracesKeyIcon.
     */
    private static final ResourceGetter<Color> LINK_BRACKET_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_140, ColorKey.B_203);

    private static final ResourceGetter<Color> EXCLAMATION_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_113, ColorKey.B_206);


    /**
     * All members are static, so the class is never instantiated.
     */
    private TosIconFactory() {
    }

    /**
     * Reads the bytes of a resource file.
     * @param baseClass base class for a relative location of image file
     * @param file file name
     */
    public static byte[] makeBytes(Class<?> baseClass, @NonNls String file) {
        // Returns null in two cases: the resource is not found, because getResourceAsStream gave
        // null, or an IOException was logged. The file name is resolved relative to baseClass. A
        // 20000-byte resource is copied in reads of 8000, 8000 and 4000 bytes, and the loop ends
        // when read returns -1.
        try {
            InputStream in = baseClass.getResourceAsStream(file);
            if (in == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8000];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            out.flush();
            return out.toByteArray();
        } catch (IOException e) {
            LOG.error("Error loading resource " + baseClass.getName() + "/" + file, e);
            return null;
        }
     }
    /**
     * Makes image from a resource file.
     * @param baseClass base class for a relative location of image file
     * @param file file name
     */
    public static Image makeImage(Class<?> baseClass, @NonNls String file) {
        // No null check here, unlike makeIcon(Class, file). A missing resource passes null bytes
        // on, and the decoding overload turns the resulting failure into an
        // IllegalArgumentException.
        return makeImage(makeBytes(baseClass, file));
    }

    /**
     * Makes image from bytes.
     * @param bytes image data
     */
    public static Image makeImage(byte[] bytes) {
        // Never returns null: any failure is logged and rethrown as IllegalArgumentException. This
        // includes having no ImageIO reader for the format, since next() on the empty iterator
        // throws. The first reader ImageIO offers is used, and getNumImages(true) makes it scan
        // the whole stream to count frames.
        try {
            ByteArrayImageInputStream baiis = new ByteArrayImageInputStream(bytes);
            ImageReader reader = ImageIO.getImageReaders(baiis).next();
            reader.setInput(baiis);
            // single-frame images are read directly, multi-frame ones go through ImageIcon
            return reader.getNumImages(true) == 1 ? reader.read(0) : new ImageIcon(bytes).getImage();
        } catch (Exception e) {
            LOG.error("Error loading image", e);
            throw new IllegalArgumentException(e);
        }
    }
    /**
     * Makes image from icon.
     * @param icon the icon
     */
    public static BufferedImage makeImage(Icon icon) {
        // Renders with no component and returns null when the icon has zero width or height.
        return makeImage(null, icon);
    }

    @Nullable
    private static BufferedImage makeImage(Component c, Icon icon) {
        // A BufferedImage cannot have a non-positive size, so empty icons are filtered out here.
        // The ARGB type keeps the icon's transparent pixels.
        if (icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
            BufferedImage buffered = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(c, buffered.getGraphics(), 0, 0);
            return buffered;
        }
        return null;
    }


    /**
     * Checks the bytes up front so that a missing resource fails with a message naming the file.
     * Decoding errors still arrive as IllegalArgumentException from makeImage(byte[]).
     */
    public static Icon makeIcon(Class<?> baseClass, @NonNls String file) {
        byte[] bytes = makeBytes(baseClass, file);
        if (bytes == null)
            throw new IllegalArgumentException("no data for " + file);
        return makeIcon(bytes);
    }

    public static Icon makeIcon(byte[] bytes) {
        return makeIcon(makeImage(bytes));
    }

    public static Icon makeIcon(Image image) {
        return new ImageIcon(image);
    }

    /**
     * Transform Icon into simple disabled form.
     */
    public static Icon makeDisabledIcon(Icon icon) {
        // Uses no component and the default brightness of 0.5, which becomes a gray percentage of
        // 50.
        return makeDisabledIcon(null, icon);
    }

    public static Icon makeDisabledIcon(Component c, Icon icon) {
        return makeDisabledIcon(c, icon, 0.5);
    }

    /**
     * Transform Icon into simple disabled form.
     *
     * @param c component passed to the icon when painting it onto an image
     *          for further filtering.
     * @param icon icon to disable
     * @param brightness value in the range [0; 1]
     */
    @Nullable
    public static Icon makeDisabledIcon(Component c, @Nullable Icon icon, double brightness) {
        // A null icon, or one with zero width or height, yields null rather than an exception.
        if (icon == null) {
            return null;
        }

        BufferedImage image = makeImage(c, icon);
        if (image == null)
            return null;

        // Brightness is scaled to a percentage, rounded and clamped to 0..100, the range
        // GrayFilter accepts. For example, 0.5 gives 50, 1.37 gives 137 and then 100, and -0.2
        // gives -20 and then 0.
        GrayFilter filter = new GrayFilter(true, Math.max(0, (int) Math.min(100, Math.round(brightness * 100))));
        ImageProducer prod = new FilteredImageSource(image.getSource(), filter);
        // The filtered producer is turned back into an Image by the toolkit and then into a
        // buffered image. Wrapping it in IconUIResource marks it as a look-and-feel-supplied
        // value.
        return new IconUIResource(makeIcon(ImageUtil.createBufferedImage(Toolkit.getDefaultToolkit().createImage(prod))));
    }

    /**
     * The resource is read and decoded only when UIDefaults first resolves the key; the table
     * argument is ignored. Any load error surfaces at that moment as an IllegalArgumentException.
     */
    public static UIDefaults.LazyValue makeLazyIconUIResource(final Class<?> baseClass, final @NonNls String file) {
        return table -> new IconUIResource(makeIcon(baseClass, file));
    }

    /**
     * ImageInputStream over a byte array held by reference. ImageInputStreamImpl keeps streamPos
     * and handles seeking; this class supplies only the reads and the length. Reporting the
     * content as cached in memory tells ImageIO readers they may seek backwards.
     */
    public static class ByteArrayImageInputStream extends ImageInputStreamImpl {
        private final byte[] data;

        public ByteArrayImageInputStream(byte[] data) {
            this.data = data;
        }

        public int read() throws IOException {
            // Masking with 0xFF returns the byte as 0..255, so a stored byte of -1 is not mistaken
            // for end of stream, which is -1. Reads at or past the end return -1 and leave
            // streamPos unchanged.
            return streamPos >= data.length ? -1 : data[(int) streamPos++] & 0xFF;
        }

        public int read(byte b[], int off, int len) throws IOException {
            // The off + len < 0 test catches int overflow of the sum.
            if (off < 0 || len < 0 || off + len < 0 || off + len > b.length)
                throw new IndexOutOfBoundsException("offset or length out of limits");
            // The request is clamped to the bytes left. With 10 bytes of data, streamPos 8 and len
            // 5, two bytes are copied and streamPos becomes 10; the next call finds nothing left
            // and returns -1. A request with len 0 also returns -1.
            len = Math.min(len, data.length - (int) streamPos);
            if (len <= 0)
                return -1;
            System.arraycopy(data, (int) streamPos, b, off, len);
            streamPos += len;
            return len;
        }

        public long length() {
            return data.length;
        }

        public boolean isCached() {
            return true;
        }

        public boolean isCachedMemory() {
            return true;
        }
    }

    /**
     * Each get method below delegates to getIcon(IconFontCharacter), so its icon comes from
     * SeahorseIconsCache.
     */
    public static Icon getDetachIcon() {
        return getIcon(IconFontCharacter.DETACH);
    }

    public static Icon getUserScriptIcon() {
        return getIcon(IconFontCharacter.SCRIPT);
    }

    public static Icon getPredefinedScriptIcon() {
        return getIcon(IconFontCharacter.SCRIPT_LOCKED);
    }

    public static Icon getClosedSourceScriptIcon() {
        return getIcon(IconFontCharacter.SCRIPT_COPYRIGHTED);
    }

    public static Icon getCopyIcon() {
        return getIcon(IconFontCharacter.COPY);
    }

    public static Icon getPasteIcon() {
        return getIcon(IconFontCharacter.PASTE);
    }

    public static Icon getAddIcon() {
        return getIcon(IconFontCharacter.ADD);
    }

    /**
     * Uses the CLOSE glyph.
     */
    public static Icon getRemoveIcon() { return getIcon(IconFontCharacter.CLOSE); }

    public static Icon getResetIcon() {
        return getIcon(IconFontCharacter.RESET);
    }

    public static Icon getRefreshIcon() {
        return getIcon(IconFontCharacter.REFRESH);
    }

    public static Icon getMaximizeCellIcon() {
        return getIcon(IconFontCharacter.MAXIMIZE_CELL);
    }

    public static Icon getAlertIcon() {
        return getIcon(IconFontCharacter.CREATE_ALERT);
    }

    public static Icon getZoomInIcon() {
        return getIcon(IconFontCharacter.ZOOM_IN);
    }

    public static Icon getZoomOutIcon() {
        return getIcon(IconFontCharacter.ZOOM_OUT);
    }

    public static Icon getLockIcon() {
        return getIcon(IconFontCharacter.LOCK);
    }

    public static Icon getUnlockIcon() {
        return getIcon(IconFontCharacter.UNLOCK);
    }

    /**
     * Each call builds a new colored icon rather than going through the cache.
     */
    public static Icon createLinkedIcon() {
        return new SeahorseColoredCharacterIcon(IconFontCharacter.LINK, LINK_COLOR_GETTER);
    }

    public static Icon createUnlinkedIcon() {
        return new SeahorseColoredCharacterIcon(IconFontCharacter.UNLINK, UNLINK_COLOR_GETTER);
    }

    public static Icon getFilterIcon() {
        return getIcon(IconFontCharacter.FILTER);
    }

    public static Icon getPresetsIcon() {
        return getIcon(IconFontCharacter.PRESETS);
    }

    public static Icon getOrderRulesHeaderIcon() {
        return getIcon(IconFontCharacter.ORDER_RULES_HEADER);
    }

    public static Icon getMediumAddIcon() {
        return getIcon(IconFontCharacter.MEDIUM_ADD);
    }

    public static Icon getGearIcon() {
        return getIcon(IconFontCharacter.GEAR);
    }

    public static SeahorseCharacterIcon getEditIcon() {
        return getIcon(IconFontCharacter.EDIT_PENCIL);
    }

    public static Icon getShareIcon() {
        return getIcon(IconFontCharacter.SHARE);
    }

    /**
     * The active form is a new colored icon tinted by ACTIVE_ICON_COLOR_GETTER; the inactive form
     * is the plain glyph from the cache.
     */
    public static Icon getFastBetaIcon(boolean active) {
        if (active) {
            return new SeahorseColoredCharacterIcon(IconFontCharacter.FAST_BETA, ACTIVE_ICON_COLOR_GETTER);
        } else {
            return getIcon(IconFontCharacter.FAST_BETA);
        }
    }

    /**
     * Uses the TREND_BULL glyph.
     */
    public static Icon getTrentBullIcon() {
        return getIcon(IconFontCharacter.TREND_BULL);
    }

    public static Icon getHelpIcon() {
        return getIcon(IconFontCharacter.HELP_TAG);
    }

    public static Icon getWarningTriangleIcon() {
        return getIcon(IconFontCharacter.WARNING_TRIANGLE);
    }

    public static Icon getMSOIcon() {
        return getIcon(IconFontCharacter.MSO);
    }

    /**
     * Uses the ROLLING_STRATEGY glyph.
     */
    public static Icon getCCRIcon() {
        return getIcon(IconFontCharacter.ROLLING_STRATEGY);
    }

    public static Icon getAddNoteIcon() {
        return getIcon(IconFontCharacter.ADD_NOTE);
    }

    public static Icon getNoteIcon() {
        return getIcon(IconFontCharacter.NOTE);
    }

    public static Icon getCompanyProfileIcon() {
        return getIcon(IconFontCharacter.COMPANY_PROFILE);
    }

    public static Icon getRestoreCellIcon() {
        return getIcon(IconFontCharacter.RESTORE_CELL);
    }

    public static Icon getRightArrowIcon() {
        return getIcon(IconFontCharacter.RIGHT_ARROW);
    }


    public static Icon getLeftArrowIcon() {
        return getIcon(IconFontCharacter.LEFT_ARROW);
    }

    public static Icon getPlayIcon() {
        return getIcon(IconFontCharacter.PLAY);
    }

    public static Icon createColorWarningIcon() {
        return new SeahorseColoredCharacterIcon(IconFontCharacter.WARNING_TRIANGLE, WARNING_COLOR_GETTER);
    }

    public static Icon getVerticalExpandIcon() {
        return getIcon(IconFontCharacter.EXPAND_ORDER_EDITOR);
    }

    public static Icon getVerticalCollapseIcon() {
        return getIcon(IconFontCharacter.COLLAPSE_ORDER_EDITOR);
    }

    public static Icon createLinkBracketIcon() {
        return new SeahorseColoredCharacterIcon(IconFontCharacter.LINK_BRACKET, false, LINK_BRACKET_COLOR_GETTER);
    }

    public static Icon getLineIcon() {
        return getIcon(IconFontCharacter.LINE);
    }

    public static Icon getPercentIcon() {
        return getIcon(IconFontCharacter.PERCENT);
    }

    /**
     * Uses the PRICE glyph.
     */
    public static Icon getDollarIcon() {
        return getIcon(IconFontCharacter.PRICE);
    }

    public static Icon getSigmaIcon() {
        return getIcon(IconFontCharacter.SIGMA);
    }

    public static Icon createBracesKeyIcon() {
        return new SeahorseColoredCharacterIcon(IconFontCharacter.KEY, false, LINK_BRACKET_COLOR_GETTER);
    }

    /**
     * Maps 1..9 to TAG_1..TAG_9. Any other value, such as 0 or 10, throws
     * IllegalArgumentException, for example "Out of bounds 10". Despite the create prefix, the
     * icon comes from the cache.
     */
    public static Icon createNumberIcon(int i) {
        IconFontCharacter character;
        switch (i) {
            case 1:
                character = IconFontCharacter.TAG_1;
                break;
            case 2:
                character = IconFontCharacter.TAG_2;
                break;
            case 3:
                character = IconFontCharacter.TAG_3;
                break;
            case 4:
                character = IconFontCharacter.TAG_4;
                break;
            case 5:
                character = IconFontCharacter.TAG_5;
                break;
            case 6:
                character = IconFontCharacter.TAG_6;
                break;
            case 7:
                character = IconFontCharacter.TAG_7;
                break;
            case 8:
                character = IconFontCharacter.TAG_8;
                break;
            case 9:
                character = IconFontCharacter.TAG_9;
                break;
            default:
                throw new IllegalArgumentException("Out of bounds " + i);
        }
        return SeahorseIconsCache.getIcon(character);
    }

    public static Icon getActiveWarningIcon() {
        return getIcon(IconFontCharacter.ACTIVE);
    }

    public static Icon getItmWarningIcon() {
        return getIcon(IconFontCharacter.ITM);
    }


    public static Icon getOrdWarningIcon() {
        return getIcon(IconFontCharacter.ORD);
    }

    public static Icon getNoteWordIcon() {
        return getIcon(IconFontCharacter.NOTE_WORD);
    }

    public static Icon getAutotradeIcon() {
        return getIcon(IconFontCharacter.AUTOTRADE);
    }


    public static Icon getBellIcon() {
        return getIcon(IconFontCharacter.BELL);
    }

    public static Icon getCrosshairOnIcon() {
        return getIcon(IconFontCharacter.CROSSHAIR_ON);
    }

    public static Icon getCrosshairOffIcon() {
        return getIcon(IconFontCharacter.CROSSHAIR_OFF);
    }

    /**
     * Same as getIcon(IconFontCharacter.NARROW_ARROW_EAST, false), that is, with fixedMinimumSize
     * false.
     */
    public static Icon createNarrowIconEastIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.NARROW_ARROW_EAST, false);
    }

    public static Icon getStarIcon() {
        return getIcon(IconFontCharacter.STAR);
    }

    public static Icon getDownloadDocumentIcon() {
        return getIcon(IconFontCharacter.DOWNLOAD_DOCUMENT);
    }

    /**
     * Returns the same GEAR glyph as getGearIcon.
     */
    public static Icon getTableHeaderCustomizeIcon() {
        return getIcon(IconFontCharacter.GEAR);
    }

    /**
     * Tinted by EXCLAMATION_COLOR_GETTER and newly built on each call.
     */
    public static Icon createExclamationIndicatorIcon() {
        return new SeahorseColoredCharacterIcon(IconFontCharacter.URGENT_MESSAGE, EXCLAMATION_COLOR_GETTER);
    }

    public static Icon getDropDownIcon() {
        return getIcon(IconFontCharacter.DROPDOWN);
    }

    public static Icon getRestoreBackupIcon() {
        return getIcon(IconFontCharacter.RESTORE_BACKUP);
    }

    /**
     * The getIcon overloads pass straight through to SeahorseIconsCache with the same arguments.
     * Their SeahorseCharacterIcon return type is what lets getEditIcon expose the narrower type.
     */
    public static SeahorseCharacterIcon getIcon(IconFontCharacter iconCharacter) {
        return SeahorseIconsCache.getIcon(iconCharacter);
    }

    public static SeahorseCharacterIcon getIcon(IconFontCharacter iconCharacter, boolean fixedMinimumSize) {
        return SeahorseIconsCache.getIcon(iconCharacter, fixedMinimumSize);
    }

    public static SeahorseCharacterIcon getIcon(IconFontCharacter iconCharacter, FontSettings fontSettings) {
        return SeahorseIconsCache.getIcon(iconCharacter, fontSettings);
    }

    public static SeahorseCharacterIcon getIcon(IconFontCharacter iconCharacter, FontSettings fontSettings, boolean fixedMinimumSize) {
        return SeahorseIconsCache.getIcon(iconCharacter, fontSettings, fixedMinimumSize);
    }
}
