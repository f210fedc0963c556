// Stand-in for com.miginfocom.util.filter.AndFilter of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.filter;

/**
 * Passes what both filters pass; the second is asked only when the first passes.
 */
public class AndFilter implements Filter {
    private static final long serialVersionUID = 1L;

    private final Filter first;
    private final Filter second;

    public AndFilter(Filter first, Filter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept(Object o) {
        return first.accept(o) && second.accept(o);
    }

    @Override
    public String getName() {
        return first.getName() + " and " + second.getName();
    }
}
