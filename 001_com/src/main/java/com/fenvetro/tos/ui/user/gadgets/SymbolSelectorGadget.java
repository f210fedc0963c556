/*
 * A base for gadgets whose title includes the current symbol. When standalone is true, the
 * constructor binds the symbol property and listens to it. Each change recomputes the title and
 * pushes it to the registered title consumers. When standalone is false, adding, removing and
 * firing title listeners do nothing. A newly added consumer immediately receives the current
 * title.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.util.FutureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class SymbolSelectorGadget extends AbstractGadget {

    /**
     * A plain list, so a consumer added twice is notified twice, and remove drops one copy at a
     * time.
     */
    private final List<Consumer<String>> titleListeners;
    protected final boolean standalone;

    protected SymbolSelectorGadget(ContextDescriptor cd, GadgetType type, boolean standalone) {
        super(cd, type);
        this.standalone = standalone;
        this.titleListeners = new ArrayList<>();
        // Runs inside the constructor, after standalone and titleListeners are set, so symbol
        // changes are tracked before subclass constructors run.
        initGadget();
    }

    private void initGadget() {
        if (standalone) {
            initListeners();
        }
    }

    private void initListeners() {
        SymbolProperty.bindKeyAndGroup(cd);
        cd.addListener(SymbolProperty.KEY, this::propertyFired);
    }

    private void propertyFired(PropertyKey<?> key) {
        String title = getTitleWithSymbol();
        updateHeader(title);
    }

    private void updateHeader(String title) {
        runIfStandalone(() -> fireTitleChanged(title));
    }

    public void addAndFireTitleListener(Consumer<String> listener) {
        runIfStandalone(() -> {
            titleListeners.add(listener);
            listener.accept(getInitialTitle());
        });
    }

    public void removeTitleListener(Consumer<String> listener) {
        runIfStandalone(() -> titleListeners.remove(listener));
    }

    /**
     * Returns the same result as getTitleWithSymbol: the bare visible name when no symbol is set.
     */
    private String getInitialTitle() {
        String symbol = SymbolProperty.KEY.getValue(cd);
        if (symbol == null || symbol.isEmpty())
            return gadgetType.getVisibleName();
        return getTitleWithSymbol();
    }

    private void fireTitleChanged(String title) {
        titleListeners.forEach(it -> it.accept(title));
    }

    /**
     * The format takes the gadget's visible name first and the symbol second, giving for example
     * "name on symbol".
     */
    public static final String TITLE_WITH_SYMBOL = LocalizerHook.getString_u("userbase.gadgets.SymbolSelectorGadget.TitleWithSymbol", "%1$s on %2$s");

    private String getTitleWithSymbol() {
        String symbol = SymbolProperty.KEY.getValue(cd);
        String title;
        if (symbol == null || symbol.isEmpty()) {
            title = gadgetType.getVisibleName();
        } else {
            // The default namespace is dropped only for display; the property keeps the full
            // symbol.
            symbol = FutureUtil.dropDefaultNamespace(symbol);
            title = String.format(TITLE_WITH_SYMBOL, gadgetType.getVisibleName(), symbol);
        }
        return title;
    }

    private void runIfStandalone(Runnable runnable) {
        if (standalone) {
            runnable.run();
        }
    }
}
