/*
 * Walks a view tree depth first and gives one click listener to matching views, turning their
 * click sound off. setOnClickListener targets Button and ImageButton views, and
 * setOnClickListenerToText targets TextView; both recurse only into child ViewGroups that did not
 * match, with getChildViews taking each level's direct children.
 */
package com.raltalin.news.tab.core.interfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class AllChildSetOnClickListener {

	public static View[] getChildViews(ViewGroup viewGroup) {
		int childCount = viewGroup.getChildCount();
		View[] childViews = new View[childCount];
		for (int i = 0; i < childCount; i++) {
			childViews[i] = viewGroup.getChildAt(i);
		}
		return childViews;
	}

	public static void setOnClickListener(ViewGroup viewGroup,
			View.OnClickListener onClickListener) {
		View[] childViews = getChildViews(viewGroup);
		for (View childView : childViews) {
			if (childView instanceof Button || childView instanceof ImageButton) {
				childView.setOnClickListener(onClickListener);
				childView.setSoundEffectsEnabled(false);
			} else if (childView instanceof ViewGroup) {
				setOnClickListener((ViewGroup) childView, onClickListener);
			}
		}
	}
	
	public static void setOnClickListenerToText(ViewGroup viewGroup,
			View.OnClickListener onClickListener){
		View[] childViews = getChildViews(viewGroup);
		for (View childView : childViews) {
			// Button subclasses TextView, so buttons match here too.
			if (childView instanceof TextView) {
				childView.setOnClickListener(onClickListener);
				childView.setSoundEffectsEnabled(false);
			} else if (childView instanceof ViewGroup) {
				setOnClickListenerToText((ViewGroup) childView, onClickListener);
			}
		}
	}

}
