/*
 * Immutable code and label pair that ConnectPresenterImpl forwards to showBottomDialog; the
 * one-argument constructor leaves the label null.
 */
package com.belvorio.hub.bean.event;

public class BottomDialogEvent {

	private int code;
	
	private String label;

	public int getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public BottomDialogEvent(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public BottomDialogEvent(int code) {
		this.code = code;
	}
}
