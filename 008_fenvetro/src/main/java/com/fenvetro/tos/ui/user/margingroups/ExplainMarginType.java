/*
 * Sorts margining results into explain-margin kinds by the result classes each kind lists.
 * findByClass returns every kind that lists at least one class equal to, or a supertype of, the
 * given class. So one result class can belong to several kinds, and a class that matches nothing
 * gives an empty set.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.margining.MarginingDissection;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.margining.impl.span.SpanMarginingResult;
import com.fenvetro.tos.math.ForexMarginingResult;
import com.fenvetro.tos.math.RBMarginingResult;
import com.fenvetro.tos.tda.margin.PresentationTDACompositeMarginingResult;
import com.fenvetro.tos.tda.margin.PresentationTDAMarginingResult;
import com.fenvetro.tos.tda.margin.PresentationTDAPMMarginingResult;
import com.fenvetro.tos.tda.margin.TDACompositeMarginingResult;
import com.fenvetro.tos.tda.margin.TDAMarginingResult;
import com.fenvetro.tos.tda.margin.TDAPMMarginingResult;
import com.fenvetro.tos.tda.margin.forex.TDAForexMarginingResult;

import java.util.EnumSet;
import java.util.Set;

public enum ExplainMarginType {
    DISSECTION(MarginingDissection.class, ForexMarginingResult.class),
    RBM(RBMarginingResult.class),
    SPAN(SpanMarginingResult.class),
    TDAML(TDAMarginingResult.class, TDACompositeMarginingResult.class,
            PresentationTDAMarginingResult.class, PresentationTDACompositeMarginingResult.class,
            TDAForexMarginingResult.class),
    TDAML_PM(TDAPMMarginingResult.class, TDACompositeMarginingResult.class,
            PresentationTDAPMMarginingResult.class, PresentationTDACompositeMarginingResult.class);

    /**
     * TDACompositeMarginingResult and PresentationTDACompositeMarginingResult are listed under
     * both TDAML and TDAML_PM, so a composite result maps to both kinds.
     */
    Class<? extends MarginingResult>[] classes;

    ExplainMarginType(Class<? extends MarginingResult>... classes) {
        this.classes = classes;
    }

    public static Set<ExplainMarginType> findByClass(Class<? extends MarginingResult> clazz) {
        Set<ExplainMarginType> result = EnumSet.noneOf(ExplainMarginType.class);
        for (ExplainMarginType t : values()) {
            for (Class<? extends MarginingResult> c : t.classes) {
                // isAssignableFrom also matches subclasses, so a subclass of RBMarginingResult
                // yields RBM. The EnumSet keeps the kinds in declaration order and adds each kind
                // only once, even when several of its classes match.
                if (c.isAssignableFrom(clazz))
                    result.add(t);
            }
        }
        return result;
    }
}
