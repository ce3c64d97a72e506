package com.landelor;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
