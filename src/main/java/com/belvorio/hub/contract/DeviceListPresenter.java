package com.belvorio.hub.contract;

import com.belvorio.hub.mvp.BasePresenter;

/**
 * setPresenter on this presenter takes a DeviceListView.
 */
public interface DeviceListPresenter extends BasePresenter<DeviceListView> {

    void onListRefresh();

    void onListNameChanged(String name);

    void onListItemClick(int position, String text);
}
