/*
 * Single-method callback that hands back a result as an untyped Object.
 */
package com.alderel.gsyct.interfaces;

public interface ThreadInterface {
    void onReuslt(Object res);
}
