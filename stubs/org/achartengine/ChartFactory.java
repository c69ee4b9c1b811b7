/*
 * Stand-in for achartengine's chart factory (the library isn't served): makes the chart views the
 * app shows (time line charts, bar charts, combined bar and line charts).
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** Lines with x as a date in ms; format is the date pattern of the x labels unless the renderer has one. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer, format, null, null);
	}

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, dataset, renderer, null, type, null);
	}

	public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, CombinedXYChart.XYCombinedChartDef[] types) {
		return new GraphicalView(context, dataset, renderer, null, null, types);
	}
}
