package com.belvorio.hub.mvp;

/**
 * Lifecycle pair that every contract view in this package declares.
 */
public interface BaseView {

	void start();

	void stop();
}
