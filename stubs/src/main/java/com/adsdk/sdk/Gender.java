// Stand-in for an outside ad SDK that finds no ad.
package com.adsdk.sdk;

public enum Gender {
	MALE, FEMALE
}
