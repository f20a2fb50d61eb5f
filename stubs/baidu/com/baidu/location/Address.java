// Stand-in for the Baidu location SDK (com.baidu.location): the address of a fix; address is null
// when the fix has none.
package com.baidu.location;

public class Address {
    public final String address;

    public Address(String address) {
        this.address = address;
    }
}
