/*
 * Provides the standard order entry slider: an entry-and-saved panel holding the editor, stacked
 * above the order book, with a title bar carrying a snapshot button and a pin label. Its factory
 * overrides run inside the base constructor and rely on the base fields already set at that point.
 * Once the base constructor finishes, this class publishes the saved orders table on the parent
 * context as both the symbol provider and the save target for the editor.
 */
package com.fenvetro.tos.ui.user.util.slide.orderentry;

import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomDropDownPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.DropDownPanelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.HeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.oblotter.SavedOrdersTable;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderEntryAndSavedPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderEntryConfigModel;
import com.fenvetro.tos.ui.user.oeditor.RegularOrderEntryOnDemandListener;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntryTools.SLIDER_PINNED;

/**
 * A model of order entry slider containing data, context, listeners and layout
 *
 * @see OrderEntryTools
 */
public class RegularOrderEntryToolsModel extends OrderEntryToolsModel {
    /**
     * Size scheme copying the look-and-feel header's height, left margin and text right margin
     * into a new header scheme with the fixed flags shown.
     */
    private static final ResourceGetter<DropDownPanelSizeScheme> NORMAL_SIZE = new SingleResourceGetter<>(laf -> {
        HeaderSizeScheme sizeScheme = laf.getControlsSizeScheme().getHeaderSizeScheme();
        return new DropDownPanelSizeSchemeImpl(
            new HeaderSizeSchemeImpl(0.f, sizeScheme.getHeight(), sizeScheme.getLeftMargin(),
                sizeScheme.getTextRightMargin(),false, true), false);
    });
    @NonNls private static final String ORDER_ENTRIES = "order_entries";

    RegularOrderEntryToolsModel(ContextDescriptor cd, ContextDescriptor editorBindPointCD, CustomDropDownPanel owner) {
        // After super returns, orderEntryAndSavedPanel is non-null here, because this class's
        // factory always creates it.
        super(cd, editorBindPointCD, owner);

        SavedOrdersTable savedOrdersTable = orderEntryAndSavedPanel.getSavedOrdersTable();
        // Both bindings go on the parent context, not the child, with the same saved orders table
        // as their value.
        cd.bind(OrderEditor.ORDER_EDITOR_SYMBOL_PROVIDER);
        OrderEditor.ORDER_EDITOR_SYMBOL_PROVIDER.setValue(cd, savedOrdersTable);
        cd.bind(OrderEditor.ORDER_SAVE);
        OrderEditor.ORDER_SAVE.setValue(cd, savedOrdersTable);
    }

    @Override
    public JPanel createTitlePanel(ContextDescriptor cd) {
        // The snapshot button uses "order_entries" as its name, and the pin label follows the
        // SLIDER_PINNED property; the title panel gets no left component.
        JComponent takePictureButton = TitlePanel.createTakePictureButton(cd, owner, ORDER_ENTRIES);
        JComponent pinLabel = TitlePanel.createPinLabel(cd, SLIDER_PINNED);
        Component[] rightComponents = {takePictureButton, pinLabel};
        return UIName.set(new DefaultTitlePanel(null, rightComponents),
                "OrderEntryTools.2");
    }

    /**
     * Builds a new container on each call and adds the shared entry panel and order book to it.
     * Under Swing, adding a component removes it from any earlier parent, so only the latest
     * container shows them.
     */
    @Override
    public JPanel getPanels() {
        JPanel panels = createPanels();
        panels.setLayout(new VerticalLineLayout());
        panels.add(orderEntryAndSavedPanel);
        panels.add(orderBook);
        return panels;
    }

    /**
     * Runs inside the base constructor; it can use orderEditorModel because the base assigns it
     * just before this call.
     */
    @Override
    protected OrderEntryAndSavedPanel createOrderEntryAndSavedPanel(ContextDescriptor cd) {
        return UIName.set(new OrderEntryAndSavedPanel(cd, orderEditorModel),
            "OrderEntryTools.3");
    }

    /**
     * Returns the editor panel already inside the entry panel rather than creating another, so the
     * editor shown and the editor the base exposes are the same.
     */
    @Override
    protected OrderEditorPanel getOrderEditorPanel(ContextDescriptor cd) {
        return orderEntryAndSavedPanel.getOrderEditorPanel();
    }

    @Override
    protected OrderEntryConfigModel createOrderEntryConfigModel(ContextDescriptor cd) {
        return new OrderEntryConfigModel(cd, orderEditor);
    }

    @Override
    protected PropertyListener createOnDemandListener(ContextDescriptor cd) {
        return new RegularOrderEntryOnDemandListener(cd, owner, orderEditor, getTitle());
    }

    @Override
    public ResourceGetter<DropDownPanelSizeScheme> getSizeSchemeGetter() {
        return NORMAL_SIZE;
    }
}
