/*
 * Mutable event holder carrying an int action code plus optional Bundle extras and text; the int
 * constructor leaves extras and text null until the setters fill them.
 */
package com.belvorio.hub.bean.event;

import android.os.Bundle;

public class ActionEvent {

	private int action;

	private Bundle extras;
	
	private String text;

	public int getAction() {
		return action;
	}

	public Bundle getExtras() {
		return extras;
	}

	public String getText() {
		return text;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public ActionEvent() {
	}

	public ActionEvent(int action) {
		this.action = action;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
}
