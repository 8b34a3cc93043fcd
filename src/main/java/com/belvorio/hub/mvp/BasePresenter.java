package com.belvorio.hub.mvp;

public interface BasePresenter<T extends BaseView> {

	void showError(String errorMsg);

	/**
	 * Hands the presenter the view instance it reports back to.
	 */
	void setPresenter(T view);
}
