/*
 * A collapsible panel for one news item: the title row shows the headline and a formatted time,
 * and the body is a NewsBodyTextPane in an InvisibleScrollPane. Instances sort in reverse of
 * NewsNewsEntity's natural order, and equality and hashing use only the news code, so two panels
 * for the same item are equal even if the body has changed.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.tface.NewsBodyTextPane;
import com.fenvetro.tos.ui.user.tface.NewsNewsEntity;
import com.fenvetro.tos.ui.user.util.InvisibleScrollPane;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.BorderLayout;
import java.util.Comparator;

import javax.swing.JPanel;

class MTNewsDropDown extends DropDownPanel implements Comparable<MTNewsDropDown>{
    /**
     * Supplies the two color keys for the small time label; the raw cast lets the label getter be
     * used as a ResourceGetter of ComponentColorScheme.
     */
    private static final ResourceGetter<ComponentColorScheme> TIME_LABEL_COLOR_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(
        ColorKey.D_142,
        ColorKey.B_206
    );

    private final NewsBodyTextPane newsContent;
    private final NewsNewsEntity newsEntity;

    MTNewsDropDown(NewsNewsEntity newsEntity) {
        // The title is supplied right after the superclass constructor, through setTitle.
        super(null);
        this.newsEntity = newsEntity;
        setTitle(createTitle(newsEntity.getTitle(), CommonFormatters.formatDateTime(newsEntity.getTime())));

        newsContent = UIName.set(new NewsBodyTextPane(), "MTNewsDropDown.4");
        // Auto-fit width sizes the body text to the available width, which suits a scroll pane
        // with hidden bars.
        newsContent.setAutoFitWidth(true);
        newsContent.setBorder(new SeahorseEmptyBorder(1.3f, 2.3f, 1.5f, 3));
        updateNewsBody(newsEntity);
        setContent(InvisibleScrollPane.wrap(newsContent));
    }

    /**
     * The headline takes the center and the time takes the east side, so the time stays
     * right-aligned while the headline gets the remaining width.
     */
    private static JPanel createTitle(String title, String time) {
        JPanel titlePanel = UIName.set(new JPanel(new BorderLayout()), "MTNewsDropDown.1");
        titlePanel.add(UIName.set(new FlatLabel(title), "MTNewsDropDown.3"), BorderLayout.CENTER);

        CustomLabel timeLabel = UIName.set(new FlatLabel(time), "MTNewsDropDown.2");
        timeLabel.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
        timeLabel.setColorSchemeGetter(TIME_LABEL_COLOR_GETTER);
        titlePanel.add(timeLabel, BorderLayout.EAST);

        return titlePanel;
    }

    /**
     * Replaces only the body; the title, the time, compareTo, equals and hashCode keep using the
     * entity given to the constructor.
     */
    void updateNewsBody(NewsNewsEntity newsEntity) {
        newsContent.setNewsEntity(newsEntity);
    }

    @Override
    public int compareTo(MTNewsDropDown o) {
        // Reverses the entities' natural order, so a sorted collection lists them in descending
        // order.
        return Comparator.<NewsNewsEntity>reverseOrder().compare(newsEntity, o.newsEntity);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MTNewsDropDown)) {
            return false;
        }
        // Only the codes are compared, which matches hashCode below.
        return newsEntity.getCode().equals(((MTNewsDropDown) obj).newsEntity.getCode());
    }

    @Override
    public int hashCode() {
        return newsEntity.getCode().hashCode();
    }

}
