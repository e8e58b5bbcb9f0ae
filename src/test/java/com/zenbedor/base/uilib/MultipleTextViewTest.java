/*
 * Checks MultipleTextView's layout and click reports. Each text becomes one child in list order,
 * so a child's index is the position passed to the listener. With close enabled, each child is a
 * group holding the text and its close mark, and texts wrap to a new line when the width runs out.
 */
package com.zenbedor.base.uilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultipleTextViewTest {
	/**
	 * JUnit builds a fresh test object for each test, so every test gets its own view and an empty
	 * clicks list.
	 */
	private final MultipleTextView view = new MultipleTextView(RuntimeEnvironment.getApplication(), null);
	private final List<String> clicks = new ArrayList<String>();

	{
		view.setOnMultipleTVItemClickListener(new MultipleTextView.OnMultipleTVItemClickListener() {
			@Override
			public void onMultipleTVItemClick(View v, int position) {
				clicks.add("item " + position);
			}

			@Override
			public void onCloseClick(View v, int position) {
				clicks.add("close " + position);
			}
		});
	}

	@Test
	public void clickReportsTheTextsPosition() {
		view.setTextViews(Arrays.asList("a", "b", "c"));

		view.getChildAt(1).performClick();

		assertEquals(Arrays.asList("item 1"), clicks);
	}

	@Test
	public void withCloseEachTextAndItsCloseMarkReportTheirPosition() {
		// Set before the texts, so the children below are built with their close marks.
		view.setClose(true);
		view.setTextViews(Arrays.asList("a", "b"));

		ViewGroup second = (ViewGroup) view.getChildAt(1);
		second.getChildAt(0).performClick();
		second.getChildAt(1).performClick();

		assertEquals(Arrays.asList("item 1", "close 1"), clicks);
	}

	@Test
	public void newTextsReplaceTheOldOnes() {
		view.setTextViews(Arrays.asList("a", "b", "c"));
		view.setTextViews(new ArrayList<String>());

		assertEquals(0, view.getChildCount());
	}

	@Test
	public void textsThatDoNotFitWrapToTheNextLine() {
		view.setTextViews(Arrays.asList("first words", "second words", "third words"));
		// UNSPECIFIED lets every child take its natural width.
		int oneLine = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(oneLine, oneLine);
		// One pixel wider than the first text, so no second text fits beside it and each text
		// starts a new line.
		int narrow = View.MeasureSpec.makeMeasureSpec(view.getChildAt(0).getMeasuredWidth() + 1, View.MeasureSpec.EXACTLY);

		view.measure(narrow, oneLine);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		assertEquals(0, view.getChildAt(0).getTop());
		assertTrue(view.getChildAt(0).getBottom() < view.getChildAt(1).getTop());
		assertEquals(view.getChildAt(0).getLeft(), view.getChildAt(2).getLeft());
	}
}
