// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchyBuilder {
	Drawable placeholder;
	Drawable failure;

	public GenericDraweeHierarchyBuilder(Resources resources) {
	}

	public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable drawable) {
		placeholder = drawable;
		return this;
	}

	public GenericDraweeHierarchyBuilder setFailureImage(Drawable drawable) {
		failure = drawable;
		return this;
	}

	public GenericDraweeHierarchyBuilder setProgressBarImage(Drawable drawable) {
		return this;
	}

	public GenericDraweeHierarchy build() {
		return new GenericDraweeHierarchy(this);
	}
}
