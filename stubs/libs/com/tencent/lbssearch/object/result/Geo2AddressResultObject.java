/*
 * Stand-in for Tencent lbssearch's Geo2AddressResultObject (that old SDK is not served in the form the code calls):
 * a reverse-geocoding answer.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {

    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public String address;
    }
}
