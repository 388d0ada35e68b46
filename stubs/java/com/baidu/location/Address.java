/* Stand-in for the Baidu location SDK's Address (a device: positions from Android's LocationManager):
 * the reverse-geocoded address of a fix, taken by LocationClient from the search stand-in data's nearest place. */
package com.baidu.location;

public final class Address {
    public final String country;
    public final String countryCode;
    public final String province;
    public final String city;
    public final String cityCode;
    public final String district;
    public final String town;
    public final String street;
    public final String streetNumber;

    Address(String country, String countryCode, String province, String city, String cityCode,
            String district, String town, String street, String streetNumber) {
        this.country = country;
        this.countryCode = countryCode;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.town = town;
        this.street = street;
        this.streetNumber = streetNumber;
    }
}
