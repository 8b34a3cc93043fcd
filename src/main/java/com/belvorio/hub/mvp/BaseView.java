package com.belvorio.hub.mvp;

public interface BaseView<T extends BasePresenter> {

	void showError(String errorMsg);

	/**
	 * Hands the view the presenter instance it calls.
	 */
	void setPresenter(T presenter);
}
