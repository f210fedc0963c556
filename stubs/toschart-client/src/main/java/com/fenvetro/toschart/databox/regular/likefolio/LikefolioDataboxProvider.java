// Stand-in for the chart engine (com.fenvetro.toschart): the data box lines of the social sentiment
// study.
package com.fenvetro.toschart.databox.regular.likefolio;

import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

public class LikefolioDataboxProvider implements DataBoxProvider<ThinkscriptIndicatorModel, ChartLookAndFeel> {
    private final LikefolioModel model;
    private final ChartLookAndFeel lookAndFeel;

    public LikefolioDataboxProvider(LikefolioModel model, ChartLookAndFeel lookAndFeel) {
        this.model = model;
        this.lookAndFeel = lookAndFeel;
    }
}
