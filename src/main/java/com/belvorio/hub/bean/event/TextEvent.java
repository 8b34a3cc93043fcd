/*
 * Event whose constructor ignores its message argument, so instances carry no data.
 */
package com.belvorio.hub.bean.event;

public class TextEvent {
	public TextEvent(String msg) {

	}
}
