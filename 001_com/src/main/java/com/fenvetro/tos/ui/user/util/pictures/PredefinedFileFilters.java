/*
 * Builds a fixed set of file-type filters with localized descriptions and extension patterns, and
 * offers both the single filters and ready-made arrays of them for file choosers. Everything
 * happens during static initialization in declaration order: the localized strings first, then
 * each public filter, which index adds to FILTERS as it is created. getFilterByExt reads that map
 * afterwards, so a filter can be found by extension only if it went through index.
 */
package com.fenvetro.tos.ui.user.util.pictures;

import com.fenvetro.tos.export.targets.CSVExporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.Util;

import java.util.HashMap;
import java.util.Map;

public class PredefinedFileFilters {
    /**
     * Lookup map from extension key to filter, filled by index while the static fields below are
     * initialized. It must stay declared above the first index call, because static initializers
     * run top to bottom and a lower declaration would leave it null when index first runs.
     */
    private static final Map<String, FileExtensionFilter> FILTERS = new HashMap<>();
    /**
     * Each extension pattern is read through the localizer, with the quoted pattern as the
     * fallback. These fields come before the filters because the filter initializers read them and
     * would otherwise see null.
     */
    private static final String WAV_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.WavExtension",
            "*.wav");
    private static final String PNG_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.PngExtension",
            "*.png");
    private static final String JPG_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.JpgExtension",
            "*.jpg");
    private static final String JPEG_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.JpegExtension", "*.jpeg");
    private static final String BMP_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.BmpExtension",
            "*.bmp");
    private static final String GIF_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.GifExtension",
            "*.gif");
    private static final String ICO_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.IcoExtension", "*.ico");
    private static final String ICON_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.IconExtension",
            "*.icon");
    private static final String HTML_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.HtmlExtension",
            "*.html");
    private static final String HTM_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.HtmExtension",
            "*.htm");
    private static final String ICS_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.IcsExtension",
            "*.ics");
    private static final String TXT_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.TxtExtension",
            "*.txt");
    private static final String ZIP_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.ZipExtension",
            "*.zip");
    private static final String XML_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.XmlExtension",
            "*.xml");
    private static final String WAV_MP3_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.WavMp3Extension",
            "*.wav, *.mp3");
    private static final String MP3_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.Mp3Extension",
            "*.mp3");
    private static final String SVG_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.SvgExtension",
            "*.svg");
    private static final String SDS_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.SdsExtension",
            "*.sds");
    private static final String PDF_EXTENSION = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.PdfExtension",
            "*.pdf");

    /**
     * Descriptions shown to the user for each filter, also localized with an English fallback.
     */
    private static final String ALL_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.AllFilterMsg", "All files");
    private static final String BMP_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.BmpFilterMsg",
            "BMP - Windows Bitmap");
    private static final String JPG_FILTER_MSG = LocalizerHook
            .getString_u("userbase.util.pictures.PredefinedFileFilters.JpgFilterMsg", "JPG/JPEG - Joint Photographic Experts Group");
    private static final String PNG_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.PngFilterMsg", "PNG - Portable Network Graphics");
    private static final String GIF_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.GifFilterMsg", "GIF - Graphics Interchange Format");
    private static final String ICO_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.IcoFilterMsg", "ICO - Icon file");
    private static final String HTML_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.HtmlFilterMsg",
            "HTML - Hyper Text Format");
    private static final String I_CALENDAR_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.ICalendarFilterMsg",
            "iCalendar File Format");
    private static final String TEXT_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.TextFilterMsg",
            "Plain Text Format");
    private static final String ZIP_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.ZipFilterMsg", "Zip Archive");
    private static final String WAV_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.WavFilterMsg", "Wav files");
    private static final String SVG_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.SvgFilterMsg",
            "SVG - Scalable Vector Graphics");
    private static final String SDS_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.SdsFilterMsg",
            "SDS - ActivIdentity Security Data Set");
    private static final String PDF_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.PdfFilterMsg",
            "PDF - Portable Document Format");
    private static final String ALL_IMAGES_FILTER_MSG = LocalizerHook.getString_u("userbase.util.pictures.PredefinedFileFilters.AllImagesFilterMsg",
            "All images");


    /**
     * Each public filter is created and passed straight through index, which registers its
     * extensions and returns the same object, so the field and the map entries share one instance.
     * The "*.*" pattern for ALL_FILES is fixed here rather than localized.
     */
    public static final FileExtensionFilter ALL_FILES = index(new FileExtensionFilter(ALL_FILTER_MSG,
            new String[]{"*.*"}));
    public static final FileExtensionFilter BMP = index(new FileExtensionFilter(BMP_FILTER_MSG,
            new String[]{BMP_EXTENSION}));
    /**
     * JPG and JPEG share one filter, so both extensions map to the same object; ICON and HTML
     * below do the same with two extensions each.
     */
    public static final FileExtensionFilter JPG = index(new FileExtensionFilter(JPG_FILTER_MSG,
            new String[]{JPG_EXTENSION, JPEG_EXTENSION}));
    public static final FileExtensionFilter PNG = index(new FileExtensionFilter(PNG_FILTER_MSG,
            new String[]{PNG_EXTENSION}));
    public static final FileExtensionFilter GIF = index(new FileExtensionFilter(GIF_FILTER_MSG,
            new String[]{GIF_EXTENSION}));
    public static final FileExtensionFilter ICON = index(new FileExtensionFilter(ICO_FILTER_MSG,
            new String[]{ICO_EXTENSION, ICON_EXTENSION}));
    public static final FileExtensionFilter HTML = index(new FileExtensionFilter(HTML_FILTER_MSG,
            new String[]{HTML_EXTENSION, HTM_EXTENSION}));
    public static final FileExtensionFilter ICS = index(new FileExtensionFilter(
            I_CALENDAR_FILTER_MSG, new String[]{ICS_EXTENSION}));
    public static final FileExtensionFilter PLAIN_TEXT = index(new FileExtensionFilter(TEXT_FILTER_MSG,
            new String[]{TXT_EXTENSION}));
    public static final FileExtensionFilter ZIP = index(new FileExtensionFilter(ZIP_FILTER_MSG,
            new String[]{ZIP_EXTENSION}));
    public static final FileExtensionFilter WAV = index(new FileExtensionFilter(WAV_FILTER_MSG,
            new String[]{WAV_EXTENSION}));
    /**
     * CSV reuses the filter owned by CSVExporter instead of creating one, and indexing it here
     * makes it reachable through getFilterByExt as well.
     */
    public static final FileExtensionFilter CSV = index(CSVExporter.CSV);
    public static final FileExtensionFilter XML = index(new FileExtensionFilter(XML_EXTENSION,
            new String[]{XML_EXTENSION}));
    /**
     * SOUND repeats WAV_EXTENSION. If getExtensions yields the same key for both filters, the map
     * keeps whichever was put last, and SOUND is indexed after WAV, so a lookup of that key
     * returns SOUND.
     */
    public static final FileExtensionFilter SOUND = index(new FileExtensionFilter(WAV_MP3_EXTENSION,
            new String[]{WAV_EXTENSION, MP3_EXTENSION}));
    public static final FileExtensionFilter SVG = index(new FileExtensionFilter(SVG_FILTER_MSG,
            new String[]{SVG_EXTENSION}));
    public static final FileExtensionFilter SDS = index(new FileExtensionFilter(SDS_FILTER_MSG,
            new String[]{SDS_EXTENSION}));
    public static final FileExtensionFilter PDF = index(new FileExtensionFilter(PDF_FILTER_MSG,
            new String[]{PDF_EXTENSION}));

    /**
     * Single-format image filters in the order PNG, JPG, GIF, BMP; TakePictureFrame offers this
     * array when saving a picture.
     */
    public static final FileExtensionFilter[] IMAGE_FILTERS = {PNG, JPG, GIF, BMP};

    /**
     * Combined filter listing every extension of the four image filters. It is not passed to
     * index, so it never enters FILTERS and getFilterByExt cannot return it.
     */
    private static final FileExtensionFilter ALL_IMAGES_FILTER = new FileExtensionFilter(
            ALL_IMAGES_FILTER_MSG, new String[]{PNG_EXTENSION, GIF_EXTENSION,
            JPG_EXTENSION, JPEG_EXTENSION, BMP_EXTENSION});


    /**
     * The same image filters with ALL_IMAGES_FILTER placed in front, giving five entries.
     */
    public static final FileExtensionFilter[] IMAGE_FILTERS_WITH_ALL_OPTION = Util.joinArrays(
            new FileExtensionFilter[][]{{ALL_IMAGES_FILTER}, IMAGE_FILTERS});
    public static final FileExtensionFilter[] HTML_FILTERS = {HTML};
    public static final FileExtensionFilter[] PLAIN_TEXT_FILTERS = {PLAIN_TEXT};
    /**
     * Joins the HTML, plain-text and image arrays in that order, six filters in all, none of them
     * ALL_FILES.
     */
    public static final FileExtensionFilter[] ALL_FILTERS = Util.joinArrays(
            new FileExtensionFilter[][]{HTML_FILTERS, PLAIN_TEXT_FILTERS, IMAGE_FILTERS});
    public static final FileExtensionFilter[] ICAL_FILTERS = {ICS};
    public static final FileExtensionFilter[] ZIP_FILTERS = {ZIP};
    public static final FileExtensionFilter[] SVG_FILTERS = {SVG};

    /**
     * Private constructor; the class holds only static members.
     */
    private PredefinedFileFilters() {}

    /**
     * Puts every extension of the filter into FILTERS and returns the filter unchanged so it can
     * be used inline in a field initializer. An extension already present is overwritten, and a
     * filter with no extensions is returned without being registered.
     */
    private static FileExtensionFilter index(FileExtensionFilter filter) {
        for (String extention : filter.getExtensions()) {
            FILTERS.put(extention, filter);
        }
        return filter;
    }

    /**
     * Null input returns null, and so does an extension that no indexed filter declared. The
     * argument is lowercased before the lookup, so "PNG" and "png" find the same entry, and only
     * keys stored in lowercase can ever match.
     */
    public static FileExtensionFilter getFilterByExt(String extension) {
        if (extension == null) {
            return null;
        }
        return FILTERS.get(extension.toLowerCase());
    }
}
