package com.iflytek.location.result;

/** Stands in for the iFlytek network location result (not served by any registry): latitude and longitude. */
public class NetLocResult extends LocResult {
    private final double lat;
    private final double lon;

    public NetLocResult(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
