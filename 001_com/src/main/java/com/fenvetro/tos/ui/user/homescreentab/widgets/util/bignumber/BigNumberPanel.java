/*
 * Switches a panel between a single-number view and a multi-number view depending on how many keys
 * the model holds. It listens only for key changes; on each it picks a mode, builds that mode's
 * view the first time it is needed, and shows it as a card. Views are kept once built, so
 * switching back costs nothing. The chosen view receives the same model and renderer factory.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class BigNumberPanel<K, T, V> extends JPanel {
    private final BigNumberModel<K, T, V> model;
    private final BigNumberRendererFactory<T, V> rendererFactory;

    private final CardLayout layout;
    /**
     * Modes whose card has already been added, so each view is built at most once.
     */
    private final Set<Mode> alreadyCreated = EnumSet.noneOf(Mode.class);

    public BigNumberPanel(BigNumberModel<K, T, V> model, BigNumberRendererFactory<T, V> rendererFactory) {
        super(new BorderLayout());
        this.model = model;
        this.rendererFactory = rendererFactory;
        // Title and value changes are left to the shown view; this panel only reacts when the set
        // of keys may change the mode.
        model.addListener(new BigNumberModel.Listener<K>() {
            @Override
            public void keysChanged() {
                chooseView();
            }

            @Override
            public void titleChanged(K key) {
                // do nothing here
            }

            @Override
            public void valueChanged(K key) {
                // do nothing here
            }
        });
        layout = new CardLayout();
        setLayout(layout);
        chooseView();
    }

    private void chooseView() {
        Mode mode = chooseMode();
        // EnumSet.add returns true only the first time; keys going from 1 to 3 to 1 builds SINGLE,
        // then MULTI, then shows the existing SINGLE card again.
        if (alreadyCreated.add(mode)) {
            add(createView(mode), mode.name());
        }
        layout.show(this, mode.name());
    }

    private Mode chooseMode() {
        // An empty key list also selects the single view.
        if (model.getKeys().size() <= 1) {
            return Mode.SINGLE;
        } else {
            return Mode.MULTI;
        }
    }

    private JComponent createView(Mode mode) {
        if (mode == Mode.SINGLE) {
            return UIName.set(new SingleBigNumberPanel<>(model, rendererFactory), "BigNumberPanel.1");
        }
        if (mode == Mode.MULTI) {
            return UIName.set(new MultiBigNumberPanel<>(model, rendererFactory), "BigNumberPanel.2");
        }
        // Only reached if a Mode is added without a matching view.
        throw new IllegalStateException("Unsupported mode");
    }

    private enum Mode {
        SINGLE,
        MULTI
    }
}
