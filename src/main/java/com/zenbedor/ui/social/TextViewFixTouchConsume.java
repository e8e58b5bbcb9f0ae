/*
 * Turns the http and https addresses in text into clickable spans and handles touches itself. A
 * press that lands on a span keeps the whole gesture and clicks the span when the finger lifts on
 * it. Any other gesture goes to the normal TextView handling. spanAt maps the touch point to a
 * character offset through the text layout.
 */
package com.zenbedor.ui.social;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView for message and comment text that links the web addresses in it. A tap on a link goes
 * to the link; every other touch is left to the view as usual, so the text does not take the
 * touches of the row it sits in (as a LinkMovementMethod would).
 */
public class TextViewFixTouchConsume extends TextView {
	static final Pattern URL_PATTERN = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
	ClickableSpan pressedSpan;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the content with each http(s) address as a UrlClickSpan.
	 */
	public void rendContent(String content) {
		if (TextUtils.isEmpty(content)) {
			setText(content);
			return;
		}
		SpannableString text = new SpannableString(content);
		Matcher matcher = URL_PATTERN.matcher(content);
		while (matcher.find()) {
			text.setSpan(new UrlClickSpan(getContext(), matcher.group()), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ClickableSpan span = spanAt(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			pressedSpan = span;
		}
		if (pressedSpan == null) {
			return super.onTouchEvent(event);
		}
		// The link pressed keeps the gesture; it is clicked when the finger is lifted on it.
		if (action == MotionEvent.ACTION_UP && span == pressedSpan) {
			span.onClick(this);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pressedSpan = null;
		}
		return true;
	}

	/** The link under the touch, or null. */
	private ClickableSpan spanAt(MotionEvent event) {
		Layout layout = getLayout();
		if (layout == null || !(getText() instanceof Spanned)) {
			return null;
		}
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// getOffsetForHorizontal gives the nearest offset even past the end of the text, so
		// without this check a touch in the empty part of a short line would hit its last
		// character.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
