/*
 * Turns a flat list of holdings into a weighted industry tree. A holding whose positive GICS code
 * resolves to a chain of industries is placed at the end of that chain, with nodes created or
 * reused along the way. Any other holding goes under an Uncategorized branch, split by asset group
 * and then by location. A holding's weighting is added to every node on its path, root included,
 * and the finished tree is sorted by weight at each level.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.data.etfholding.AssetGroup;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.gics.GICSUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.user.util.text.Constants.EMPTY;

public class TreeBuilder {
    private static final String INDUSTRIES_OVERVIEW = getString_u("userbase.fundamentals.section.fundweighting.TreeBuilder.IndustriesOverview", "Industries overview");
    private static final String UNCATEGORIZED = getString_u("userbase.fundamentals.section.fundweighting.TreeBuilder.Uncategorized", "Uncategorized");

    private final GICSUtil gicsUtil;

    public TreeBuilder(GICSList gicsList) {
        this.gicsUtil = new GICSUtil(gicsList);
    }

    public IndustryNode build(List<EtfHolding> holdings) {
        IndustryNode rootNode = new IndustryNode(INDUSTRIES_OVERVIEW, null);
        IndustryNode uncategorizedNode = new IndustryNode(UNCATEGORIZED, GICSColor.UNCATEGORIZED.getCodes());

        for(EtfHolding holding : holdings) {
            // A code below 1 skips the lookup and is handled like a code with no known industries.
            List<GICSList> industries = holding.getGicsCode() < 1 ? null : gicsUtil.findIndustries(holding.getGicsCode());

            if(industries == null) {
                // holdings without a known industry are grouped by asset group and location
                AssetGroup assetGroup = holding.getAssetGroup();
                String location = getLocation(holding);
                IndustryNode assetGroupNode = addOrGetUncategorizedNode(uncategorizedNode, AssetGroupUiName.get(assetGroup));
                IndustryNode locationNode =  addOrGetUncategorizedNode(assetGroupNode, location);
                locationNode.addHolding(holding);
                // The weighting is counted at all four levels, so each node's weight is the sum
                // over the holdings in its subtree.
                Stream.of(locationNode, assetGroupNode, uncategorizedNode, rootNode).forEach(node -> node.accumulateWeight(holding.getWeighting()));
            } else {
                IndustryNode currentNode = rootNode;
                // The weight goes to the current node before stepping down, and the last node gets
                // it after the loop. For example, a chain of two industries with weighting 2.5
                // adds 2.5 to the root, to the first node and to the second node, and the holding
                // sits on the second. An empty chain leaves the holding on the root.
                for(GICSList currentList : industries) {
                    IndustryNode node = addOrGetNode(currentNode, currentList.getName(), () -> new IndustryNode(currentList.getName(), GICSColor.getCodes(currentList.getMinIndustry())));
                    currentNode.accumulateWeight(holding.getWeighting());
                    currentNode = node;
                }

                currentNode.addHolding(holding);
                currentNode.accumulateWeight(holding.getWeighting());
            }
        }

        // The Uncategorized branch is attached only when some holding fell into it.
        if(!uncategorizedNode.isLeaf()) {
            rootNode.add(uncategorizedNode);
        }

        TreeBuilder.sort(rootNode);

        return rootNode;
    }

    private static String getLocation(EtfHolding holding) {
        return StringUtils.isBlank(holding.getLocation()) ? EMPTY : holding.getLocation();
    }

    /**
     * Reorders holdings and the live child vector by descending weight in place. List.sort is
     * stable, so equal weights keep their insertion order.
     */
    private static void sort(IndustryNode node) {
        node.getHoldings().sort(Comparator.comparingDouble(EtfHolding::getWeighting).reversed());
        Vector<IndustryNode> nodeChildrenVector = node.getChildrenVector();
        if(nodeChildrenVector != null) {
            nodeChildrenVector.sort(Comparator.comparingDouble(IndustryNode::getWeight).reversed());
        }
        node.getChildren().forEach(TreeBuilder::sort);
    }

    @NotNull
    private static IndustryNode addOrGetUncategorizedNode(IndustryNode parentNode, String nodeName) {
        return TreeBuilder.addOrGetNode(parentNode, nodeName, () -> new IndustryNode(nodeName, GICSColor.UNCATEGORIZED.getCodes()));
    }

    @NotNull
    private static IndustryNode addOrGetNode(IndustryNode parentNode, String nodeName, Supplier<IndustryNode> nodeFactory) {
        // Children are matched by name alone, so a name that repeats under one parent merges into
        // a single node. The factory runs only when no match exists.
        Optional<IndustryNode> childNodeOptional = parentNode.getChildren().stream().filter(node -> node.getName().equals(nodeName)).findFirst();

        IndustryNode childNode;
        if(childNodeOptional.isPresent()) {
            childNode = childNodeOptional.get();
        } else {
            childNode = nodeFactory.get();
            parentNode.add(childNode);
        }
        return childNode;
    }
}
