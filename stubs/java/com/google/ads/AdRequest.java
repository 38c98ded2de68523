/*
 * Stand-in for the legacy AdMob SDK's ad request (com.google.ads.AdRequest); only its error code type is used.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
	}
}
