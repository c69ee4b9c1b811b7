/*
 * Stand-in for achartengine's zoom event (the library isn't served): whether a zoom went in or out.
 */
package org.achartengine.tools;

public class ZoomEvent {
	private final boolean zoomIn;

	public ZoomEvent(boolean zoomIn) {
		this.zoomIn = zoomIn;
	}

	public boolean isZoomIn() {
		return zoomIn;
	}
}
