/*
 * Holds a context, title and body to be shown together, plus an optional styled text and a color
 * resource.
 */
package app.concurrent;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.talmelix.flashcard.maker.memory.reminder.R;

public final class ColoredMessage {

	public Context context;
	public String title;
	public String body;
	public SpannableStringBuilder styledText;
	public int colorRes;

	public ColoredMessage(Context context, String title, String body) {
		this.context = context;
		this.title = title;
		this.body = body;

		// The color defaults to green sea until a caller replaces colorRes.
		colorRes = R.color.color_green_sea;
	}
}
