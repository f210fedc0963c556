/*
 * Shows one news item as a centered HTML title line above a scrollable body pane. setNewsEntity
 * hands the entity to the body pane, then builds the title from the formatted time, the item title
 * and, when the body names symbols, a sorted list of them. getCurrentNews reads the entity back
 * from the body pane, so that pane holds the current item.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public class NewsPanel extends JPanel {

    // Symbols are referenced in the HTML-escaped body as &lt;SYMBOL&gt;
    private static final Pattern SYMBOL_PATTERN = Pattern.compile("&lt;([A-Z0-9.]{2,})&gt;");
    /**
     * The localized template has one %s, which is filled with the comma-joined symbol list.
     */
    private static final String RELATED_SYMBOLS_HTML_TEMPLATE = LocalizerHook.getString_u("userbase.tface.NewsPanel.RelatedSymbolsHtmlTemplate",
        "<br><u>Related symbols</u>: %s");

    private final JLabel title = UIName.set(new JLabel(), "NewsPanel.3");
    private final NewsBodyTextPane body = UIName.set(new NewsBodyTextPane(), "NewsPanel.2");


    public NewsPanel() {
        super(new BorderLayout());
        title.setHorizontalAlignment(SwingConstants.CENTER);
        add(title, BorderLayout.NORTH);

        final JScrollPane sp = UIName.set(new JScrollPane(body, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), "NewsPanel.1");
        sp.getViewport().setMinimumSize(new Dimension(275, 50));
        sp.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
        add(sp, BorderLayout.CENTER);
    }

    public void setNewsEntity(NewsEntity newsEntity) {
        body.setNewsEntity(newsEntity);
        // A null entity is still passed to the body pane first, and the title is then cleared.
        if (newsEntity == null) {
            title.setText("");
        } else {
            String relatedSymbols = getRelatedSymbols(newsEntity.getBody());
            // This local builder shadows the title field, which is why the label is reached
            // through this.title below.
            @NonNls StringBuilder title = new StringBuilder("<html><body>");
            title.append(CommonFormatters.formatDateTime(newsEntity.getTime())).append(": ").append(newsEntity.getTitle());
            // This is null when the body is null or has no symbol tags, and then the
            // related-symbols line is left out.
            if (relatedSymbols != null)
                title.append(String.format(RELATED_SYMBOLS_HTML_TEMPLATE, relatedSymbols));
            final String titleText = title.toString();
            this.title.setText(titleText);
        }
    }

    public NewsEntity getCurrentNews() {
        return body.getNewsEntity();
    }

    private String getRelatedSymbols(String body) {
        if (body == null)
            return null;
        // A TreeSet drops repeated symbols and sorts them, so a body naming &lt;MSFT&gt; twice and
        // &lt;AAPL&gt; once yields "AAPL, MSFT".
        TreeSet<String> result = new TreeSet<String>();
        Matcher matcher = SYMBOL_PATTERN.matcher(body);
        while (matcher.find()) {
            result.add(matcher.group(1));
        }
        // Returns null rather than an empty string so the caller skips the template.
        if (result.isEmpty())
            return null;
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> i = result.iterator(); i.hasNext();) {
            sb.append(i.next());
            // A separator goes only between items, so no trailing comma is added.
            if (i.hasNext())
                sb.append(", ");
        }
        return sb.toString();
    }
}
