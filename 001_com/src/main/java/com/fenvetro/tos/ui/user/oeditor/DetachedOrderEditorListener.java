/*
 * Keeps the context's symbol property in step with the order editor's contents. On each data
 * change it reads the symbol of the first order in the node table and writes it to the context
 * whenever it differs from the current value.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

public class DetachedOrderEditorListener implements OrderEditorListener {

    private final ContextDescriptor cd;
    private final NodeTableModel<OrderDataNode> model;

    public DetachedOrderEditorListener(ContextDescriptor cd, NodeTableModel<OrderDataNode> model) {
        this.cd = cd;
        this.model = model;
    }

    @Override
    public void orderEditorDataChanged() {
        EntityList<OrderDataNode> entityList = model.getEntityList();
        // Both null symbols are treated as empty strings. When the model symbol is empty, nothing
        // is written, so an empty table never clears the context symbol. For example, model "XYZ"
        // with context null sets "XYZ", while an empty model with context "XYZ" leaves "XYZ" in
        // place.
        String modelSymbol = (!entityList.isEmpty()) ? entityList.get(0).getSymbol() : null;
        String viewSymbol = SymbolProperty.KEY.getValue(cd);
        modelSymbol = (modelSymbol == null) ? "" : modelSymbol;
        viewSymbol = (viewSymbol == null) ? "" : viewSymbol;
        if (!modelSymbol.isEmpty() && !viewSymbol.equals(modelSymbol)) {
            SymbolProperty.KEY.setValue(cd, modelSymbol);
        }
    }
}
