package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;

import java.awt.BorderLayout;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Footer with the publication time and source on the left and an empty panel on the right.
 */
public class NewsFooter extends JPanel {

    private static final String FOOTER = "%s by %s"; //$NON-NLS-1$
    /**
     * Two-digit year, 24-hour clock with seconds, in the zone passed to the constructor.
     */
    @NonNls @SuppressWarnings("SpellCheckingInspection")
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("MM/dd/yy HH:mm:ss");

    private static final SimpleForegroundLabelResourceGetter LABEL_COLOR_SCHEME = new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_202);

    /**
     * Footer is a combination of about time news's been published and its source.
     * If {@code zoneId} is {@code null} then no footer text is generated.
     * @param entity entity news has been created from.
     * @param zoneId time zone to use in date.
     */
    public NewsFooter(PersonalizedNewsEntity entity, ZoneId zoneId) {
        super(new BorderLayout());

        CustomLabel label = new CustomLabel(createText(entity, zoneId));
        label.setColorSchemeGetter((ResourceGetter) LABEL_COLOR_SCHEME);
        add(label, BorderLayout.WEST);

        JPanel likesPanel = new JPanel(); //it's empty for now
        add(likesPanel, BorderLayout.EAST);
    }

    private String createText(PersonalizedNewsEntity entity, ZoneId zoneId) {
        // A null zone gives the label null text.
        if (zoneId == null) {
            return null;
        }

        // The entity time is read as epoch milliseconds.
        ZonedDateTime date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(entity.getTime()), zoneId);
        return String.format(FOOTER, date.format(DATE_FORMATTER), getBy(entity));
    }

    private String getBy(PersonalizedNewsEntity entity) {
        NewsSource source = entity.getSummary().getSource();
        // Falls back to the source's toString when it has no code.
        return source.getCode() != null ? source.getCode() : source.toString();
    }

}
