/*
 * Stores the list of futures fee records for a context; getValue puts one shared empty ArrayList
 * in place of a missing list.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.FuturesFeeData;

import java.util.ArrayList;
import java.util.List;

public class FuturesCommissionsProperty extends PropertyKey<List<FuturesFeeData>> {
    public static final FuturesCommissionsProperty KEY = new FuturesCommissionsProperty();
    /**
     * This single instance is returned for every context that has no stored list.
     */
    private static final List<FuturesFeeData> EMPTY_LIST = new ArrayList<FuturesFeeData>();

    @Override
    public List<FuturesFeeData> getValue(PropertyContext cd) {
        List<FuturesFeeData> list = super.getValue(cd);
        return list != null ? list : EMPTY_LIST;
    }
}
