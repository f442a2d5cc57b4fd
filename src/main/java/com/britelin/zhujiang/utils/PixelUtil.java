/*
 * Declares an empty utility class with no fields or methods.
 */
package com.britelin.zhujiang.utils;

public class PixelUtil {
}
