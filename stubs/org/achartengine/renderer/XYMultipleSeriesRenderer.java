/*
 * Stand-in for achartengine's chart renderer (the library isn't served): the axis ranges per y scale,
 * the pan and zoom limits, the labels, colours and sizes of one chart, and its series renderers in
 * series order. Besides the usual settings the app uses setXLabelDateFormat (pattern of the time
 * labels), setUseCustomXLabel (only the text labels on x) and two base lines (thresholds across y).
 * The view has no y zoom, title, tick marks or zoom buttons: those setters keep nothing.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final double[] minX, maxX, minY, maxY;
	private double[] initialRange;
	private double[] panLimits;
	private double[] zoomLimits;
	private double zoomInLimitX;
	private boolean zoomXEnabled = true;
	private boolean panEnabled = true;

	private int xLabels = 5, yLabels = 5;
	private String xLabelDateFormat;
	private boolean useCustomXLabel;
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private String xTitle = "";
	private final String[] yTitle;
	private int[] margins = { 20, 30, 10, 20 };
	private int marginsColor;
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private boolean showGridX, showGridY;
	private boolean showAxes = true;
	private boolean showLegend = true;
	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private final int[] yLabelsColor;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private final Paint.Align[] yLabelsAlign;
	private final Paint.Align[] yAxisAlign;
	private float labelsTextSize = 10, axisTitleTextSize = 12, legendTextSize = 12;
	private double barSpacing;
	private float barWidth = -1;
	private float pointSize = 3;
	private boolean showBaseLine1, showBaseLine2;
	private float baseLine1, baseLine2;
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

	public XYMultipleSeriesRenderer() {
		this(1);
	}

	public XYMultipleSeriesRenderer(int scales) {
		minX = new double[scales];
		maxX = new double[scales];
		minY = new double[scales];
		maxY = new double[scales];
		// MAX_VALUE and -MAX_VALUE mean "not set": the chart then takes the bound from the data
		Arrays.fill(minX, Double.MAX_VALUE);
		Arrays.fill(maxX, -Double.MAX_VALUE);
		Arrays.fill(minY, Double.MAX_VALUE);
		Arrays.fill(maxY, -Double.MAX_VALUE);
		yTitle = new String[scales];
		Arrays.fill(yTitle, "");
		yLabelsColor = new int[scales];
		Arrays.fill(yLabelsColor, Color.LTGRAY);
		yLabelsAlign = new Paint.Align[scales];
		Arrays.fill(yLabelsAlign, Paint.Align.CENTER);
		yAxisAlign = new Paint.Align[scales];
		Arrays.fill(yAxisAlign, Paint.Align.LEFT);
	}

	public int getScalesCount() {
		return minX.length;
	}

	// ranges

	public double getXAxisMin() {
		return getXAxisMin(0);
	}

	public double getXAxisMin(int scale) {
		return minX[scale];
	}

	public void setXAxisMin(double min) {
		minX[0] = min;
	}

	public double getXAxisMax() {
		return getXAxisMax(0);
	}

	public double getXAxisMax(int scale) {
		return maxX[scale];
	}

	public void setXAxisMax(double max) {
		maxX[0] = max;
	}

	public double getYAxisMin(int scale) {
		return minY[scale];
	}

	public void setYAxisMin(double min) {
		minY[0] = min;
	}

	public double getYAxisMax(int scale) {
		return maxY[scale];
	}

	public void setYAxisMax(double max) {
		maxY[0] = max;
	}

	/** range: {minX, maxX, minY, maxY} of scale 0. */
	public void setRange(double[] range) {
		setRange(range, 0);
	}

	public void setRange(double[] range, int scale) {
		setXRange(range[0], range[1], scale);
		minY[scale] = range[2];
		maxY[scale] = range[3];
	}

	public void setXRange(double min, double max, int scale) {
		minX[scale] = min;
		maxX[scale] = max;
	}

	/** The range a zoom reset goes back to. */
	public void setInitialRange(double[] range) {
		initialRange = range;
	}

	public double[] getInitialRange() {
		return initialRange;
	}

	public void setPanLimits(double[] panLimits) {
		this.panLimits = panLimits;
	}

	public double[] getPanLimits() {
		return panLimits;
	}

	public void setZoomLimits(double[] zoomLimits) {
		this.zoomLimits = zoomLimits;
	}

	public double[] getZoomLimits() {
		return zoomLimits;
	}

	public void setZoomInLimitX(double zoomInLimitX) {
		this.zoomInLimitX = zoomInLimitX;
	}

	public double getZoomInLimitX() {
		return zoomInLimitX;
	}

	public void setZoomInLimitY(double zoomInLimitY) {
	}

	public void setZoomEnabled(boolean enabled) {
		setZoomEnabled(enabled, enabled);
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomXEnabled = x;
	}

	public boolean isZoomXEnabled() {
		return zoomXEnabled;
	}

	public void setPanEnabled(boolean panEnabled) {
		this.panEnabled = panEnabled;
	}

	public boolean isPanEnabled() {
		return panEnabled;
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	// labels and titles

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	/** SimpleDateFormat pattern of the x labels of a time chart. */
	public void setXLabelDateFormat(String format) {
		xLabelDateFormat = format;
	}

	public String getXLabelDateFormat() {
		return xLabelDateFormat;
	}

	/** true: x shows only the labels given with addXTextLabel. */
	public void setUseCustomXLabel(boolean use) {
		useCustomXLabel = use;
	}

	public boolean isUseCustomXLabel() {
		return useCustomXLabel;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void clearXTextLabels() {
		xTextLabels.clear();
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setYTitle(String title) {
		setYTitle(title, 0);
	}

	public void setYTitle(String title, int scale) {
		yTitle[scale] = title;
	}

	public String getYTitle(int scale) {
		return yTitle[scale];
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColor[scale] = color;
	}

	public int getYLabelsColor(int scale) {
		return yLabelsColor[scale];
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		setYLabelsAlign(align, 0);
	}

	public void setYLabelsAlign(Paint.Align align, int scale) {
		yLabelsAlign[scale] = align;
	}

	public Paint.Align getYLabelsAlign(int scale) {
		return yLabelsAlign[scale];
	}

	/** LEFT: the scale's y axis is at the left edge of the plot, RIGHT: at the right edge. */
	public void setYAxisAlign(Paint.Align align, int scale) {
		yAxisAlign[scale] = align;
	}

	public Paint.Align getYAxisAlign(int scale) {
		return yAxisAlign[scale];
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	// look

	/** margins: top, left, bottom, right in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setShowGrid(boolean show) {
		showGridX = show;
		showGridY = show;
	}

	/** Lines across at each x label. */
	public void setShowGridX(boolean show) {
		showGridX = show;
	}

	public boolean isShowGridX() {
		return showGridX;
	}

	/** Lines along at each y label. */
	public void setShowGridY(boolean show) {
		showGridY = show;
	}

	public boolean isShowGridY() {
		return showGridY;
	}

	public void setShowAxes(boolean show) {
		showAxes = show;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public void setShowTickMarks(boolean show) {
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	/** Space between the bars of neighbouring x values, as a share of a bar's width. */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	/** Width of one bar in pixels; below 0 the bars share the room between x values. */
	public void setBarWidth(float width) {
		barWidth = width;
	}

	public float getBarWidth() {
		return barWidth;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setShowBaseLine1(boolean show) {
		showBaseLine1 = show;
	}

	public boolean isShowBaseLine1() {
		return showBaseLine1;
	}

	/** y of the first base line (a threshold drawn across the chart). */
	public void setBaseLine1(float y) {
		baseLine1 = y;
	}

	public float getBaseLine1() {
		return baseLine1;
	}

	public void setShowBaseLine2(boolean show) {
		showBaseLine2 = show;
	}

	public boolean isShowBaseLine2() {
		return showBaseLine2;
	}

	public void setBaseLine2(float y) {
		baseLine2 = y;
	}

	public float getBaseLine2() {
		return baseLine2;
	}

	// series renderers, in series order

	public void addSeriesRenderer(XYSeriesRenderer r) {
		renderers.add(r);
	}

	public void addSeriesRenderer(int index, XYSeriesRenderer r) {
		renderers.add(index, r);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public void removeAllRenderers() {
		renderers.clear();
	}
}
