package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

/**
 * setPresenter on this view takes a DeviceListPresenter.
 */
public interface DeviceListView extends BaseView<DeviceListPresenter> {

    void onListRefresh();

    void onListNameChanged(String name);

    void onListItemClick(int position, String text);
}
