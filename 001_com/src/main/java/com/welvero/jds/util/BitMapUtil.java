/*
 * Declares an empty public class; it holds no fields or methods.
 */
package com.welvero.jds.util;

public class BitMapUtil {
}
