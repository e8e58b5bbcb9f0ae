/*
 * A Robolectric lifecycle plugin that, in native graphics mode only, loads the native runtime
 * during application setup and touches a bitmap buffer on the main thread.
 */
package com.zenbedor.yourking;

import android.graphics.Bitmap;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.nio.ByteBuffer;

/**
 * Native graphics made ready on the main thread before a test's (or the start's) own code runs. Robolectric's native
 * runtime looks up its JNI constants (the java.nio buffer classes, FileDescriptor) only when a call first needs them,
 * through one JNIEnv kept for all threads: when two threads come first at once (the app's image loaders decoding
 * files, the picture pipeline's decoders), one looks them up with the other's JNIEnv, a look-up fails and the runtime
 * aborts the JVM ("F JniConstants: Class not found: java/nio/DoubleBuffer"). A bitmap copied into a buffer here
 * makes the main thread look them up, once, before any worker starts. Registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class NativeGraphicsFirst implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		// Only the native mode loads the runtime whose look-ups race; other modes skip all of it.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			// The runtime must be loaded before the bitmap calls below can reach native code.
			DefaultNativeRuntimeLoader.injectAndLoad();
			// A 1x1 ARGB_8888 bitmap is 4 bytes, so a 4-byte buffer holds it exactly. The copy
			// into a java.nio buffer is what needs the JNI class look-ups.
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		}
	}
}
