/*
 * Shows the title and value of only the first key of a BigNumberModel, stacked vertically with
 * padding and drawn by the factory's single renderers. Every model notification re-reads that
 * first key, whatever key it names, and an empty key list passes null to both renderers. A left
 * click on the value component runs the first key's model action when it has one.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class SingleBigNumberPanel<K, T, V> extends JPanel {
    private final BigNumberModel<K, T, V> model;
    private final BigNumberRenderer<T> titleRenderer;
    private final BigNumberRenderer<V> valueRenderer;

    public SingleBigNumberPanel(BigNumberModel<K, T, V> model, BigNumberRendererFactory<T, V> rendererFactory) {
        this.model = model;
        titleRenderer = rendererFactory.createSingleTitleRenderer();
        valueRenderer = rendererFactory.createSingleValueRenderer();

        setLayout(new SeahorseVerticalLineLayout(0.7F, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.ALL));
        setBorder(new SeahorseEmptyBorder(2F, 2F, 2F, 2F));

        add(titleRenderer.getRendererComponent());
        add(valueRenderer.getRendererComponent());

        model.addListener(new BigNumberModel.Listener<K>() {
            @Override
            public void keysChanged() {
                // A key change may bring a different first key, so both parts refresh.
                updateTitle();
                updateValue();
            }

            @Override
            public void titleChanged(K key) {
                // The key argument is ignored; the title is re-read for the current first key.
                updateTitle();
            }

            @Override
            public void valueChanged(K key) {
                updateValue();
            }
        });

        valueRenderer.getRendererComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only the left button triggers the action.
                if (!SwingUtilities.isLeftMouseButton(e)) return;

                // The key is looked up at click time, so it follows key changes.
                getKey().ifPresent(key -> {
                    if (model.hasAction(key)) {
                        model.executeAction(key);
                    }
                });
            }
        });

        // Initial fill, because the listener reacts only to later changes.
        updateTitle();
        updateValue();
    }

    private void updateTitle() {
        T title = getKey().map(model::getTitle).orElse(null);
        titleRenderer.update(title);
    }

    private void updateValue() {
        V value = getKey().map(model::getValue).orElse(null);
        valueRenderer.update(value);
    }

    private Optional<K> getKey() {
        // Empty when the model has no keys.
        return model.getKeys().stream().findFirst();
    }
}
