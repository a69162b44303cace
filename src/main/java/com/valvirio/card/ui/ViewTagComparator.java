/*
 * Orders views by their Integer tags, ascending; tags 3 and 7 compare as -4, so the view tagged 3
 * comes first.
 */
package com.valvirio.card.ui;

import android.view.View;

import java.util.Comparator;

class ViewTagComparator implements Comparator {

	public int compareByTag(View view0, View view1) {
		// Each tag must be a non-null Integer, or the cast or unboxing throws.
		Integer tag0 = (Integer)view0.getTag();
		Integer tag1 = (Integer)view1.getTag();
		return tag0 - tag1;
	}

	@Override
	public int compare(Object obj0, Object obj1) {
		return compareByTag((View)obj0, (View)obj1);
	}

}
