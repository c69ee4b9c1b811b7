/*
 * Stand-in for achartengine's combined chart definitions (the library isn't served): which dataset
 * series ("Bar" or "Line") are drawn in which way.
 */
package org.achartengine.chart;

public class CombinedXYChart {
	public static class XYCombinedChartDef {
		private final String type;
		private final int[] seriesIndex;

		public XYCombinedChartDef(String type, int... seriesIndex) {
			this.type = type;
			this.seriesIndex = seriesIndex;
		}

		public String getType() {
			return type;
		}

		public boolean containsSeries(int index) {
			for (int i : seriesIndex) {
				if (i == index)
					return true;
			}
			return false;
		}
	}
}
