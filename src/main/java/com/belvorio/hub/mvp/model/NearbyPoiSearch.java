/*
 * Receives one device location fix and starts an asynchronous keyword search for nearby points of
 * interest centred on it. The results go to a PoiSearchListener built with the same coordinates
 * and a fresh result list. A failed fix is reported by voice through the presenter instead.
 */
package com.belvorio.hub.mvp.model;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;
import com.jetvox.trusonus.R;
import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.media.LocationUtil;

import java.util.ArrayList;

/**
 * Carries the inputs of one nearby search. answer is not read here; it is kept so the listener can
 * pass it back to searchNearby when it retries.
 */
class NearbyPoiSearch extends LocationUtil.LocationCallback {
    final VoiceCommandPresenter presenter;
    final String keyword;
    final int radius;
    final String answer;

    NearbyPoiSearch(VoiceCommandPresenter presenter, String keyword, int radius, String answer) {
        this.presenter = presenter;
        this.keyword = keyword;
        this.radius = radius;
        this.answer = answer;
    }

    @Override
    public void onLocationFailed() {
        super.onLocationFailed();
        presenter.notifyState(15, 0, presenter.context.getString(R.string.locate_failed), -1, null);
    }

    @Override
    public void onLocationReceived(final double latitude, final double longitude, String city, String address) {
        super.onLocationReceived(latitude, longitude, city, address);
        // A new list is made for each fix and handed to the listener, which is the only code that
        // fills it.
        final ArrayList<MultiOption> multiOptions = new ArrayList<>();
        LatLonPoint centerPoint = new LatLonPoint(latitude, longitude);
        // The city reported with the fix limits the search area, so a fix without a city affects
        // which region is searched.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", city); // Keyword表示搜索字符串，第2个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);  // 设置查第一页
        query.setDistanceSort(true);
        PoiSearch poiSearch;
        try {
            poiSearch = new PoiSearch(presenter.context, query);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        // A radius of zero or less, such as the -1 passed from handleResponse, leaves out the
        // bound, so the search covers the query's area by keyword alone.
        if (radius > 0) {
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, radius));
        }
        poiSearch.setOnPoiSearchListener(new PoiSearchListener(this, latitude, longitude, multiOptions));
        poiSearch.searchPOIAsyn();// 异步搜索
    }

}
