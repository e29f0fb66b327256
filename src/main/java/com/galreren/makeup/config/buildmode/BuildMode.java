/*
 * An implementation keeps whatever run changed so that stop can put it back, as DebugMode does
 * with the previous thread policy.
 */
package com.galreren.makeup.config.buildmode;

/**
 * Settings that depend on the kind of build. run() is called when the main activity is created,
 * stop() when it is destroyed.
 */
public interface BuildMode {
	public void run();

	public void stop();
}
