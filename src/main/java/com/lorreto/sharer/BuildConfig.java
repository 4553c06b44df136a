package com.lorreto.sharer;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
