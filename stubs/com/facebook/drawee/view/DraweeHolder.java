// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.drawee.view;

import android.content.Context;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;

/** A hierarchy and its controller; the controller fetches while the holder is attached. */
public class DraweeHolder<DH extends GenericDraweeHierarchy> {
	private final DH hierarchy;
	private DraweeController controller;
	private boolean attached;

	DraweeHolder(DH hierarchy) {
		this.hierarchy = hierarchy;
	}

	public static <DH extends GenericDraweeHierarchy> DraweeHolder<DH> create(DH hierarchy, Context context) {
		return new DraweeHolder<>(hierarchy);
	}

	public DH getHierarchy() {
		return hierarchy;
	}

	public DraweeController getController() {
		return controller;
	}

	public void setController(DraweeController controller) {
		if (attached && this.controller != null) {
			this.controller.onDetach();
		}
		this.controller = controller;
		if (controller != null) {
			controller.setHierarchy(hierarchy);
			if (attached) {
				controller.onAttach();
			}
		}
	}

	public void onAttach() {
		attached = true;
		if (controller != null) {
			controller.onAttach();
		}
	}

	public void onDetach() {
		attached = false;
		if (controller != null) {
			controller.onDetach();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		return controller != null && controller.onTouchEvent(event);
	}
}
