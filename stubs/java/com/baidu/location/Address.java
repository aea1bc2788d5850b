/* Stand-in (stubs/): the device-location service's address of a fix. */
package com.baidu.location;

public class Address {
    public String address;
}
