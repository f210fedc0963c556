package com.fenvetro.margining.kit;

import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mapping built by adding instruments; every distinct instrument gets the next index.
 */
public class MarginableMappingFactory implements MarginableMapping {
    private final List<MarginableInstrument> instruments = new ArrayList<>();
    private final Map<MarginableInstrument, Integer> indices = new HashMap<>();

    public MarginableMappingFactory() {
    }

    /**
     * Starts with the components of the composite, in its order.
     */
    public MarginableMappingFactory(MarginableComposite composite) {
        addAll(composite);
    }

    /**
     * Adds the instrument unless it is already mapped.
     *
     * @return index of the instrument.
     */
    public int add(MarginableInstrument instrument) {
        Integer index = indices.get(instrument);
        if (index != null)
            return index;
        instruments.add(instrument);
        indices.put(instrument, instruments.size() - 1);
        return instruments.size() - 1;
    }

    /**
     * Adds every component of the composite.
     */
    public void addAll(MarginableComposite composite) {
        for (int i = 0; i < composite.getComponentCount(); i++)
            add(composite.getMarginableInstrument(i));
    }

    @Override
    public int getComponentIndex(MarginableInstrument marginableInstrument) {
        Integer index = indices.get(marginableInstrument);
        return index == null ? -1 : index;
    }

    @Override
    public int getComponentCount() {
        return instruments.size();
    }

    @Override
    public MarginableInstrument getMarginableInstrument(int componentIndex) {
        return instruments.get(componentIndex);
    }

    /**
     * @return underlying symbol of the first component, null while empty.
     */
    @Override
    public String getUnderlyingSymbol() {
        return instruments.isEmpty() ? null : instruments.get(0).getUnderlyingSymbol();
    }
}
