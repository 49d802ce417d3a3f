/*
 * Holds a single public string constant for shared use across classes.
 */
package com.alderel.thirdparty.lockpattern.util.constant;

public class Constant {
    public static final String GESTURE_PASSWORD = "GesturePassword";
}
