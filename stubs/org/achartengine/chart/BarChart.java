/*
 * Stand-in for achartengine's bar chart kinds (the library isn't served): DEFAULT puts the bars of
 * the series side by side at each x, STACKED draws them over each other at the same x.
 */
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT, STACKED
	}
}
