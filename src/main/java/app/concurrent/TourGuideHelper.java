/*
 * Shows first-run guidance for an activity, either as a single popup at the top with a close
 * button or as a multi-step tooltip tour driven by TourStepListener. Both paths do nothing when
 * the key_show_tour_guide preference is false or when the activity's local class name is already
 * in the stored set of shown keys. markTourShown adds a key to that set once the user confirms or
 * closes the guide.
 */
package app.concurrent;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import app.util.PrefsUtils;

import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.HashSet;
import java.util.Set;

import tourguide.OverlayOptions;
import tourguide.ToolTip;
import tourguide.TourGuide;

public abstract class TourGuideHelper {

	/**
	 * onStep reports a step that has no anchor view; onDismiss reports that the closing dialog was
	 * dismissed.
	 */
	public interface TourCallback {
		void onStep(int index, String name);
		void onDismiss();
	}

	public static void markTourShown(@NonNull Context context, String name) {
		// Adds the name to a copy of the stored set and leaves the returned set untouched. Adding
		// a name that is already present changes nothing.
		Set<String> set = PrefsUtils.getStringSet(context, new HashSet<>());
		Set<String> updatedSet = new HashSet<>(set);
		updatedSet.add(name);
		PrefsUtils.putStringSet(context, updatedSet);
	}

	public static void showTourIfNeeded(Activity activity, String name) {
		if (activity != null && !activity.isFinishing()) {
			if (PrefsUtils.getBoolean(activity, "key_show_tour_guide", true)) {
				// The activity's class name is the shown-guide key, so each activity's popup stops
				// appearing once it has been closed with its button.
				String key = activity.getLocalClassName();
				showPopup(activity, key, name);
			}
		}
	}

	/**
	 * anchors, titles, messages and gravities are parallel arrays indexed by step. anchors must be
	 * non-empty, and each step that has an anchor needs an entry in the other three arrays.
	 */
	public static void showTour(Activity activity, View[] anchors, String[] titles, String[] messages, int[] gravities, TourCallback callback) {
		if (activity == null || activity.isFinishing()) return;
		if (!PrefsUtils.getBoolean(activity, "key_show_tour_guide", true)) return;
		
		String key = activity.getLocalClassName();
		if (activity.isFinishing()) return;
		if (!PrefsUtils.getBoolean(activity, "key_show_tour_guide", true)) return;
		
		Set<String> set = PrefsUtils.getStringSet(activity, new ArraySet<>());
		if (set.contains(key)) return;
		
		// A missing first anchor ends the tour at once and reports step 0 to the callback.
		if (anchors[0] == null) {
			if (callback != null) callback.onStep(0, activity.getLocalClassName());
			return;
		}

		TourGuide popup = new TourGuide(activity);
		popup.motionType = 1;

		// The tooltip slides up 200 pixels into place over one second with a bounce.
		Animation enterAnim = new TranslateAnimation(0, 0, 200, 0);
		enterAnim.setDuration(1000);
		enterAnim.setFillAfter(true);
		enterAnim.setInterpolator(new BounceInterpolator());

		ToolTip toolTip = new ToolTip();
		toolTip.title = titles[0];
		toolTip.description = messages[0];
		toolTip.gravity = gravities[0];
		toolTip.enterAnimation = enterAnim;

		OverlayOptions overlay = new OverlayOptions();
		overlay.blockClickThrough = true;
		// Clicks on the overlay advance the tour; the listener keeps the step index and the same
		// TourGuide across steps.
		overlay.clickListener = new TourStepListener(popup, anchors, titles, messages, gravities, callback, activity, key);

		popup.toolTip = toolTip;
		popup.overlay = overlay;
		popup.playOn(anchors[0]);
	}

	public static void showPopup(Activity activity, String key, String text) {
		if (activity == null || activity.isFinishing()) return;
		if (!PrefsUtils.getBoolean(activity, "key_show_tour_guide", true)) return;
		Set<String> set = PrefsUtils.getStringSet(activity, new ArraySet<>());
		if (set.contains(key)) return;
		final View popupView = activity.getLayoutInflater().inflate(R.layout.ppw_tour_guide, null, false);
		final PopupWindow ppw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ppw.setBackgroundDrawable(new ColorDrawable());
		View root = activity.getWindow().getDecorView();
		// The popup is shown full width at the top of the activity's decor view.
		ppw.showAtLocation(root, Gravity.TOP, 0, 0);
		TextView tv = popupView.findViewById(R.id.tv_ppw_tour_guide_text);
		tv.setText(text);
		Button button = popupView.findViewById(R.id.btn_ppw_tour_guide_close);
		button.setText(R.string.got_it);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the close button records the key, so a popup dismissed any other way
				// appears again next time.
				markTourShown(v.getContext(), key);
				ppw.dismiss();
			} });
	}
}
