/* Stand-in for the Baidu search SDK's TaxiInfo (the Baidu search servers: plain stand-in over the data file):
   a taxi estimate for a driving route, priced with the start city's tariff from the data file. */
package com.baidu.mapapi.search.core;

public class TaxiInfo {
    private final int distance;
    private final int duration;
    private final float startPrice;
    private final float perKMPrice;
    private final float totalPrice;

    /** Start price covers startKm; each further kilometre costs perKmPrice. Total rounded to whole yuan. */
    public TaxiInfo(int distance, int duration, float startPrice, float startKm, float perKmPrice) {
        this.distance = distance;
        this.duration = duration;
        this.startPrice = startPrice;
        this.perKMPrice = perKmPrice;
        this.totalPrice = Math.round(startPrice + Math.max(0f, distance / 1000f - startKm) * perKmPrice);
    }

    public int describeContents() { return 0; }
    public String getDesc() { return "打车约" + Math.round(totalPrice) + "元"; }
    public int getDistance() { return distance; }
    public int getDuration() { return duration; }
    public float getPerKMPrice() { return perKMPrice; }
    public float getStartPrice() { return startPrice; }
    public float getTotalPrice() { return totalPrice; }
}
