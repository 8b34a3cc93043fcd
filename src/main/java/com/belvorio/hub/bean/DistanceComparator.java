package com.belvorio.hub.bean;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * 距离比较器
 */
public class DistanceComparator implements Comparator<MultiOption>{

    // Converts a "km" / "m" distance text into meters
    private float parseDistance(String distance) {
        if (!TextUtils.isEmpty(distance)) {
            // "km" must be tested before "m" because every "km" text also contains "m". For
            // example, "1.5km" gives 1500, while "800m" gives 800.
            if (distance.contains("km")) {
                return Float.parseFloat(distance.replace("km", "")) * 1000;
            } else if (distance.contains("m")) {
                return Float.parseFloat(distance.replace("m",""));
            } else {
                // A bare number is taken as meters. Non-numeric text throws NumberFormatException
                // out of compare and out of any sort using it.
                return Float.parseFloat(distance);
            }
        }
        return 0;
    }

    @Override
    public int compare(MultiOption o1, MultiOption o2) {
        // Compares the parsed meters as floats, so "300m" sorts before "300.5m".
        return Float.compare(parseDistance(o1.getDescribe2()), parseDistance(o2.getDescribe2()));
    }
}
