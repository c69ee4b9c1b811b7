/*
 * Stand-in for achartengine's XY series (the library isn't served): a titled list of points on one y scale.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String title;
	private final int scale;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
		this(title, 0);
	}

	public XYSeries(String title, int scale) {
		this.title = title;
		this.scale = scale;
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public void add(int index, double x, double y) {
		points.add(index, new double[] { x, y });
	}

	public void remove(int index) {
		points.remove(index);
	}

	public void clear() {
		points.clear();
	}

	public String getTitle() {
		return title;
	}

	public int getScaleNumber() {
		return scale;
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
