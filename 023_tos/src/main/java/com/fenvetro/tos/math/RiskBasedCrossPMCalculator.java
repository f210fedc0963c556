package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.rbm.RBMGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The implementation of the Cross-Position-Margin calculation algorithm. Works with the RBMarginingResult instances.
 * All modification of the internal state of the RBMarginingResult object is implemented within this class and
 * client code should not use any methods that can change state of the RBMarginingResult instances.
 */
public class RiskBasedCrossPMCalculator {

    private final Map<String, ProductGroup> groups; // Group Name ==> ProductGroup
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    /**
     * Creates new instance of the RiskBasedCrossPMCalculator
     */
    public RiskBasedCrossPMCalculator(CoercedStrikeCalculator coercedStrikeCalculator) {
        this.groups = new HashMap<String, ProductGroup>(1);
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    /**
     * Updates the inner state of the calculator to process the grouping of the new managed instance of the RiskBasedMarginingResult.
     * @param r the MarginingResult to process.
     */
    public void updatePositionMargining(RBMarginingResult r, MarginablePricing pricing) {
        // Results without RBM parameters are never grouped, so they take no part in cross-position
        // margining.
        if (r.getMarginingContext().getRBMParameters() == null) // skip not RB configured results
            return;
        r.recalculateRiskArrays(pricing, coercedStrikeCalculator);
        String product_group = r.getRBMGroup().getName();
        String class_group = r.getRBMClass();
        // Results are grouped by product group name, then by class name. A ProductGroup keeps the
        // RBMGroup of the first result added under its name.
        ProductGroup pg = groups.get(product_group);
        if (pg == null)
            groups.put(product_group, pg = new ProductGroup(r.getRBMGroup()));
        ClassGroup cg = pg.classGroups.get(class_group);
        if (cg == null)
            pg.classGroups.put(class_group, cg = new ClassGroup(coercedStrikeCalculator));
        cg.updatePositionMargining(r, pricing);
    }

    /**
     * Recalculates the Cross-Position-Margining effect for the already added instances of the MarginingResults
     */
    public void recalculateCrossPositionMargin() {
        for (ProductGroup productGroup : groups.values()) {
            productGroup.recalculateCrossPositionMargin();
        }
    }

    private static class ClassGroup {

        private final List<RBMarginingResult> results;
        private final List<MarginablePricing> pricings;
        private final CoercedStrikeCalculator coercedStrikeCalculator;

        public ClassGroup(CoercedStrikeCalculator coercedStrikeCalculator) {
            results = new ArrayList<RBMarginingResult>(1);
            pricings = new ArrayList<MarginablePricing>(1);
            this.coercedStrikeCalculator = coercedStrikeCalculator;
        }

        public void updatePositionMargining(RBMarginingResult r, MarginablePricing pricing) {
            results.add(r);
            pricings.add(pricing);
        }

        public double getWorstRiskAt(int index) {
            double res = 0.0;
            for (int i = 0; i < results.size(); i++)
                res += results.get(i).getWorstRiskAt(index, pricings.get(i), coercedStrikeCalculator);
            return  res;
        }

        public double getScenarioValue(int index) {
            double res = 0.0;
            for (RBMarginingResult result : results)
                res += result.getScenarioValue(index);
            return res;
        }

        public void rebuildResult(int worstIndex) {
            for (int i = 0; i < results.size(); i++)
                results.get(i).rebuildResult(pricings.get(i), coercedStrikeCalculator, worstIndex);
        }

        /**
         * This is the negated sum of the result minimums.
         */
        public double getMinimumRisk() {
            double res = 0.0;
            for (RBMarginingResult result : results)
                res -= result.getMinimum();
            return res;
        }

        public void updateWorstLossIndex(int worstIndex) {
            for (RBMarginingResult result : results)
                result.updateWorstLossIndex(worstIndex);
        }

        public void recalculateScenarios() {
            for (int i = 0; i < results.size(); i++)
                results.get(i).recalculateRiskArrays(pricings.get(i), coercedStrikeCalculator);
        }

    }

    private static class ProductGroup {

        private final RBMGroup group;
        private final Map<String, ClassGroup> classGroups;

        public ProductGroup(RBMGroup group) {
            this.group = group;
            this.classGroups = new HashMap<String, ClassGroup>(1);
        }

        /**
         * Risk arrays are recomputed before the worst scenario is chosen.
         */
        public void recalculateCrossPositionMargin() {
            for (ClassGroup classGroup : classGroups.values()) {
                classGroup.recalculateScenarios();
            }
            // The group named "00999" picks a worst scenario per class. Every other group picks a
            // single scenario shared by all its classes.
            if (group.getName().equals("00999")) {
                processDefaultGroup();
            } else {
                processSpecificGroup();
            }
        }

        private void processDefaultGroup() {
            // For each class group - get the worst scenario;
            // Calculate the overall effect for the default group.
            for (ClassGroup cg : classGroups.values()) {
                // get the worst scenario index and calculate the class-group effect
                int worst_index = -1;
                // The scan starts at +infinity and keeps the lowest risk. A risk equal to the
                // current worst replaces it, so among tied scenarios the last index wins. If there
                // are no scenarios, worst_index stays -1 and that value is passed on.
                double worst = Double.POSITIVE_INFINITY;
                for (int i = 0; i < group.getScenarioCount(); i++) {
                    double risk = cg.getWorstRiskAt(i);
                    if (worst < risk)
                        continue;
                    worst = risk;
                    worst_index = i;
                }
                // and update all corresponding results for the new worst scenario index
                cg.rebuildResult(worst_index);
                // If the combined negated minimums fall below the worst scenario value, the worst
                // loss index is cleared to -1; otherwise it is set to the worst index.
                cg.updateWorstLossIndex(cg.getMinimumRisk() < cg.getScenarioValue(worst_index) ? -1 : worst_index);
            }
        }

        private void processSpecificGroup() {
            // get the worst scenario index and update the overall group PM effect
            int worstIndex = -1;
            double worstRisk = Double.POSITIVE_INFINITY;
            for (int i = 0; i < group.getScenarioCount(); i++) {
                double gains = 0.0;
                double losses = 0.0;
                for (ClassGroup cg : classGroups.values()) {
                    double risk = cg.getWorstRiskAt(i);
                    if (risk < 0)
                        losses += -risk;
                    else
                        gains += risk;
                }
                // Gains offset losses at the group's offset rate. For example, with offset 0.5,
                // losses 300 and gains 800: 800 >= 600, so 800 - 600 = 200. With gains 500: 500 <
                // 600, so 500*0.5 - 300 = -50.
                double offset = gains >= losses / group.getOffset()
                    ? gains - losses / group.getOffset()
                    : gains * group.getOffset() - losses;
                if (worstRisk < offset)
                    continue;
                worstRisk = offset;
                worstIndex = i;
            }
            // and update all corresponding results for this worst scenario index
            worstRisk = 0.0;
            double minimumRisk = 0.0;
            for (ClassGroup cg : classGroups.values()) {
                cg.rebuildResult(worstIndex);
                worstRisk += cg.getScenarioValue(worstIndex);
                minimumRisk += cg.getMinimumRisk();
            }
            for (ClassGroup cg : classGroups.values())
                cg.updateWorstLossIndex(minimumRisk < worstRisk ? -1 : worstIndex);
        }
    }
}
