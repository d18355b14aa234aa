/*
 * Advances a tooltip tour one step per overlay click, reusing one TourGuide. Each click removes
 * the current overlay and tooltip, then shows the next anchor's tooltip. After the last step it
 * opens a dialog: OK records the tour key as shown, and every dismissal of the dialog notifies the
 * callback.
 */
package app.concurrent;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.talmelix.flashcard.maker.memory.reminder.R;

import tourguide.ToolTip;
import tourguide.TourGuide;

public final class TourStepListener implements View.OnClickListener {

	public final TourGuide popup;
	public final View[] anchors;
	public final String[] titles;
	public final String[] messages;
	public final int[] gravities;
	public final TourGuideHelper.TourCallback callback;
	public final Activity activity;
	public final String tourKey;
	/**
	 * Index of the step on screen; it starts at 0 because showTour plays step 0 itself.
	 */
	public int stepIndex;

	public TourStepListener(TourGuide popup, View[] anchors, String[] titles, String[] messages, int[] gravities, TourGuideHelper.TourCallback callback, Activity activity, String tourKey) {
		this.popup = popup;
		this.anchors = anchors;
		this.titles = titles;
		this.messages = messages;
		this.gravities = gravities;
		this.callback = callback;
		this.activity = activity;
		this.tourKey = tourKey;
		this.stepIndex = 0;
	}

	@Override
	public void onClick(View v) {
		{
			// Clears the current step's overlay and tooltip from the window before the next step
			// is played.
			View child = popup.overlayView;
			if (child.getParent() != null) {
				ViewGroup parent = (ViewGroup) (child.getParent());
				parent.removeView(child);
			}

			if (popup.toolTipView != null) {
				ViewGroup vg = (ViewGroup) popup.activity.getWindow().getDecorView();
				vg.removeView(popup.toolTipView);
			}
		}

		// With 3 anchors, clicks move to steps 1 and 2, then to 3, which equals the length and
		// opens the dialog.
		++stepIndex;
		View next = null;
		if (stepIndex < anchors.length) {
			next = anchors[stepIndex];
		}
		if (next != null) {
			ToolTip toolTip = new ToolTip();
			toolTip.title = titles[stepIndex];
			toolTip.description = messages[stepIndex];
			toolTip.gravity = gravities[stepIndex];

			popup.toolTip = toolTip;
			popup.playOn(next);

		} else if (stepIndex < anchors.length) {
			if (callback != null) callback.onStep(stepIndex, activity.getLocalClassName());
		}

		// Reached on the click after the last step.
		if (stepIndex == anchors.length) {
			new AlertDialog.Builder(activity)
				.setTitle(R.string.tool_guide_alert)
				.setMessage(R.string.tool_guide_hint)
				.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only OK marks the tour as shown; No leaves it to appear again.
							TourGuideHelper.markTourShown(v.getContext(), tourKey);
						} })
				.setNegativeButton(android.R.string.no, null).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismissal, after OK, No or cancel.
					if (callback != null) callback.onDismiss();
				}
			});
		}

	}

}
