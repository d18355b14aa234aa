/*
 * Shows a short toast with the given context and message when run. It is posted to the main looper
 * by ToastManager.
 */
package app.concurrent;

import android.content.Context;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {
	public final Context context;
	public final String message;
	public final int duration;

	public ToastRunnable(Context context, String message) {
		this.context = context;
		this.message = message;
		this.duration = Toast.LENGTH_SHORT;
	}

	@Override
	public void run() {
		try {
			Toast.makeText(this.context, this.message, duration).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
