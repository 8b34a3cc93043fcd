/*
 * Immutable mic state and level pair, which ConnectPresenterImpl passes unchanged to
 * onMicStateChanged.
 */
package com.belvorio.hub.bean.event;

public class MicStateEvent {

	private int state;
	
	private float level;

	public MicStateEvent(int state, float level) {
		this.state = state;
		this.level = level;
	}
	
	public int getState() {
		return state;
	}

	public float getLevel() {
		return level;
	}
}
