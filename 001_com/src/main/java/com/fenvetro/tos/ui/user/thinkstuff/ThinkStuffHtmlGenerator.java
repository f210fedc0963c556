/*
 * Turns a message's subject and body into HTML snippets. run fills subjectHtml and bodyHtml, so
 * both getters return null until it is called. The body passes through four rewriting stages in a
 * fixed order: symbols, trade-condition groups, share links, then other links. Each stage replaces
 * the pattern matches it finds using HtmlGenerator. Icons are drawn to images, written out as PNG
 * files and referenced by img tags. The arrow and share-link tags are static and shared by every
 * instance, and updateLookAndFeel resizes and recolours the arrows.
 */
package com.fenvetro.tos.ui.user.thinkstuff;

import com.fenvetro.suit.ui.controls.icon.ArrowIcon;
import com.fenvetro.tos.executionscanner.ThinkStuffCustomTemplatesMarker;
import com.fenvetro.tos.executionscanner.TradeCondition;
import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PriceValueColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigUtil;
import com.fenvetro.tos.ui.user.centrals.thinkstuff.ThinkStuffSymbolExtractor;
import com.fenvetro.tos.ui.user.util.html.HtmlGenerator;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.util.ColorUtil;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class ThinkStuffHtmlGenerator {
    /**
     * Package-private setIconFileCreator can swap this out, so that tags can be built without
     * writing real temp files.
     */
    private static Function<BufferedImage, File> iconFileCreator = ThinkStuffHtmlGenerator::createTempIconFile;

    /**
     * Matches a bracketed run of one or more braced alphanumeric names, such as "[{A}{B2}]".
     * Spaces or commas inside the brackets stop the match.
     */
    private static final Pattern TRADE_CONDITIONS_GROUP_PATTERN = Pattern.compile("\\[(\\{[A-Za-z0-9]+\\})+\\]");
    private static final Pattern TRADE_CONDITION_PATTERN = Pattern.compile("\\{[A-Za-z0-9]+\\}");
    /**
     * These are font-size multipliers, which updateLookAndFeel converts into the pixel fields
     * below.
     */
    private static final float FS_ICON_VERTICAL_SPACE = 0.7f;
    private static final float FS_ICON_HORIZONTAL_GAP = 0.2f;
    private static final float FS_ARROW_WIDTH = 0.42857143f;

    @NonNls
    private static final String TEMPLATE_CONDITION_TEMPLATE = "<span class=\"trade-conditions\" title=\"%s\">%s</span>";
    @NonNls
    private static final String SYMBOL_LINK_TEMPLATE = "<span>%s<span class=\"symbol-link\">%s</span></span>";
    @NonNls
    private static final String SHARE_LINK_TEMPLATE = "<span><span class=\"share-link\">%s</span>%s</span>";
    @NonNls
    private static final String IMG_TEMPLATE = "<img src=\"file:%s\" width=\"%d\" height=\"%d\" hspace=\"%d\" vspace=\"%d\"/>";

    @NonNls
    private static final String CUSTOM_CONDITION_TAG = "<span style=\"font-family:Seahorse;\">\u00b7</span>";

    @NonNls
    private static final String LINK_TEMPLATE =
            "<span><span class=\"other-link\" href=\"%s\">%s%s</span></span>";

    /**
     * These are built at class load, before updateLookAndFeel runs, so arrowWidth is still 0.
     * roundToOdd(0) gives width 1 and height (1+1)/2 = 1, and the colour is transparent.
     */
    private static String increaseSentimentTag = createImgTag(ArrowIcon.Orientation.UP, ColorUtil.TRANSPARENT_COLOR);
    private static String decreaseSentimentTag = createImgTag(ArrowIcon.Orientation.DOWN, ColorUtil.TRANSPARENT_COLOR);

    private final ThinkStuffSymbolExtractor symbolExtractor = new ThinkStuffSymbolExtractor();
    private final ThinkStuffCustomTemplatesMarker customTemplatesMarker = new ThinkStuffCustomTemplatesMarker();
    private final ThinkStuffMessage message;

    private String subjectHtml;
    private String bodyHtml;

    /**
     * Built lazily by getShareLinkImageTag and then kept. updateLookAndFeel does not rebuild it.
     */
    private static String shareLinkTag;

    private static int iconVerticalSpace;
    private static int iconHorizontalGap;
    private static int arrowWidth;

    public ThinkStuffHtmlGenerator(ThinkStuffMessage message) {
        this.message = message;
    }

    public String getSubjectHtml() {
        return subjectHtml;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    /**
     * The subject only has its custom-template marks replaced with a middle-dot span. Each later
     * body stage runs its pattern over text that already holds the HTML inserted by the earlier
     * stages.
     */
    public void run() {
        subjectHtml = parseConditions(message.getSubject());
        bodyHtml = parseLinks(parseSharedLinks(parseTradeConditions(parseSymbols(message.getBody()))));
    }

    private String parseConditions(String source) {
        return HtmlGenerator.parse(source, customTemplatesMarker.getMarkPattern(),
                matcher -> CUSTOM_CONDITION_TAG);
    }

    private static String parseLinks(String source) {
        // Group 2 becomes the href and group 1 the visible text, with the share-link icon appended
        // after it.
        return HtmlGenerator.parseLinks(source, matcher -> String.format(LINK_TEMPLATE,
                matcher.group(2), matcher.group(1), getShareLinkImageTag()));
    }

    private static String parseSharedLinks(String source) {
        return HtmlGenerator.parse(source, ShareConfigUtil.LINK_PATTERN,
                matcher -> String.format(SHARE_LINK_TEMPLATE, matcher.group(), getShareLinkImageTag()));
    }

    private String parseSymbols(String source) {
        return HtmlGenerator.parse(source, symbolExtractor.symbolGroupPattern(),
                matcher -> convertSymbolLinkToHtml(matcher.group()));
    }

    private static String parseTradeConditions(String source) {
        return HtmlGenerator.parse(source, TRADE_CONDITIONS_GROUP_PATTERN,
                matcher -> convertConditionsListToHtml(matcher.group()));
    }

    static void setIconFileCreator(Function<BufferedImage, File> creator) {
        iconFileCreator = creator;
    }

    private static String getShareLinkImageTag() {
        // A missing icon image returns "" without caching, so the next call tries again. A failed
        // file write caches "" instead, because createImgTag returns a non-null empty string.
        if (shareLinkTag == null) {
            BufferedImage image = ImageUtil.iconToImage("shareLink.icon");
            if (image == null) {
                return "";
            }
            File file = iconFileCreator.apply(image);
            shareLinkTag = createImgTag(image.getWidth(), image.getHeight(), file);
        }
        return shareLinkTag;
    }

    private static File createTempIconFile(BufferedImage image) {
        try {
            // The file name gets a "TOS" prefix plus the day, month and two-digit year.
            // deleteOnExit removes the file when the JVM exits.
            File file = File.createTempFile("TOS" + new SimpleDateFormat("ddMMyy").format(new Date()), ".png");
            file.deleteOnExit();
            FileOutputStream fOs = new FileOutputStream(file);
            ImageIO.write(image, "PNG", fOs);
            fOs.close();
            return file;
        } catch (IOException e) {
            // Returning null makes createImgTag produce an empty tag rather than a broken img.
            e.printStackTrace();
            return null;
        }
    }

    private static String createImgTag(int width, int height, File file) {
        if (file != null) {
            return String.format(IMG_TEMPLATE, file.getAbsolutePath(), width, height,
                    iconHorizontalGap, getIconVGap(height));
        }
        return "";
    }

    private static String convertConditionsListToHtml(String group) {
        List<TradeCondition> list = extractConditionsList(group);
        // Unknown names are dropped. If no known name is left, the whole bracket group is replaced
        // by "". With {A}{B} both known, the result is "[spanA, spanB]": each span shows
        // toString() and carries the description as its title.
        return list.isEmpty() ? "" : list.stream()
                .map(c -> String.format(TEMPLATE_CONDITION_TEMPLATE, c.getDescription(), c.toString()))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    private static List<TradeCondition> extractConditionsList(String text) {
        List<TradeCondition> retVal = new ArrayList<>();

        Matcher matcher = TRADE_CONDITIONS_GROUP_PATTERN.matcher(text);
        if (matcher.find()) {
            // The +1/-1 offsets strip the outer square brackets, so only the "{..}{..}" run is
            // scanned.
            String conditions = text.substring(matcher.start() + 1, matcher.end() - 1);

            matcher = TRADE_CONDITION_PATTERN.matcher(conditions);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // The +1/-1 offsets strip the braces, leaving the bare name to look up.
                String condition = conditions.substring(start + 1, end - 1);
                TradeCondition tradeCondition = TradeCondition.findByName(condition);
                if (tradeCondition != null) {
                    retVal.add(tradeCondition);
                }
            }
        }
        return retVal;
    }

    private String convertSymbolLinkToHtml(String symbolGroup) {
        String symbol = FutureUtil.dropDefaultNamespace(symbolExtractor.getSymbol(symbolGroup));
        // A non-null result from verifySymbol counts as rejection, and the matched text is then
        // left unchanged.
        if (SymbolValidator.COMPOSITE.verifySymbol(symbol) != null) {
            return symbolGroup;
        }
        int sentiment = symbolExtractor.getSentiment(symbolGroup);
        // Sentiment 1 adds the up arrow and -1 adds the down arrow. Any other value adds no arrow.
        String sentimentString = sentiment ==  1 ? increaseSentimentTag :
                sentiment == -1 ? decreaseSentimentTag : "";
        return String.format(SYMBOL_LINK_TEMPLATE, sentimentString, symbol);
    }

    private static String createImgTag(ArrowIcon.Orientation orientation, Color color) {
        Dimension iconSize = getIconSize();
        // Each call writes a new image file through iconFileCreator.
        Icon icon = new ArrowIcon(orientation, iconSize.width, iconSize.height, color);
        BufferedImage image = ImageUtil.iconToImage(icon);
        File file = iconFileCreator.apply(image);
        return createImgTag(image.getWidth(), image.getHeight(), file);
    }

    private static Dimension getIconSize() {
        // The width is forced to be odd and the height is half of it rounded up. For example,
        // arrowWidth 6 gives 7 wide and 4 tall.
        int width = roundToOdd(arrowWidth);
        int height = (width + 1) / 2;
        return new Dimension(width, height);
    }

    private static int roundToOdd(int value) {
        return (value % 2 == 0) ? value + 1 : value;
    }

    private static int getIconVGap(int height) {
        // Integer division truncates toward zero. At class load, (0 - 1) / 2 gives 0, and the
        // result is negative whenever the height exceeds the space.
        return (iconVerticalSpace - height) / 2;
    }

    /**
     * The pixel sizes must be set before the arrows are rebuilt, because createImgTag reads them.
     * The down and up arrows take their foreground colours from the price colour scheme.
     */
    public static void updateLookAndFeel(SeahorseLookAndFeel laf) {
        PriceValueColorScheme colorScheme = laf.getColorScheme().getForegroundPriceValueColorScheme();
        FontSizeResolver resolver = laf.getFontSizeResolver();
        iconVerticalSpace = resolver.convertFontSizeToPixels(FS_ICON_VERTICAL_SPACE);
        iconHorizontalGap = resolver.convertFontSizeToPixels(FS_ICON_HORIZONTAL_GAP);
        arrowWidth = resolver.convertFontSizeToPixels(FS_ARROW_WIDTH);
        decreaseSentimentTag = createImgTag(ArrowIcon.Orientation.DOWN,
                colorScheme.getDownColorScheme().getForegroundColor());
        increaseSentimentTag = createImgTag(ArrowIcon.Orientation.UP,
                colorScheme.getUpColorScheme().getForegroundColor());
    }

}
