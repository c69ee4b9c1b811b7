package com.dortemex.guardiancloud.bean;

import java.io.Serializable;

/**
 * One geofence slot (id 1..3) of a watch: centre (WGS84), radius in metres, status 0 on / 1 off.
 * Serializable: it goes to FenseActivity as the extra "PosFence".
 */
public class Fence implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private double lat;
    private double lng;
    private int radius;
    private int status;

    public Fence() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Fence{id=" + id + ", lat=" + lat + ", lng=" + lng + ", radius=" + radius
                + ", status=" + status + "}";
    }
}
