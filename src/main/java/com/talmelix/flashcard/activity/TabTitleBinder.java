/*
 * Gives each tab the title that CardActivity lists for the same pager position, resolved through
 * the resources of the TabLayout the tab belongs to.
 */
package com.talmelix.flashcard.activity;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class TabTitleBinder implements TabLayoutMediator.TabConfigurationStrategy {
	@Override
	public final void onConfigureTab(@NonNull  final TabLayout.Tab tab, final int position) {
		// The position must lie within the page title table: 0 gives the front title and 1 the
		// back title.
		int titleResId = CardActivity.getPageTitles()[position];

		View view = tab.parent;
		if (view == null) {
			throw new IllegalArgumentException("Tab not attached to a TabLayout");
		}

		tab.setText(view.getResources().getText(titleResId));
	}
}
