/*
 * Supplies the detached variant of the order entry tools. Its title bar holds a pin label, an
 * editor header and a description label, and its content puts the order editor panel above the
 * order book. The header of its size scheme keeps only the look and feel's default header height.
 * The constructor wires a detached order entry model and an editor listener to the child context
 * and editor model from the base model. The description label exists only after createTitlePanel
 * has run, so setOrderDescription does nothing before that.
 */
package com.fenvetro.tos.ui.user.util.slide.orderentry;

import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomDropDownPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.DropDownPanelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.HeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.oeditor.DetachedOrderEditorListener;
import com.fenvetro.tos.ui.user.oeditor.DetachedOrderEntryConfigModel;
import com.fenvetro.tos.ui.user.oeditor.DetachedOrderEntryModel;
import com.fenvetro.tos.ui.user.oeditor.DetachedOrderEntryOnDemandListener;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorHeaderPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderEntryAndSavedPanel;
import com.fenvetro.tos.ui.user.oeditor.OrderEntryConfigModel;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class DetachedOrderEntryToolsModel extends OrderEntryToolsModel {

    /**
     * Built for each look and feel from its header size scheme; only the header height is taken
     * from it, and the other numeric header values are zero.
     */
    private static final ResourceGetter<DropDownPanelSizeScheme> DETACHED_SIZE =
        new SingleResourceGetter((SeahorseLookAndFeel laf) -> {
            HeaderSizeScheme sizeScheme = laf.getControlsSizeScheme().getHeaderSizeScheme();
            return new DropDownPanelSizeSchemeImpl(
                // custom header size scheme that keeps only the default header height
                new HeaderSizeSchemeImpl(
                    0,
                    sizeScheme.getHeight(),
                    0,
                    0,
                    false,
                    true
                ),
                false);
        });

    /**
     * Created by createTitlePanel and null until then.
     */
    private CustomLabel titleLabel;

    DetachedOrderEntryToolsModel(ContextDescriptor cd, ContextDescriptor editorBindPointCD,
        CustomDropDownPanel owner, OrderData order)
    {
        super(cd, editorBindPointCD, owner);
        // childCd, orderEditor and orderEditorModel come from the base model, which the super call
        // has already set up.
        new DetachedOrderEntryModel(childCd, orderEditor, orderEditorModel, order);
        orderEditorModel.addChangeListener(new DetachedOrderEditorListener(childCd, orderEditorModel));
    }

    /**
     * The pin label sits at the east edge, the editor header in the center and the description
     * label at the west edge.
     */
    public JPanel createTitlePanel(ContextDescriptor cd) {
        JComponent pinLabel = TitlePanel.createPinLabel(cd);
        PanelWithSeparators.HorizontalLayoutPanel panel =
            new PanelWithSeparators.HorizontalLayoutPanel(new BorderLayout(), true, false);
        panel.add(pinLabel, BorderLayout.EAST);
        panel.add(new OrderEditorHeaderPanel(cd), BorderLayout.CENTER);

        titleLabel = new CustomLabel();
        titleLabel.setSizeSchemeGetter(new FixedResourceGetter(new LabelSizeSchemeImpl(0.6f, 0.7f, null, null)));
        panel.add(titleLabel,BorderLayout.WEST);
        return panel;
    }


    /**
     * Replaces the layout of the panel from createPanels with a BorderLayout, so the editor sits
     * at the top and the order book takes the remaining space.
     */
    public JPanel getPanels() {
        JPanel panels = createPanels();
        panels.setLayout(new BorderLayout());
        panels.add(orderEditorPanel, BorderLayout.NORTH);
        panels.add(orderBook, BorderLayout.CENTER);
        return panels;
    }

    @Override
    public ResourceGetter<DropDownPanelSizeScheme> getSizeSchemeGetter() {
        return DETACHED_SIZE;
    }

    @Override
    public void setOrderDescription(String description) {
        // Blank text also hides the label, so an empty description takes no room in the title.
        if (titleLabel != null) {
            titleLabel.setText(description);
            titleLabel.setVisible(StringUtils.isNotBlank(description));
        }
    }

    @Override
    protected OrderEntryAndSavedPanel createOrderEntryAndSavedPanel(ContextDescriptor cd) {
        // The detached variant builds no order-entry-and-saved panel.
        return null;
    }

    @Override
    protected OrderEditorPanel getOrderEditorPanel(ContextDescriptor cd) {
        return new OrderEditorPanel(cd, null, orderEditorModel);
    }

    @Override
    protected OrderEntryConfigModel createOrderEntryConfigModel(ContextDescriptor cd) {
        // A detached config model takes the place of the base one, built on the same order editor.
        return new DetachedOrderEntryConfigModel(cd, orderEditor);
    }

    @Override
    protected PropertyListener createOnDemandListener(ContextDescriptor cd) {
        // The on-demand listener is bound to the owning drop-down panel.
        return new DetachedOrderEntryOnDemandListener(cd, owner);
    }
}
