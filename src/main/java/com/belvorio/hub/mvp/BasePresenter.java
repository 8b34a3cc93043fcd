package com.belvorio.hub.mvp;

/**
 * Lifecycle pair that every contract presenter declares.
 */
public interface BasePresenter {

	void start();

	void stop();
}
