/*
 * Lays out a plotting component as a grid of panels: a corner and title row, a vertical axis
 * beside the easel, and a horizontal axis below. A Translator maps between data values and easel
 * pixels, and the chart's translate and retranslate calls forward to it. rangeChanged rebuilds
 * both GridAxis tick sets from the translator's range whenever the size, the translator or the
 * fixed lines change. The Easel calls back into paintGrid and paintDrawables, so grid points,
 * fixed lines, resize trackers and drawables are all read from this object's state. A Master
 * supplies grid labels and receives clicks and drags.
 */
package com.fenvetro.tos.chart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Chart extends JComponent {

	/**
	 * Picks the dark or bright chart scheme for the current look and feel; the color getters and
	 * paintGrid resolve it again on every call rather than keeping it.
	 */
	private final static ResourceGetter<SimChartColorScheme> SIM_CHART_COLOR_SCHEME_GETTER = new ResourceGetter<SimChartColorScheme>() {

		public SimChartColorScheme getDarkResource(SeahorseLookAndFeel laf) {
			return new DarkSimChartColorScheme(laf.getColorPalette());
		}

		public SimChartColorScheme getBrightResource(SeahorseLookAndFeel laf) {
			return new BrightSimChartColorScheme(laf.getColorPalette());
		}
	};

	/**
	 * Copy-on-write, so firePaintBeforeGrid iterates over a snapshot and a listener added while
	 * painting does not disturb the loop in progress.
	 */
	private final List<ChartListener> listeners = new CopyOnWriteArrayList<ChartListener>();

	//TODO: enum?
	public final static int HORIZONTAL = 1;
	public final static int VERTICAL = 2;
	public static final int PERCENT_LABEL_FORMAT = 1;

	/**
	 * A line at a fixed data value on one axis; its label is computed once by the master when the
	 * line is built, so the master must already be set by then.
	 */
	static class FixedGridLine {
		final double where;
		final Color color;
		final String label;

		FixedGridLine(Chart c, int type, double where, Color color) {
			this.where = where;
			this.color = color;
			this.label = c.master.makeGridLabel(c, type, where, false);
		}
	}

	// fixed grid lines
	final List<FixedGridLine> x_lines = new ArrayList<FixedGridLine>(); // at fixed X positions (vertical lines)
	final List<FixedGridLine> y_lines = new ArrayList<FixedGridLine>(); // at fixed Y positions (horizontal lines)

	private Axis x_axis;
	private Axis y_axis;
	private Easel easel;
	private JPanel title_panel;
	private JPanel left_up_corner;

	private final GridAxis xgrid;
	private final GridAxis ygrid;

	private final List<Drawable> drawables = new ArrayList<Drawable>();

	private Translator translator;

	private Master master;

	// resizing tracker positions, negative when not resizing
	private int x_resizing = -1;
	/**
	 * Both trackers are easel pixel coordinates; paintGrid and EaselBorder draw them as-is,
	 * without adding the client-area offset.
	 */
	private int y_resizing = -1;
	
	/**
	 * Drag-panning flags per direction; Easel.mouseDragged shifts only the directions whose flag
	 * is true.
	 */
	private boolean chart_X_moveable = true;
    private boolean chart_Y_moveable = true;
    /**
     * Axis-drag flags; the setters below refresh the axis cursors, so they need init to have
     * created the axes.
     */
    private boolean axis_X_moveable = true;
    private boolean axis_Y_moveable = true;

	/**
	 * Uses a default horizontal grid axis and a fresh Master.
	 */
	public Chart() {
		this(null, new Master());
	}

	/**
	 * A null x grid axis is replaced by a new horizontal one, and the y grid axis is always
	 * created here. init builds the axes and easel before the translator is attached, and master
	 * is assigned last, so it is still unset while init and addChart run.
	 */
	public Chart(GridAxis x_grid_axis, Master master) {
		super();
		if (x_grid_axis == null)
			x_grid_axis = new GridAxis(Chart.HORIZONTAL);
		this.xgrid = x_grid_axis;
		this.ygrid = new GridAxis(Chart.VERTICAL);
		addComponentListener(new ComponentAdapter() {
			// Every resize rebuilds the grid ticks for the new easel size.
			public void componentResized(ComponentEvent e) {
				Chart.this.rangeChanged();
			}
		});
		init();
		new Translator().addChart(this);
		this.master = master;
	}

	/**
	 * Defers tooltips to the parent component, converting the event into the parent's coordinates;
	 * Easel routes its own tooltip requests through here as well.
	 */
	public String getToolTipText(MouseEvent event) {
		if (getParent() instanceof JComponent) {
			return ((JComponent) getParent()).getToolTipText(SwingUtilities.convertMouseEvent(this, event, getParent()));
		}
		return super.getToolTipText(event);
	}

	public void addChartListener(ChartListener listener) {
		this.listeners.add(listener);
    }

	public GridAxis getXGridAxis() {
		return xgrid;
	}

	public GridAxis getYGridAxis() {
		return ygrid;
	}

	// resizing stuff
	public int getXResizing() {
		return x_resizing;
	}
	public void setXResizing(int resizing) {
		x_resizing = resizing;
	}
	public int getYResizing() {
		return y_resizing;
	}
	public void setYResizing(int resizing) {
		y_resizing = resizing;
	}

	public boolean isChartMoveable() {
		// True if panning is allowed in at least one direction.
		return chart_X_moveable || chart_Y_moveable;
	}
    
	public boolean isChartXMoveable() {
	    return chart_X_moveable;
    }

    public boolean isChartYMoveable() {
		return chart_Y_moveable;
	}

    public void setChartMoveable(boolean chart_moveable) {
		this.chart_X_moveable = chart_moveable;
		this.chart_Y_moveable = chart_moveable;
	}

    public void setChartXMoveable(boolean chart_moveable) {
        this.chart_X_moveable = chart_moveable;
    }
    
    public void setChartYMoveable(boolean chart_moveable) {
        this.chart_Y_moveable = chart_moveable;
    }
    
	public boolean isAxisXMoveable() {
		return axis_X_moveable;
	}

	public boolean isAxisYMoveable() {
		return axis_Y_moveable;
	}

	/**
	 * Any type other than HORIZONTAL is treated as vertical.
	 */
	public boolean isAxisMoveable(int type) {
	    if (type == HORIZONTAL) {
	        return isAxisXMoveable();
	    } else {
	        return isAxisYMoveable();
	    }
	}
	
	/**
	 * Sets both axes and refreshes each axis cursor, so it needs init to have run.
	 */
	public void setAxisMoveable(boolean axisMoveable) {
		axis_X_moveable = axisMoveable;
		axis_Y_moveable = axisMoveable;
		x_axis.updateCursor();
		y_axis.updateCursor();
	}

    public void setAxisYMoveable(boolean axisMoveable) {
    	axis_Y_moveable = axisMoveable;
        y_axis.updateCursor();
    }

	public void setPlusMarkOnYAxisVisible(boolean plus) {
		ygrid.setPlusVisible(plus);
	}

	public void setYAxisLabelFormat(int format) {
		ygrid.setAxisLabelFormat(format);
	}

	public void setXAxisLabelFormat(DoubleFormat format) {
		xgrid.setAxisLabelFormat(format);
	}

	public void setYAxisLabelFormat(DoubleFormat format) {
		ygrid.setAxisLabelFormat(format);
	}

	/**
	 * Rebuilds the grid immediately, so the new translator must be able to report a range.
	 */
	public void setTranslator(Translator translator) {
		this.translator = translator;
		rangeChanged();
	}

	public Translator getTranslator() {
		return translator;
	}

	public void setMaster(Master master) {
		this.master = master;
	}

	public Master getMaster() {
		return master;
	}

	public void setXAxisLegend(String legend) {
		// Repaints only when TosMath.equals reports that the new legend differs from the current
		// one.
		if (!TosMath.equals(legend, x_axis.getLegend())) {
			x_axis.setLegend(legend);
			repaint();
		}
	}

	public void setXAxisStaticLegend(String staticLegend) {
		if (!TosMath.equals(staticLegend, x_axis.getStaticLegend())) {
			x_axis.setStaticLegend(staticLegend);
			repaint();
		}
	}

	public void setXAxisPosition(int x) {
		x_axis.setLegendPosition(x);
	}

	public void setYAxisLegend(String legend) {
		if (!TosMath.equals(legend, y_axis.getLegend())) {
			y_axis.setLegend(legend);
			repaint();
		}
	}

	public void setYAxisStaticLegend(String staticLegend) {
		if (!TosMath.equals(staticLegend, y_axis.getStaticLegend())) {
			y_axis.setStaticLegend(staticLegend);
			repaint();
		}
	}

	public void setYAxisPosition(int y) {
		y_axis.setLegendPosition(y);
	}

	public JPanel getTitlePanel() {
		return title_panel;
	}

	public JPanel getLeftUpCornerPanel() {
		return left_up_corner;
	}

	/**
	 * Client rectangle inside the border insets, in the easel's own coordinates; see
	 * Easel.getClientArea.
	 */
	public Rectangle getEaselArea() {
		return easel.getClientArea();
	}

	public Point getEaselCoords() {
		return new Point(easel.getX(), easel.getY());
	}

	public Color getGridTextColor() {
		SimChartColorScheme colorScheme = LAFUtil.resolve(LAFUtil.getCurrent(this), SIM_CHART_COLOR_SCHEME_GETTER);
		return colorScheme.getGridTextColor();
	}

	public Color getResizerColor() {
		SimChartColorScheme colorScheme = LAFUtil.resolve(LAFUtil.getCurrent(this), SIM_CHART_COLOR_SCHEME_GETTER);
		return colorScheme.getResizerColor();
	}

	public Color getExpirationLineColor() {
		SimChartColorScheme colorScheme = LAFUtil.resolve(LAFUtil.getCurrent(this), SIM_CHART_COLOR_SCHEME_GETTER);
		return colorScheme.getExpirationLineColor();
	}

	/**
	 * Value-to-pixel conversion goes to the translator together with this chart, so a translator
	 * must be set.
	 */
	public int translateX(double x) {
		return getTranslator().translateX(this, x);
	}

	public int translateY(double y) {
		return getTranslator().translateY(this, y);
	}

	public double retranslateX(int x) {
		return getTranslator().retranslateX(this, x);
	}

	public double retranslateY(int y) {
		return getTranslator().retranslateY(this, y);
	}

	/**
	 * Each change repaints only the easel, because drawables are painted there.
	 */
	public void addDrawable(Drawable dr) {
		drawables.add(dr);
		easel.repaint();
	}

	public void removeDrawable(Drawable dr) {
		drawables.remove(dr);
		easel.repaint();
	}

	public void addFixedGridLine(int orientation, double where, Color color) {
		// HORIZONTAL lines sit at a fixed Y value, so they go into y_lines; any other orientation
		// goes into x_lines.
		List<FixedGridLine> lines = orientation == HORIZONTAL ? y_lines : x_lines;
		lines.add(new FixedGridLine(this, orientation, where, color));
		// The grid rebuild and repaint make the new line visible at once.
		rangeChanged();
	}

	/* rebuilds both grid axes for the current range and repaints; called on any resize */
	/* package */void rangeChanged() {

		Rectangle rc = getEaselArea();
		// A zero or negative width, as before the first layout, leaves that grid axis as it was;
		// the repaint still happens.
		if (rc.width > 0)
			xgrid.make(rc.width, getTranslator().range().x());
		if (rc.height > 0)
			ygrid.make(rc.height, getTranslator().range().y());
		repaint();
	}

	/* package */void paintDrawables(Graphics gr) {
		// Iterates over a copy, so a drawable that adds or removes drawables while drawing does
		// not break the loop.
		List<Drawable> copy = new ArrayList<Drawable>(drawables);
		for (Drawable drawable : copy) {
			drawable.draw(gr, this);
		}

	}

	/* package */void paintGrid(Graphics g) {
		Rectangle rc = getEaselArea();
		
		// Listeners paint first, so the grid and the drawables land on top of whatever they draw.
		firePaintBeforeGrid(g, this);

		Span sp;
		SimChartColorScheme colorScheme = LAFUtil.resolve(LAFUtil.getCurrent(this), SIM_CHART_COLOR_SCHEME_GETTER);

		// vertical dotted lines, only at multiples of 10
		g.setColor(colorScheme.getVertGridLineColor());
		for (int i = 0; i < xgrid.length; i++) {
			GridPoint p = xgrid.pts[i];
			// Keeps only grid values that are multiples of 10, with small tolerances for rounding:
			// for 30, floor(3.000001)*10 - 30 is 0 and the line is drawn; for 25,
			// floor(2.500001)*10 - 25 is -5 and it is skipped.
			if ((Math.abs(Math.floor(p.point / 10. + 1e-6) * 10 - p.point) < 1e-4)) {
				int x = rc.x + p.x;
				// The dots are 2-pixel segments every 4 pixels down the client area.
				for (int y = rc.y, ymax = rc.y + rc.height - 1; y <= ymax; y += 4)
					g.drawLine(x, y, x + 1, y);
			}
		}

		// horizontal dotted lines, the zero line drawn thicker in its own color
		g.setColor(colorScheme.getHorzGridLineColor());
		for (int i = 0; i < ygrid.length; i++) {
			boolean is_zero = Math.abs(ygrid.pts[i].point) < 1e-6;
			// Grid offsets count up from the bottom edge, so they are flipped: with rc.y 7 and
			// height 186, an offset of 0 lands at y 192.
			int y = rc.y + rc.height - 1 - ygrid.pts[i].x;
			int x = rc.x;
			int xmax = rc.x + rc.width - 1;
			if (is_zero)
				g.setColor(colorScheme.getZeroColor());
			// The zero line uses 3x2 filled blocks every 4 pixels; the other lines use a dash 1
			// pixel wide and 2 pixels tall.
			for (; x <= xmax; x += 4)
				if (is_zero) {
					g.fillRect(x, y, 3, 2);
				}
				else
					g.drawLine(x, y, x, y + 1);
			// Restores the normal line color so later rows are not drawn in the zero color.
			if (is_zero) {
				g.setColor(colorScheme.getHorzGridLineColor());
			}
		}

		// fixed x lines ( vertical )
		g.setColor(colorScheme.getFixedGridColor());
		sp = getTranslator().range().x();
		for (int i = 0; i < x_lines.size(); i++) {
			FixedGridLine fgl = x_lines.get(i);
			// Maps the value linearly onto the width-1 pixel span starting at sp.min(): with min
			// 0, distance 100 and width 201, where 50 gives 0.5*200 = 100, so x is rc.x + 100.
			int x = rc.x + (int) Math.round((fgl.where - sp.min()) / sp.distance() * (double) (rc.width - 1));
			g.setColor(fgl.color);
			g.drawLine(x, rc.y, x, rc.y + rc.height - 1);
		}

		// fixed y lines ( horizontal )
		sp = getTranslator().range().y();
		for (int i = 0; i < y_lines.size(); i++) {
			FixedGridLine fgl = y_lines.get(i);

			// Same mapping as for the vertical lines, flipped so that larger values sit higher.
			int y = rc.y + rc.height - 1 - (int) Math.round((fgl.where - sp.min()) / sp.distance() * (double) (rc.height - 1));
			g.setColor(fgl.color);
			g.drawLine(rc.x, y, rc.x + rc.width - 1, y);
		}

		// resizing tracker
		g.setColor(colorScheme.getResizerColor());
		// Trackers are drawn only while their coordinate is non-negative.
		if (x_resizing >= 0)
			g.drawLine(x_resizing, rc.y, x_resizing, rc.y + rc.height - 1);
		if (y_resizing >= 0)
			g.drawLine(rc.x, y_resizing, rc.x + rc.width - 1, y_resizing);
	}

// init layout
	private void init() {
		// The layout is a 3-column grid. Row 0 holds the corner panel, with the title spanning
		// columns 1 and 2. Row 1 holds the y axis, the easel and a 5-pixel strut. Row 2 holds an
		// empty panel, the x axis and another strut.
		setLayout(new EnhancedGridBagLayout());

		x_axis = UIName.set(new Axis(HORIZONTAL, this), "Chart.2");
		y_axis = UIName.set(new Axis(VERTICAL, this), "Chart.1");
		easel = UIName.set(new Easel(this), "Chart.3");

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.bottom = 5;
		add(left_up_corner = UIName.set(new JPanel(), "Chart.4"), gbc);

		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1; // take all horizontal space exclude left/right axes width
		gbc.gridwidth = 2; //till right
		add(title_panel = UIName.set(new JPanel(), "Chart.5"), gbc);

		gbc.gridy = 1;
		gbc.insets.bottom = 0;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		add(y_axis, gbc);

		gbc.gridx = 1;
		gbc.weightx = 1; // take all horizontal space exclude left/right axes
		// width
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		// Column 1 and row 1 carry all the weight, so the easel grows with the chart while the
		// axes keep their preferred thickness.
		add(easel, gbc);

		gbc.gridx = 2;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		add(Box.createHorizontalStrut(5), gbc);

		gbc.gridy = 2;
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;
		add(UIName.set(new JPanel(), "Chart.6"), gbc);

		gbc.gridx = 1;
		gbc.weightx = 1; // take all horizontal space exclude left/right axes
		// width
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(x_axis, gbc);

		gbc.weightx = 0;
		gbc.gridx = 2;
		add(Box.createHorizontalStrut(5), gbc);
	}

	private void firePaintBeforeGrid(Graphics g, Chart chart) {
        for (ChartListener listener : listeners) {
            listener.paintBeforeGrid(g, chart);
        }
	}
}
