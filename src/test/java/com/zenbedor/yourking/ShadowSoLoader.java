/*
 * Two Robolectric shadows that keep Fresco from needing native libraries. One replaces SoLoader's
 * init; the other makes the pipeline experiments always report native code as disabled.
 */
package com.zenbedor.yourking;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco on a host with none of its native code: under Robolectric the app has no native library folder, where
 * SoLoader.init (in Fresco.initialize) would look, so SoLoader starts in its own test mode instead; and the image
 * pipeline runs with its native code off (buffer memory chunks, the Java transcoder), as a config with
 * setNativeCodeDisabled(true) would. Registered for every test in robolectric.properties.
 */
@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {
	@Implementation
	protected static void init(Context context, int flags) {
		// Test mode needs no library folder, so init succeeds wherever the tests run; context and
		// flags are ignored.
		SoLoader.setInTestMode();
	}

	/** The pipeline's experiments: native code off. */
	@Implements(value = ImagePipelineExperiments.class, isInAndroidSdk = false)
	public static class ShadowNativeCodeOff {
		@Implementation
		protected boolean isNativeCodeDisabled() {
			// Returns true whatever the pipeline's config says.
			return true;
		}
	}
}
