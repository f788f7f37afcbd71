package com.lanmemex.quizclub;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
