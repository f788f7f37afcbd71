package com.lanmemex.utils;

/**
 * Told on the main thread when a GameData request has ended: "-$OK$-" on success, else the
 * server's result code or the connection failure.
 */
public interface GameDataCallback {
	boolean GameDataFinished(String result);
}
