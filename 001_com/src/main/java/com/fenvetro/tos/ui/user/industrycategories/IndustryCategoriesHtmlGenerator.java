/*
 * Builds HTML strings for the industry category panes. One is a list of sectors, each followed by
 * its industries as comma-separated links. The other is a two-column table of symbols with their
 * descriptions. Each public builder renders only the slice of its items between the start and end
 * fractions, so one list can be split across several views. Industry links use the industry name
 * as href, symbol links use "SYMBOL:" plus the symbol, and each piece is wrapped in a span
 * carrying a class name. The symbol column width follows the font size given to setFontSize.
 */
package com.fenvetro.tos.ui.user.industrycategories;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItem;
import com.fenvetro.tos.ui.user.industrycategories.item.SectorItem;
import com.fenvetro.tos.util.FutureUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

@NonNls
class IndustryCategoriesHtmlGenerator {

    private static final String HIGHLIGHTED_CAPTION_SPAN_TAG = getSpanTag("highlighted_caption");
    private static final String SYMBOL_CAPTION_SPAN_TAG = getSpanTag("symbol_caption");
    private static final String SUBCATEGORIES_LIST_SPAN_TAG = getSpanTag("subcategories_list");
    private static final String SYMBOL_DESCRIPTION_SPAN_TAG = getSpanTag("symbol_description");

    /**
     * Used only to size the symbol column; defaults to the small scale's regular font size.
     */
    private float fontSize = ScaleScheme.SMALL.getRegularFontSize();

    public String getSectorsHtml(List<SectorItem> menuModels, double start, double end) {
        StringBuilder html = new StringBuilder();
        html.append("<html><body>");
        int categoriesCount = menuModels.size();
        // Example: with 7 sectors, fractions 0 to 0.5 give round(0) = 0 to round(3.5) = 4, so
        // indices 0 to 3. Fractions 0.5 to 1 give 4 to 7, so adjacent slices neither skip nor
        // repeat an item. Fractions outside 0 to 1 can index past the list.
        int start_i = (int) Math.round(categoriesCount * start);
        int limit_i = (int) Math.round(categoriesCount * end);
        for (int i = start_i; i < limit_i; i++) {
            html.append(getCategoryHtml(menuModels.get(i)));
        }
        html.append("</body></html>");
        return html.toString();
    }

    public String getSymbolsHtml(Collection<String> symbols, InstrumentAgent instrumentAgent,
        double start, double end)
    {
        return "<html><body>" + getSubCategorySymbolsTable(symbols, instrumentAgent, start, end) + "</body></html>";
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    private String getSubCategorySymbolsTable(Collection<String> symbols,
        InstrumentAgent instrumentAgent, double start, double end)
    {
        StringBuilder html = new StringBuilder();
        html.append("<table>");
        // Sorts a copy in natural String order, leaving the caller's collection untouched. Slicing
        // happens after sorting, so the fractions refer to sorted positions.
        List<String> sortedSymbols = new ArrayList<>(symbols);
        Collections.sort(sortedSymbols);
        int symbolsCount = sortedSymbols.size();
        int start_i = (int) Math.round(symbolsCount * start);
        int limit_i = (int) Math.round(symbolsCount * end);
        for (int i = start_i; i < limit_i; i++) {
            String symbol = sortedSymbols.get(i);
            // Only the displayed text may drop the default namespace; the link keeps the full
            // symbol.
            String viewSymbol = FutureUtil.dropDefaultNamespace(symbol, instrumentAgent::getInstrument);
            html.append("<tr>");
            // Column width is eight times the font size, truncated; a font size of 12 gives 96.
            html.append(String.format("<td width=%d>", (int) (8.0f *  fontSize)));
            html.append(getCaptionLinkHtml("SYMBOL:" + symbol, SYMBOL_CAPTION_SPAN_TAG, viewSymbol));
            html.append("</td>");
            html.append("<td>");
            html.append(getDescriptionLinkHtml("SYMBOL:" + symbol, SYMBOL_DESCRIPTION_SPAN_TAG,
                getInstrumentDescription(symbol, instrumentAgent)));
            html.append("</td>");
            html.append("</tr>");
        }
        html.append("</table>");
        return html.toString();
    }

    private static String getCategoryHtml(SectorItem category) {
        StringBuilder html = new StringBuilder();
        html.append(String.format("<h2>%s%s</span></h2>", HIGHLIGHTED_CAPTION_SPAN_TAG, category.getName()));
        html.append("<p>");
        // With no industries lastIndex is -1, so the loop is skipped and only the heading and
        // empty paragraphs are written.
        int lastIndex = category.getIndustries().size() - 1;
        for (int i = 0; i <= lastIndex; i++) {
            IndustryItem subCategory = category.getIndustries().get(i);
            // Each industry except the last gets a trailing comma inside its link text, e.g. "Oil,
            // " then "Gas".
            String text = (i == lastIndex) ? subCategory.getName() : subCategory.getName() + ", ";
            html.append(getDescriptionLinkHtml(subCategory.getName(), SUBCATEGORIES_LIST_SPAN_TAG, text));
        }
        html.append("<p></p>");
        html.append("</p>");
        return html.toString();
    }

    private static String getDescriptionLinkHtml(String link, String spanOpenTag, String text) {
        // The closing span is added here to match the opening tag passed in; getCaptionLinkHtml
        // does the same.
        return String.format("%s<a href='%s'>%s</a>%s", spanOpenTag, link, text, "</span>");
    }

    private static String getCaptionLinkHtml(String link, String spanOpenTag, String text) {
        return String.format("%s<b><a href='%s'>%s</a></b>%s", spanOpenTag, link, text, "</span>");
    }

    private static String getInstrumentDescription(String symbol, InstrumentAgent instrumentAgent) {
        Instrument instrument = instrumentAgent.getInstrument(symbol);
        return (instrument == null) ? "" : instrument.getDescription();
    }

    private static String getSpanTag(String className) {
        return String.format("<span class=\"%s\">", className);
    }
}
