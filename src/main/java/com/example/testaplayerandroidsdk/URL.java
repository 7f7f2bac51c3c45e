package com.example.testaplayerandroidsdk;

/**
 * Addresses of the services the app talks to.
 */
public class URL {

	/** The magnet resolver's query, up to the info hash. It points at this machine. */
	public static final String SERVER_IP = "http://127.0.0.1:18080/magnet?hash=";
}
