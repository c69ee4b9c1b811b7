/*
 * Stand-in for achartengine's point style (the library isn't served): the mark drawn at each point of a line.
 */
package org.achartengine.chart;

public enum PointStyle {
	SQUARE, CIRCLE
}
