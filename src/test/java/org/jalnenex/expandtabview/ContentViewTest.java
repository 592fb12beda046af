/*
 * Robolectric test of ContentView's two linked lists: the parent-select listener fills the child
 * list, so clicking the second parent must show its two children and record position 1 as current.
 */
package org.jalnenex.expandtabview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentViewTest {

	@Test
	public void pickingAParentShowsItsChildren() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ContentView view = new ContentView(activity, true);
		activity.setContentView(view);
		view.setParentData(new ArrayList<>(Arrays.asList("Zone A", "Zone B")));
		view.setParentItemSelectListener(new ContentView.OnParentItemSelectListener() {
			@Override
			public void onParentSelected(int position, String value) {
				view.setChildData(new ArrayList<>(Arrays.asList(value + " centre 1", value + " centre 2")));
			}
		});
		// The parent list is the view's first child and the child list its second.
		ListView parents = (ListView) view.getChildAt(0);
		ListView children = (ListView) view.getChildAt(1);
		assertEquals("Zone B", text(parents, 1));

		// Clicking row 1 passes 1 and "Zone B" to the listener, which sets "Zone B centre 1" and
		// "Zone B centre 2" as the child data.
		parents.performItemClick(parents.getAdapter().getView(1, null, parents), 1, 1);

		assertEquals(2, children.getAdapter().getCount());
		assertEquals("Zone B centre 2", text(children, 1));
		assertEquals(1, view.getCurrentParnet());
	}

	/**
	 * Builds a fresh row from the adapter, so the text can be read even when the list has not laid
	 * out any rows.
	 */
	private static String text(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.text)).getText().toString();
	}
}
