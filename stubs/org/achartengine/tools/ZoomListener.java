/*
 * Stand-in for achartengine's zoom listener (the library isn't served): told when the chart was zoomed or reset.
 */
package org.achartengine.tools;

public interface ZoomListener {
	void zoomApplied(ZoomEvent e);

	void zoomReset();
}
