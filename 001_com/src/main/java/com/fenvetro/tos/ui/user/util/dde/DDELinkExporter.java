package com.fenvetro.tos.ui.user.util.dde;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.targets.CSVExporter;
import com.fenvetro.tos.localizer.LocalizerHook;

public abstract class DDELinkExporter extends CSVExporter {
    public String getDescription() {
        return TAB_SEPARATED_DDE_LINKS;
    }

    /**
     * Adds a live link to the given topic and item as a cell into the document.
     * @param style The <code>CellStyle</code>.
     * @param topic_name The topic of the link.
     * @param item_name The item of the link.
     */
    public abstract void addLink(CellStyle style, String topic_name, String item_name);

    /**
     * The title becomes the first row of the document, ahead of any data or links.
     */
    protected DDELinkExporter(String server_name, String title) {
        this.server_name = server_name;
        separator = '\t';
        formatText(title);
        copyValue();
        newLine();
    }

    public final String getText() {
        // remove lines that consist of separators only
        String s = document_sb.toString().replaceAll(LINE_SEPARATOR + "(" + separator + ")+" + LINE_SEPARATOR, LINE_SEPARATOR);
        // remove trailing separators at line ends
        s = s.replaceAll("[" + separator + "]+" + LINE_SEPARATOR, LINE_SEPARATOR);
        // remove all blank lines
        s = s.replaceAll("[" + LINE_SEPARATOR + "]+", LINE_SEPARATOR);
        return s;
    }

    protected final String server_name;

    private static final String TAB_SEPARATED_DDE_LINKS =
            LocalizerHook.getString_u("userbase.util.dde.DDELinkExporter.TabSeparatedDdeLinks", "Tab-separated DDE links");
}
