/*
 * Three int constants, VOD, TO_SCREEN and DISCOVER, numbered 1 to 3.
 */
package com.torriria.savorphone.platformvo;

public class PlatformContact {

	public static final int VOD = 1;

	public static final int TO_SCREEN = 2;

	public static final int DISCOVER = 3;

}
