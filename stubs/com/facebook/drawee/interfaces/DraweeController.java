// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.drawee.interfaces;

import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public interface DraweeController {
	void setHierarchy(GenericDraweeHierarchy hierarchy);

	void onAttach();

	void onDetach();

	boolean onTouchEvent(MotionEvent event);
}
