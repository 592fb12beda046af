// Stand-in for xUtils 2's BitmapDisplayConfig (the library is not served by Maven Central): the
// app only receives it as a parameter of BitmapLoadCallBack.onLoadCompleted and never reads it.
package com.lidroid.xutils.bitmap;

/**
 * Empty here, while xUtils' BitmapDisplayConfig carries the loading and failure drawables, maximum
 * size and animation.
 */
public class BitmapDisplayConfig {
}
