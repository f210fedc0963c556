/*
 * Assembles the look and feel for the product curve chart. The public constructor resolves a dark
 * or bright color scheme from the Seahorse look and feel through LAFUtil.resolve and the resource
 * getter, then delegates to the private constructor. That constructor hands the scheme's
 * background, data box, crosshair and axis looks, along with chart pieces built directly from the
 * Seahorse look and feel, to DefaultPdcLookAndFeel. Delegating lets one resolved scheme feed
 * several arguments of the single super call, which Java requires to come first.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartComponentFactory;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartFontResolver;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartFontSizeConverter;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartNotificationLookAndFeel;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartSubgraphBorderLaf;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartZoomingLookAndFeel;
import com.fenvetro.toschart.laf.DefaultDialogComponentFactory;
import com.fenvetro.toschart.laf.DefaultDialogLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.productcurve.mixin.DefaultPdcLookAndFeel;
import com.fenvetro.toschart.stub.laf.DefaultStubLookAndFeel;

public class TosProductCurveLookAndFeel extends DefaultPdcLookAndFeel {
	
	/**
	 * Each call builds a new scheme instance for the given look and feel; LAFUtil.resolve decides
	 * whether the dark or bright method is used.
	 */
	private static final ResourceGetter<TosProductCurveLookAndFeelColorScheme> TOS_PC_LAF_COLOR_SCHEME_GETTER = new ResourceGetter<TosProductCurveLookAndFeelColorScheme>() {
		@Override
		public TosProductCurveLookAndFeelColorScheme getDarkResource(SeahorseLookAndFeel laf) {
			return new TosDarkProductCurveLookAndFeelColorScheme(laf);
		}

		@Override
		public TosProductCurveLookAndFeelColorScheme getBrightResource(SeahorseLookAndFeel laf) {
			return new TosBrightProductCurveLookAndFeelColorScheme(laf);
		}
	};

    public TosProductCurveLookAndFeel(ContextDescriptor cd, SeahorseLookAndFeel laf) {
        // The scheme is resolved here so it can be passed on as a constructor argument and reused
        // across the super call.
        this(cd, laf, LAFUtil.resolve(laf, TOS_PC_LAF_COLOR_SCHEME_GETTER));
    }
	
	private TosProductCurveLookAndFeel(ContextDescriptor cd, SeahorseLookAndFeel laf, TosProductCurveLookAndFeelColorScheme tosPCLookAndFeelColorScheme) {
        // Argument positions must match the DefaultPdcLookAndFeel constructor; the first five come
        // from the resolved scheme, the rest from the Seahorse look and feel and the context
        // descriptor.
        super(tosPCLookAndFeelColorScheme.getBackgroundLookAndFeel(),
                tosPCLookAndFeelColorScheme.getDataBoxLookAndFeel(),
                tosPCLookAndFeelColorScheme.getCrosshairLookAndFeel(),
                tosPCLookAndFeelColorScheme.getYAxisLookAndFeel(),
                tosPCLookAndFeelColorScheme.getXAxisLookAndFeel(),
                new TosChartZoomingLookAndFeel(),
                new TosChartNotificationLookAndFeel(laf),
                new DefaultStubLookAndFeel(laf.getDefaults()),
                new TosPdcFractionalPipsLookAndFeel(laf),
                new TosChartComponentFactory(cd, laf),
                new DefaultFontLookAndFeel(new TosChartFontResolver(laf.getFontResolver())),
                new DefaultDialogComponentFactory(
                		new DefaultDialogLookAndFeel(laf.getDefaults()),
                        new TosChartFontSizeConverter(laf.getFontSizeResolver()) ),
                new TosChartSubgraphBorderLaf(laf)
				);
		
	}

    /**
     * Computes the fractional pip font size from the Seahorse look and feel each time it is asked,
     * instead of caching a value.
     */
    private static class TosPdcFractionalPipsLookAndFeel implements FractionalPipsLookAndFeel {

        private final SeahorseLookAndFeel laf;

        public TosPdcFractionalPipsLookAndFeel(SeahorseLookAndFeel laf) {
            this.laf = laf;
        }

        public int getFractionalPipFontSize() {
            // The fixed size 1f is converted to pixels by the look and feel, so the result depends
            // on its font size conversion.
            return LAFUtil.convertFontSizeToPixels(laf, 1f);
        }
    }

}
