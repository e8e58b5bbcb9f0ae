// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.drawee.view;

import android.content.Context;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;

/** An ImageView that shows its hierarchy's drawable and fetches while attached to a window. */
public class SimpleDraweeView extends ImageView {
	private final DraweeHolder<GenericDraweeHierarchy> holder;

	public SimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context);
		holder = DraweeHolder.create(hierarchy, context);
		setScaleType(ScaleType.CENTER_CROP);
		setImageDrawable(hierarchy.getTopLevelDrawable());
		hierarchy.setOnChange(() -> {
			setImageDrawable(null);
			setImageDrawable(hierarchy.getTopLevelDrawable());
		});
	}

	public GenericDraweeHierarchy getHierarchy() {
		return holder.getHierarchy();
	}

	public DraweeController getController() {
		return holder.getController();
	}

	public void setController(DraweeController controller) {
		holder.setController(controller);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		holder.onAttach();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		holder.onDetach();
	}
}
