/*
 * Turns an asynchronous point-of-interest result into numbered MultiOption entries of type 54,
 * using the straight-line distance from the device fix to each point. It sorts them with
 * DistanceComparator and copies them into the presenter's shared pendingOptions, where a spoken or
 * indexed choice can pick one. When nothing usable comes back, it asks the presenter to search
 * again with a wider radius, up to three retries, and then reports failure. The presenter's
 * loading indicator is hidden at the end of every callback, even when the result object is null.
 */
package com.belvorio.hub.mvp.model;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jetvox.trusonus.R;
import com.belvorio.common.util.Logger;
import com.belvorio.hub.bean.DistanceComparator;
import com.belvorio.hub.bean.MultiOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PoiSearchListener implements PoiSearch.OnPoiSearchListener {
    final NearbyPoiSearch nearbySearch;
    final double lat;
    final double lng;
    /**
     * This is the list NearbyPoiSearch created for this search; the listener appends to it and
     * then publishes it.
     */
    final ArrayList<MultiOption> results;

    PoiSearchListener(NearbyPoiSearch nearbySearch, double lat, double lng, ArrayList<MultiOption> results) {
        this.nearbySearch = nearbySearch;
        this.lat = lat;
        this.lng = lng;
        this.results = results;
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        Logger.logDebug(nearbySearch.presenter.logTag, "PoiResult " + (poiResult == null ? null : poiResult.getPois()));
        if (poiResult != null) {
            List<PoiItem> poiItems = poiResult.getPois();
            if (poiItems != null && poiItems.size() > 0) {
                Logger.logDebug(nearbySearch.presenter.logTag, "PoiResult item" + poiItems.get(0).getPoiId() + "\n" + poiItems.get(0).getDistance());
                for (int i = 0; i < poiItems.size(); i++) {
                    PoiItem poiItem = poiItems.get(i);
                    LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                    LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                    // The distance is computed from the fix, not taken from the search result, and
                    // the cast truncates metres, so 999.7 becomes 999.
                    int distance = (int) AMapUtils.calculateLineDistance(new LatLng(lat, lng), latLng);
                    String finalDistance = distance + "";
                    // Points less than one metre from the fix truncate to 0 and are skipped.
                    if (Integer.parseInt(finalDistance) > 0) {
                        MultiOption option = new MultiOption();
                        // This index is provisional; the entries are renumbered after sorting.
                        option.setIndex(i + 1);
                        option.setType(54);
                        option.setName( poiItem.getTitle());
                        option.setDescribe1(poiItem.getSnippet());
                        // Values of 1000 m or more are shown in kilometres with one truncated
                        // decimal. For example, 12345 drops its last two digits to "123" and
                        // becomes "12.3km", 1234 becomes "1.2km", and 987 stays "987m".
                        if (finalDistance.length() > 3) {
                            finalDistance = finalDistance.substring(0, finalDistance.length() - 2);
                            finalDistance = finalDistance.substring(0, finalDistance.length() - 1) + "." + finalDistance.substring(finalDistance.length() - 1, finalDistance.length()) + "km";
                        } else {
                            finalDistance = finalDistance + "m";
                        }
                        option.setDescribe2(finalDistance);
                        // Latitude and longitude are stored as strings in value1 and value2, and
                        // setDestination parses them back when this option is chosen for
                        // navigation.
                        option.setValue1(latLng.latitude + "");
                        option.setValue2(latLng.longitude + "");
                        results.add(option);
                    }

                }
            }
            // Items all at distance 0 add nothing; the search then widens as it does for no items.
            if (results.size() > 0) {
                // After sorting, the entries are renumbered 1..n so that a spoken "第二个" maps to
                // the second entry shown.
                Collections.sort(results, new DistanceComparator());
                for (int i = 0; i < results.size(); i++) {
                    results.get(i).setIndex(i + 1);
                }
                // The static list is emptied and refilled rather than replaced, so any code
                // holding a reference to it sees the new options. Setting waitingChoice makes the
                // presenter's onFinish restart listening after the prompt is spoken.
                VoiceCommandPresenter.pendingOptions.clear();
                VoiceCommandPresenter.pendingOptions.addAll(results);
                nearbySearch.presenter.waitingChoice = true;
                nearbySearch.presenter.notifyState(15, 0,  nearbySearch.presenter.context.getString(R.string.guide_for_you) + results.get(0)
                        .getName()  + "," +  nearbySearch.presenter.context.getString(R.string.you_can_say) + nearbySearch.presenter.context.getString(R.string.guide_choose_prompt), 21, nearbySearch.presenter.context.getString(R.string.guide_choose_prompt));
            } else {
                // Each retry uses retryCount * 10000 m: the retries search 10000, 20000 and 30000
                // m, so the first retry after an initial 10000 m search repeats that radius.
                if ( nearbySearch.presenter.retryCount < 3) {
                     nearbySearch.presenter.retryCount = nearbySearch.presenter.retryCount + 1;
                     nearbySearch.presenter.searchNearby(nearbySearch.answer, nearbySearch.keyword,  nearbySearch.presenter.retryCount * 10000);
                } else {
                     // The counter is reset after the third failed retry, so the next request
                     // starts again from zero.
                     nearbySearch.presenter.retryCount = 0;
                    nearbySearch.presenter.notifyState(15, 0,  nearbySearch.presenter.context.getString(R.string.dest_find_failed), -1, null);
                }
            }
        }
        nearbySearch.presenter.view.setLoadingShown(false);
    }

    /**
     * Single-item lookups are not issued by this search, so this callback does nothing.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }
}
