// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.riskbasedmargin;

import com.ameritrade.jasom.margins.service.domain.Component;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The components of one class group (one underlying and its options) with their risk arrays and
 * the group's total array.
 */
public class ClassGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final RiskArray riskArray;
    private final Map<Component, RiskArray> componentRiskArrays = new IdentityHashMap<>();
    private final Map<Component, Boolean> components = new LinkedHashMap<>();

    public ClassGroup(String name, int arraySize) {
        this.name = name;
        this.riskArray = new RiskArray(arraySize, 1);
    }

    public String getName() {
        return name;
    }

    /**
     * Adds a component with its risk array to the group and its total.
     */
    public void addComponent(Component component, RiskArray componentArray) {
        componentRiskArrays.put(component, componentArray);
        components.put(component, Boolean.TRUE);
        riskArray.addFrom(componentArray);
    }

    public RiskArray getRiskArray() {
        return riskArray;
    }

    public Collection<Component> getComponents() {
        return Collections.unmodifiableCollection(components.keySet());
    }

    /**
     * @return the component's risk array, null if it is not in the group.
     */
    public RiskArray getComponentRiskArray(Component component) {
        return componentRiskArrays.get(component);
    }
}
