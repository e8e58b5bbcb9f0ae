/*
 * Text view that flips its selected state on each click and then passes the click on to an
 * optional outside listener.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PartTextView extends TextView
{
	private OnClickListener outClickListener;
	View.OnClickListener innerClickListener ;
	public PartTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		innerClickListener= new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(v!=null)
				{
					setSelected(!isSelected() );
					if(outClickListener!=null)
						outClickListener.onClick(v);
				}
			}
		};
		super.setOnClickListener(innerClickListener);
	}
	@Override
	public void setOnClickListener(View.OnClickListener clik)
	{
		// Only stores the listener; the view keeps the toggling listener set in the constructor,
		// which calls this one after the toggle.
		outClickListener = clik;
	}
}
