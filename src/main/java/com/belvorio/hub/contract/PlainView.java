package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

/**
 * Adds nothing beyond the start and stop of BaseView.
 */
public interface PlainView extends BaseView {


}
