/* Stand-in (stubs/): the device-location service's fix, in BD-09 coordinates. */
package com.baidu.location;

public class BDLocation {
    /**
     * Only four types are declared here; the location SDK also defines others, among them 62 for a
     * failed fix, which LocationClient sets as a bare number.
     */
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private int locType;
    private double latitude;
    private double longitude;
    private String time;
    private String city;
    private String district;
    private String province;
    private Address address = new Address();

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddrStr(String address) {
        this.address.address = address;
    }
}
