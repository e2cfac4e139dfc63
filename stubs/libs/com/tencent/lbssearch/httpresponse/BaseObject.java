/*
 * Stand-in for Tencent lbssearch's BaseObject (that old SDK is not served in the form the code calls): the base of
 * its results.
 */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
