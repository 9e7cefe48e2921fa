/*
 * Puts an AutoCompleteEdit in a bare activity, gives it the history adapter that FromToDialog uses
 * and opens its drop-down. Tapping a row's text goes through the adapter's click listener, which
 * is the edit. The edit then fills in that entry, puts the cursor at its end and closes the list.
 * A text watcher records each finished change, showing the fill happens in exactly one change.
 */
package com.autonavi.minimap.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.FrameLayout;

import com.autonavi.amap.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoCompleteEditTest {
	@Test
	public void aTappedHistoryRowFillsTheBoxAndClosesTheList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null attribute set is enough here, since the view is built in code and added to a
		// plain frame.
		AutoCompleteEdit edit = new AutoCompleteEdit(activity, null);
		FrameLayout root = new FrameLayout(activity);
		root.addView(edit);
		activity.setContentView(root);
		final List<String> typed = new ArrayList<String>();
		edit.setTextWatcherEventListener(new AutoCompleteEdit.TextWatcherEventListener() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				typed.add(s.toString());
			}
		});
		// The main looper is run so the layout posted by setContentView has happened before the
		// drop-down is shown.
		shadowOf(Looper.getMainLooper()).idle();

		// as FromToDialog shows the history under a box
		SuggestHistoryAdapter adapter = new SuggestHistoryAdapter(activity,
				SuggestHistoryAdapter.getMergeTipsItems(null, new String[] { "北京站", "北京西站" }, ""), false);
		// The edit is the row-click listener, so a tap on a row reaches it without a dialog in
		// between.
		adapter.setDropDownItemClickListener(edit);
		edit.setAdapter(adapter);
		edit.showDropDown();
		assertTrue(edit.isPopupShowing());

		// Position 1 is the second history entry. The row is built directly, since the popup's own
		// views are not used.
		View row = adapter.getView(1, null, root);
		row.findViewById(R.id.text).performClick();
		assertEquals("北京西站", edit.getText().toString());
		// The cursor sits at 4, the length of the four-character entry, so it is at the end of the
		// text.
		assertEquals(4, edit.getSelectionStart());
		assertFalse(edit.isPopupShowing());
		// Exactly one change is recorded, with the full entry, so the fill is a single
		// setText-style change and not typed character by character.
		assertEquals("[北京西站]", typed.toString());
	}
}
