/*
 * Declares an empty public class with no fields or methods.
 */
package com.torriria.savorphone.util;

public class StoreManager {
}
