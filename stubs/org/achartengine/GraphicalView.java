/*
 * Stand-in for achartengine's chart view (the library isn't served): draws the series of its dataset
 * plainly with the settings of its renderer (axes, grid, labels, lines with points, bars, base lines,
 * legend). Dragging pans the x range within the pan limits, two fingers zoom it within the zoom
 * limits and a double tap goes back to the initial range; the listeners are told of each.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String dateFormat;
	private final BarChart.Type barType;
	private final CombinedXYChart.XYCombinedChartDef[] types;
	private final List<PanListener> panListeners = new ArrayList<PanListener>();
	private final List<ZoomListener> zoomListeners = new ArrayList<ZoomListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestures;

	// the plot area and each scale's bounds as last drawn
	private float left, top, right, bottom;
	private double[][] bounds;
	private float lastX, lastSpan;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String dateFormat, BarChart.Type barType, CombinedXYChart.XYCombinedChartDef[] types) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.dateFormat = dateFormat;
		this.barType = barType;
		this.types = types;
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				resetZoom();
				return true;
			}
		});
	}

	public void repaint() {
		postInvalidate();
	}

	public Bitmap toBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
				Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	public void addPanListener(PanListener listener) {
		panListeners.add(listener);
	}

	public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
		zoomListeners.add(listener);
	}

	// ---- drawing

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (w <= 0 || h <= 0)
			return;
		XYMultipleSeriesRenderer r = renderer;
		int[] m = r.getMargins();
		float labelSize = r.getLabelsTextSize();
		float legend = r.isShowLegend() ? r.getLegendTextSize() * 1.5f : 0;
		left = m[1];
		top = m[0];
		right = w - m[3];
		bottom = h - m[2] - legend;
		if (right <= left || bottom <= top)
			return;
		if (r.isApplyBackgroundColor()) {
			canvas.drawColor(r.getMarginsColor() != 0 ? r.getMarginsColor() : r.getBackgroundColor());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		bounds = new double[r.getScalesCount()][];
		for (int s = 0; s < bounds.length; s++)
			bounds[s] = bounds(s);

		drawYAxes(canvas, labelSize);
		drawXAxis(canvas, labelSize);

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		drawBaseLine(canvas, r.isShowBaseLine1(), r.getBaseLine1());
		drawBaseLine(canvas, r.isShowBaseLine2(), r.getBaseLine2());
		List<Integer> bars = new ArrayList<Integer>();
		for (int i = 0; i < dataset.getSeriesCount() && i < r.getSeriesRendererCount(); i++) {
			if (isBar(i))
				bars.add(i);
			else
				drawLine(canvas, dataset.getSeriesAt(i), r.getSeriesRendererAt(i));
		}
		for (int k = 0; k < bars.size(); k++)
			drawBars(canvas, bars.get(k), k, bars.size());
		canvas.restore();

		if (legend > 0)
			drawLegend(canvas, h - legend * 0.3f);
	}

	private boolean isBar(int index) {
		if (types != null) {
			for (CombinedXYChart.XYCombinedChartDef def : types) {
				if (def.containsSeries(index))
					return "Bar".equals(def.getType());
			}
			return false;
		}
		return barType != null;
	}

	/** {minX, maxX, minY, maxY} of a scale: the renderer's where set, else from the points of the scale. */
	private double[] bounds(int scale) {
		XYMultipleSeriesRenderer r = renderer;
		double[] b = { r.getXAxisMin(scale), r.getXAxisMax(scale), r.getYAxisMin(scale), r.getYAxisMax(scale) };
		if (!isSet(b[0]) && !isSet(b[1]) && scale > 0) {
			b[0] = r.getXAxisMin(0);
			b[1] = r.getXAxisMax(0);
		}
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			if (series.getScaleNumber() != scale)
				continue;
			for (int k = 0; k < series.getItemCount(); k++) {
				double y = series.getY(k);
				if (!isSet(y))
					continue;
				data[0] = Math.min(data[0], series.getX(k));
				data[1] = Math.max(data[1], series.getX(k));
				data[2] = Math.min(data[2], y);
				data[3] = Math.max(data[3], y);
			}
		}
		for (int j = 0; j < 4; j++) {
			if (!isSet(b[j]))
				b[j] = isSet(data[j]) ? data[j] : j % 2;
		}
		if (b[1] <= b[0])
			b[1] = b[0] + 1;
		if (b[3] <= b[2])
			b[3] = b[2] + 1;
		return b;
	}

	/** MAX_VALUE stands for "not set" in the renderer and for "no value" in a series. */
	private static boolean isSet(double v) {
		return v != Double.MAX_VALUE && v != -Double.MAX_VALUE && !Double.isNaN(v);
	}

	private float toX(int scale, double x) {
		double[] b = bounds[scale];
		return (float) (left + (x - b[0]) / (b[1] - b[0]) * (right - left));
	}

	private float toY(int scale, double y) {
		double[] b = bounds[scale];
		return (float) (bottom - (y - b[2]) / (b[3] - b[2]) * (bottom - top));
	}

	private void drawYAxes(Canvas canvas, float labelSize) {
		XYMultipleSeriesRenderer r = renderer;
		int n = r.getYLabels();
		for (int s = 0; s < bounds.length; s++) {
			boolean atRight = r.getYAxisAlign(s) == Paint.Align.RIGHT;
			float axisX = atRight ? right : left;
			if (r.isShowAxes()) {
				paint.setColor(r.getAxesColor());
				paint.setStrokeWidth(1);
				canvas.drawLine(axisX, top, axisX, bottom, paint);
			}
			paint.setTextSize(labelSize);
			paint.setStyle(Paint.Style.FILL);
			Paint.Align align = r.getYLabelsAlign(s);
			float shift = align == Paint.Align.LEFT ? 4 : align == Paint.Align.RIGHT ? -4 : 0;
			for (int i = 0; n > 0 && i <= n; i++) {
				double v = bounds[s][2] + i * (bounds[s][3] - bounds[s][2]) / n;
				float y = toY(s, v);
				if (r.isShowGridY() && s == 0) {
					paint.setColor(r.getGridColor());
					canvas.drawLine(left, y, right, y, paint);
				}
				paint.setColor(r.getYLabelsColor(s));
				paint.setTextAlign(align);
				canvas.drawText(number(v), axisX + shift, y - 2, paint);
			}
			String title = r.getYTitle(s);
			if (title != null && title.length() > 0) {
				paint.setColor(r.getLabelsColor());
				paint.setTextSize(r.getAxisTitleTextSize());
				paint.setTextAlign(Paint.Align.CENTER);
				float x = atRight ? getWidth() - 2 : r.getAxisTitleTextSize();
				canvas.save();
				canvas.rotate(atRight ? 90 : -90, x, (top + bottom) / 2);
				canvas.drawText(title, x, (top + bottom) / 2, paint);
				canvas.restore();
			}
		}
	}

	private void drawXAxis(Canvas canvas, float labelSize) {
		XYMultipleSeriesRenderer r = renderer;
		if (r.isShowAxes()) {
			paint.setColor(r.getAxesColor());
			paint.setStrokeWidth(1);
			canvas.drawLine(left, bottom, right, bottom, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(labelSize);
		paint.setTextAlign(r.getXLabelsAlign());
		int n = r.getXLabels();
		String pattern = r.getXLabelDateFormat() != null ? r.getXLabelDateFormat() : dateFormat;
		SimpleDateFormat format = pattern != null ? new SimpleDateFormat(pattern) : null;
		for (int i = 0; !r.isUseCustomXLabel() && n > 0 && i <= n; i++) {
			double v = bounds[0][0] + i * (bounds[0][1] - bounds[0][0]) / n;
			float x = toX(0, v);
			if (r.isShowGridX()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(x, top, x, bottom, paint);
			}
			paint.setColor(r.getXLabelsColor());
			drawLabel(canvas, format != null ? format.format(new Date((long) v)) : number(v), x, labelSize);
		}
		paint.setColor(r.getXLabelsColor());
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			float x = toX(0, label.getKey());
			if (x >= left && x <= right)
				drawLabel(canvas, label.getValue(), x, labelSize);
		}
		String title = r.getXTitle();
		if (title != null && title.length() > 0) {
			paint.setColor(r.getLabelsColor());
			paint.setTextSize(r.getAxisTitleTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, (left + right) / 2, getHeight() - 2 - (r.isShowLegend() ? r.getLegendTextSize() * 1.5f : 0), paint);
		}
	}

	/** A label below the x axis, one row per line of the text. */
	private void drawLabel(Canvas canvas, String text, float x, float size) {
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++)
			canvas.drawText(lines[i], x, bottom + size * (i + 1) + 2, paint);
	}

	private static String number(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
	}

	private void drawBaseLine(Canvas canvas, boolean show, float y) {
		if (!show)
			return;
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);
		float py = toY(0, y);
		canvas.drawLine(left, py, right, py, paint);
	}

	private void drawLine(Canvas canvas, XYSeries series, XYSeriesRenderer sr) {
		int s = series.getScaleNumber();
		Path line = new Path();
		boolean open = false;
		for (int k = 0; k < series.getItemCount(); k++) {
			if (!isSet(series.getY(k))) {
				open = false;
				continue;
			}
			float x = toX(s, series.getX(k)), y = toY(s, series.getY(k));
			if (open)
				line.lineTo(x, y);
			else
				line.moveTo(x, y);
			open = true;
		}
		for (XYSeriesRenderer.FillOutsideLine fill : sr.getFillOutsideLines())
			fillAbove(canvas, series, fill.getColor());
		paint.setColor(sr.getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(sr.getLineWidth());
		canvas.drawPath(line, paint);
		float size = renderer.getPointSize();
		paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		paint.setStrokeWidth(sr.getPointStrokeWidth());
		for (int k = 0; k < series.getItemCount(); k++) {
			if (!isSet(series.getY(k)))
				continue;
			float x = toX(s, series.getX(k)), y = toY(s, series.getY(k));
			if (sr.getPointStyle() == PointStyle.CIRCLE)
				canvas.drawCircle(x, y, size, paint);
			else if (sr.getPointStyle() == PointStyle.SQUARE)
				canvas.drawRect(x - size, y - size, x + size, y + size, paint);
			if (sr.isDisplayChartValues())
				drawValue(canvas, sr, series.getY(k), x, y);
		}
		paint.setStyle(Paint.Style.FILL);
	}

	/** Fills between the series' line and the top of the plot. */
	private void fillAbove(Canvas canvas, XYSeries series, int color) {
		int s = series.getScaleNumber();
		Path area = new Path();
		float lastX = 0;
		boolean any = false;
		for (int k = 0; k < series.getItemCount(); k++) {
			if (!isSet(series.getY(k)))
				continue;
			float x = toX(s, series.getX(k));
			if (!any)
				area.moveTo(x, top);
			area.lineTo(x, toY(s, series.getY(k)));
			lastX = x;
			any = true;
		}
		if (!any)
			return;
		area.lineTo(lastX, top);
		area.close();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(area, paint);
	}

	/** Series index's bars; with more than one bar series and no STACKED, the bars of one x stand side by side. */
	private void drawBars(Canvas canvas, int index, int nth, int count) {
		XYSeries series = dataset.getSeriesAt(index);
		XYSeriesRenderer sr = renderer.getSeriesRendererAt(index);
		int s = series.getScaleNumber();
		boolean beside = barType != BarChart.Type.STACKED && count > 1;
		float width = renderer.getBarWidth();
		if (width <= 0) {
			float unit = (float) ((right - left) / (bounds[s][1] - bounds[s][0]));
			width = (float) (unit / (1 + renderer.getBarSpacing())) / (beside ? count : 1);
		}
		float offset = beside ? (nth - (count - 1) / 2f) * width : 0;
		float base = toY(s, Math.max(bounds[s][2], 0));
		paint.setColor(sr.getColor());
		paint.setStyle(Paint.Style.FILL);
		for (int k = 0; k < series.getItemCount(); k++) {
			if (!isSet(series.getY(k)))
				continue;
			float x = toX(s, series.getX(k)) + offset, y = toY(s, series.getY(k));
			canvas.drawRect(x - width / 2, Math.min(y, base), x + width / 2, Math.max(y, base), paint);
			if (sr.isDisplayChartValues()) {
				drawValue(canvas, sr, series.getY(k), x, y);
				paint.setColor(sr.getColor());
			}
		}
	}

	private void drawValue(Canvas canvas, XYSeriesRenderer sr, double value, float x, float y) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(sr.getChartValuesTextSize());
		paint.setTextAlign(sr.getChartValuesTextAlign());
		canvas.drawText(number(value), x, y - sr.getChartValuesSpacing(), paint);
	}

	private void drawLegend(Canvas canvas, float y) {
		float size = renderer.getLegendTextSize();
		float x = left;
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
			XYSeriesRenderer sr = renderer.getSeriesRendererAt(i);
			String title = dataset.getSeriesAt(i).getTitle();
			if (!sr.isShowLegendItem() || title == null || title.length() == 0)
				continue;
			paint.setColor(sr.getColor());
			canvas.drawRect(x, y - size * 0.7f, x + size, y, paint);
			paint.setColor(renderer.getLabelsColor());
			canvas.drawText(title, x + size * 1.3f, y, paint);
			x += size * 2.5f + paint.measureText(title);
		}
	}

	// ---- pan and zoom

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!renderer.isPanEnabled() && !renderer.isZoomXEnabled())
			return super.onTouchEvent(event);
		gestures.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpan = span(event);
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1)
				zoom(event);
			else
				pan(event.getX());
			return true;
		}
		return super.onTouchEvent(event);
	}

	private static float span(MotionEvent event) {
		return Math.abs(event.getX(0) - event.getX(1));
	}

	private void pan(float x) {
		float dx = x - lastX;
		lastX = x;
		if (!renderer.isPanEnabled() || dx == 0 || right <= left)
			return;
		double[] limits = renderer.getPanLimits();
		for (int s = 0; s < renderer.getScalesCount(); s++) {
			double min = renderer.getXAxisMin(s), max = renderer.getXAxisMax(s);
			if (!isSet(min) || !isSet(max))
				continue;
			double shift = -dx / (right - left) * (max - min);
			if (limits != null) {
				shift = Math.max(shift, limits[0] - min);
				shift = Math.min(shift, limits[1] - max);
			}
			renderer.setXRange(min + shift, max + shift, s);
		}
		invalidate();
		for (PanListener listener : panListeners)
			listener.panApplied();
	}

	private void zoom(MotionEvent event) {
		float span = span(event);
		if (!renderer.isZoomXEnabled() || lastSpan <= 0 || span <= 0) {
			lastSpan = span;
			return;
		}
		double rate = span / lastSpan;
		lastSpan = span;
		double[] limits = renderer.getZoomLimits();
		for (int s = 0; s < renderer.getScalesCount(); s++) {
			double min = renderer.getXAxisMin(s), max = renderer.getXAxisMax(s);
			if (!isSet(min) || !isSet(max))
				continue;
			double center = (min + max) / 2, half = (max - min) / rate / 2;
			half = Math.max(half, renderer.getZoomInLimitX() / 2);
			min = center - half;
			max = center + half;
			if (limits != null) {
				min = Math.max(min, limits[0]);
				max = Math.min(max, limits[1]);
			}
			renderer.setXRange(min, max, s);
		}
		invalidate();
		ZoomEvent e = new ZoomEvent(rate > 1);
		for (ZoomListener listener : zoomListeners)
			listener.zoomApplied(e);
	}

	private void resetZoom() {
		double[] initial = renderer.getInitialRange();
		if (initial != null)
			renderer.setRange(initial);
		invalidate();
		for (ZoomListener listener : zoomListeners)
			listener.zoomReset();
	}
}
