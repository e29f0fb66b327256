package com.galreren.makeup.app.screen;

import android.os.Bundle;

/**
 * For a screen that wants the Bundle passed to finish(Bundle) by the screen above it. The Bundle
 * is delivered in onResume.
 */
public interface ScreenRecieveResult {
	/**
	 * When there are data that sent back from other Screen
	 * @param data send back
	 */
	void onScreenRecieved(Bundle data);
}
