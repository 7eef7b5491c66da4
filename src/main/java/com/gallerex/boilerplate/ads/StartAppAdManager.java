/*
 * Declares an empty public class with no fields or methods.
 */
package com.gallerex.boilerplate.ads;

public class StartAppAdManager {

}
