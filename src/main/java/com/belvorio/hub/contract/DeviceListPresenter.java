package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BaseView;

/**
 * setPresenter on this presenter takes a DeviceListView.
 */
public interface DeviceListPresenter extends BaseView<DeviceListView> {

    void onListRefresh();

    void onListNameChanged(String name);

    void onListItemClick(int position, String text);
}
