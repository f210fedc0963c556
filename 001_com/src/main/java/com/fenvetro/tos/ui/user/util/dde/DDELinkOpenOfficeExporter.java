package com.fenvetro.tos.ui.user.util.dde;

import com.fenvetro.tos.export.CellStyle;

/**
 * The <code>DDELinkOpenOfficeExporter</code> class exports data and links
 * to OpenOffice.org Calc as tab separated text.
 */
public class DDELinkOpenOfficeExporter extends DDELinkExporter {
    
    /**
     * Creates an instance of <code>DDELinkOpenOfficeExporter</code>.
     */
    public DDELinkOpenOfficeExporter(String server_name, String title) {
        super(server_name,title);
    }

    /**
     * Adds a live DDE link to the given topic and item as a cell into the document.
     * @param style The <code>CellStyle</code>.
     * @param topic_name The topic of the link.
     * @param item_name The item of the link.
     */
    public void addLink(CellStyle style, String topic_name, String item_name) {
        beginCell(style);
        // Calc takes ';' between DDE arguments, for example =DDE("TOS";"LAST";"AAPL") for server
        // TOS, topic LAST and item AAPL.
        value_sb.append("=DDE(\"").append(server_name).append("\";\"").append(topic_name).append("\";\"").append(item_name).append("\")");
        endCell();
    }
}
