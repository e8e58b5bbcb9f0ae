// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
	void onSubmit(String id, Object callerContext);

	void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

	void onFailure(String id, Throwable throwable);

	void onRelease(String id);
}
