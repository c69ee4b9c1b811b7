/*
 * Stand-in for achartengine's time series (the library isn't served): an XY series whose x is a date in ms.
 */
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {
	public TimeSeries(String title) {
		super(title);
	}

	public void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
