package com.fenvetro.tos.ui.user.calendar.views;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.CustomizableMigCalendar;
import com.fenvetro.tos.ui.user.calendar.DefaultDateAreaWithCD;
import com.fenvetro.util.SingletonLanguageController;
import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.beans.DateHeaderBean;
import com.miginfocom.calendar.header.CellDecorationRow;
import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;
import com.miginfocom.util.gfx.geometry.numbers.AtRefRangeNumber;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;
import com.miginfocom.util.repetition.DefaultRepetition;

/**
 * {@code DateBeanUtil} is an utility class to create {@link com.miginfocom.beans.DateHeaderBean DateHeaderBeans}
 * and {@link com.miginfocom.beans.DateAreaBean DateAreaBeans}.
 * Instances of this class are not meant to be constructed.
 */
public class DateBeanUtil {
    private DateBeanUtil() {
    }

    /**
     * Creates {@link DateHeaderBean} with one {@link CellDecorationRow} using given parameters.
     * @param customization color scheme, font size and default font will be taken from this parameter
     * @param mergeBoundaryType boundary type used to merge header cells
     * @param dateFormats {@link DateFormatList} used to display dates
     * @param sizeFs font size in FS units
     * @param labelRepetition label repetition, see {@link DefaultRepetition}
     * @param alignX horizontal alignment number
     * @param alignY vertical alignment number
     * @return {@link DateHeaderBean} with settings described above
     */
    public static DateHeaderBean createDateHeaderBean(CustomizableMigCalendar customization,
                                               int mergeBoundaryType, DateFormatList dateFormats, float sizeFs,
                                               DefaultRepetition labelRepetition, AtRefRangeNumber alignX, AtRefRangeNumber alignY)
    {
        DateHeaderBean header = new DateHeaderBean();

        // The single row's height is the FS size converted to pixels. For the AbsRect, zero
        // offsets from start to end fill the whole cell.
        header.setHeaderRows(new CellDecorationRow[] {
                new CellDecorationRow(mergeBoundaryType, dateFormats,
                        new AtFixed(customization.getFontSizeResolver().convertFontSizeToPixels(sizeFs)),
                        new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f), new AtEnd(0f), null, null, null),
                        customization.getColorScheme().getCalendarHeaderBackgroundColor(),
                        customization.getColorScheme().getCalendarHeaderForegroundColor(),
                        labelRepetition, customization.getDefaultFont(), null, alignX, alignY)
        });
        // The bean background matches the row background, so any area outside the cells uses the
        // same color.
        header.setBackgroundPaint(customization.getColorScheme().getCalendarHeaderBackgroundColor());
        return header;
    }

    /**
     * Creates {@link DateAreaBean} with {@link DefaultDateAreaWithCD} inside and {@link SingletonLanguageController}'s
     * language assigned as {@code DateAreaBean}'s locale.
     * @param cd ContextDescriptor passed to {@link DefaultDateAreaWithCD} in {@link DateAreaBean}
     * @return {@code DateAreaBean} with settings described above.
     */
    public static DateAreaBean createDateAreaBean(ContextDescriptor cd) {
        DateAreaBean bean = new DateAreaBean(new DefaultDateAreaWithCD(cd));
        // The locale comes from the language controller so date labels follow the application
        // language.
        bean.setLocale(SingletonLanguageController.getLanguage());
        return bean;
    }
}
