/*
 * Stand-in for achartengine's pan listener (the library isn't served): told when the user has panned the chart.
 */
package org.achartengine.tools;

public interface PanListener {
	void panApplied();
}
