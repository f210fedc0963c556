package com.fenvetro.tos.ui.user.homescreentab.feature;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.newsfeed.featured.FeaturedSlideContent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.homescreentab.HomeScreenColors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

@NonNls
public class FeaturedContentPanel extends CustomPanel {

    private final ContextDescriptor cd;

    public FeaturedContentPanel(ContextDescriptor cd) {
        super(new BorderLayout(), HomeScreenColors.WHITE_BACKGROUND);
        this.cd = cd;
    }

    /**
     * Sets slides and creates the specific panel
     * <code>animated</code> if the incoming list contains more than one item,
     * <code>single</code> if there is only one item and nothing has been set if the incoming list is empty.
     *
     * @param features slides to add
     */
    public void setFeatures(List<FeaturedSlideContent> features) {
        // Earlier views are removed so repeated calls replace rather than append; an empty list
        // leaves the panel blank.
        removeAll();

        List<FeaturedContentView> slides = features.stream()
                .map(f -> UIName.set(new FeaturedContentView(cd, f), "FeaturedContentPanel.1"))
                .collect(Collectors.toList());
        // Rotation is used only for two or more slides; a single slide is added directly with no
        // timer.
        if (slides.size() > 1) {
            add(new FeaturedContentAnimationPanel(slides));
        } else if (slides.size() == 1) {
            add((Component) slides.iterator().next());
        }
        // Required after changing children so the layout is recomputed.
        revalidate();
    }

}
