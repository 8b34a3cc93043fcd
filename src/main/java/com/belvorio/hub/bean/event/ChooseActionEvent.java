/*
 * Immutable action and index pair; the one-argument constructor leaves index at its default 0, and
 * toString renders both as ChooseAction{action=…, index=…}.
 */
package com.belvorio.hub.bean.event;

public class ChooseActionEvent {

	public int getAction() {
		return action;
	}

	public int getIndex() {
		return index;
	}

	private int action;
	private int index;

	@Override
	public String toString() {
		return "ChooseAction{" + "action=" + action + ", index=" + index + '}';
	}

	public ChooseActionEvent(int action) {
		this.action = action;
	}

	public ChooseActionEvent(int action,int index) {
		this.action = action;
		this.index = index;
	}
}
