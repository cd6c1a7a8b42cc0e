/*
 * A mutable static read on each request, so tests can repoint it.
 */
package com.ximalaya.subting.android;

public class AppConstants {
	/** The album server's base URL; the app's id and paths follow it. */
	public static String SERVER_NET_ADDRESS_NALI = "http://localhost:8080/";
}
