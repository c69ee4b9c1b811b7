/*
 * One entry of a CenterPickerView: the text drawn large (data) and its caption or key (tip).
 */
package com.dortemex.custom.view;

public class CenterPicker {

	protected String data;
	protected String tip;

	public CenterPicker() {
	}

	public CenterPicker(String data, String tip) {
		this.data = data;
		this.tip = tip;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

}
