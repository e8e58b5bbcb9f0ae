/*
 * A Robolectric shadow that swaps the platform's numeric-address parser for a pattern check
 * followed by Java's own parsing.
 */
package com.zenbedor.yourking;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * Takes only address literals as numeric addresses, as Android does. Robolectric's own shadow resolves any name
 * (InetAddress.getByName), so with the run's hosts file (stubs/server/hosts) every host of the app counted as an
 * address: the OSS SDK then built a path-style upload request with no Host header, which OkHttp refuses.
 * Registered for every test in robolectric.properties.
 */
@Implements(className = "libcore.net.InetAddressUtils", minSdk = 29, isInAndroidSdk = false)
public class ShadowNumericAddress {
	@Implementation
	protected static InetAddress parseNumericAddressNoThrow(String address) {
		// IPv4 needs four dot-separated parts of one to three digits, as in 192.0.2.7. IPv6 needs
		// at least one colon among hex digits and dots, as in ::1. A host name matches neither, so
		// it yields null.
		if (address == null || !address.matches("\\d{1,3}(\\.\\d{1,3}){3}|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
			return null;
		}
		try {
			return InetAddress.getByName(address);
		} catch (Exception e) {
			return null;
		}
	}
}
