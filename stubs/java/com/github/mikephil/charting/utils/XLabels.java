// Stand-in for the charts library: where the x labels sit.
package com.github.mikephil.charting.utils;

public class XLabels {
	public enum XLabelPosition {
		TOP, BOTTOM
	}

	private XLabelPosition position = XLabelPosition.TOP;

	public void setPosition(XLabelPosition position) {
		this.position = position;
	}

	public XLabelPosition getPosition() {
		return position;
	}

	/** The stand-in centres every label on its x index. */
	public void setCenterXLabelText(boolean center) {
	}
}
