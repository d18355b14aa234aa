/*
 * Lazily created singleton that posts toast requests to the main looper, so showToast can be
 * called from any thread.
 */
package app.concurrent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.os.HandlerCompat;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 当前类用于在主线程上显示Toast
 */
public final class ToastManager {

	/**
	 * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
	 */
	public static volatile ToastManager instance = null;

	public ExecutorService executor = Executors.newCachedThreadPool();
	public HashSet<Long> pendingIds = new HashSet<>();
	public HashSet<Long> doneIds = new HashSet<>();
	public final Handler mainHandler;

	public ToastManager() {
		// Messages posted through this handler are asynchronous, so synchronization barriers on
		// the main looper do not hold them back.
		mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());
	}

	public static ToastManager getInstance() {
		if (ToastManager.instance == null) {
			synchronized (ToastManager.class) {
				if (ToastManager.instance == null) {
					ToastManager.instance = new ToastManager();
				}
			}
		}
		return ToastManager.instance;
	}

	public final void showToast(@NonNull Context context, String message) {
		// Each call wraps the message in a ToastRunnable that the main thread runs later.
		this.mainHandler.post(new ToastRunnable(context, message));
	}



}
