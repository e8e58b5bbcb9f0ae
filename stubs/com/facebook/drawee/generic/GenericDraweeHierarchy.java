// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.drawee.generic;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/** One drawable that shows the placeholder, then the picture (or the failure image). */
public class GenericDraweeHierarchy {
	private final Drawable failure;
	private final DrawableWrapper top;
	private Runnable onChange;

	GenericDraweeHierarchy(GenericDraweeHierarchyBuilder b) {
		failure = b.failure;
		top = new DrawableWrapper(b.placeholder != null ? b.placeholder : new ColorDrawable(0)) {
		};
	}

	public Drawable getTopLevelDrawable() {
		return top;
	}

	/** Called when the shown drawable changes (by the view that shows it). */
	public void setOnChange(Runnable onChange) {
		this.onChange = onChange;
	}

	public void setImage(Drawable drawable) {
		top.setDrawable(drawable);
		if (onChange != null) {
			onChange.run();
		}
	}

	public void setFailure() {
		if (failure != null) {
			setImage(failure);
		}
	}
}
