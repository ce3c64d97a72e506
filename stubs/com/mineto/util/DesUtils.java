package com.mineto.util;

/**
 * Stand-in for the maker's DES helper, which decrypts the server addresses hidden in Controller.
 * Those addresses are encrypted on purpose, and this stand-in decodes nothing: decrypt returns the
 * base address set in the system property "mineto.server" (e.g. http://127.0.0.1:8080) + "/" + the
 * encrypted text unchanged, so each hidden address becomes its own path on the server stand-in
 * (com.mineto.server.StandInServer). With the property unset it returns its argument unchanged,
 * which is no URL, so no request goes out.
 */
public class DesUtils {

	public String decrypt(String text) {
		String base = System.getProperty("mineto.server");
		if (base == null) {
			return text;
		}
		return base + "/" + text;
	}
}
