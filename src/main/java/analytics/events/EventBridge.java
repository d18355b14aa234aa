/*
 * Forwards event logging and listener registration to a MeasurementClient. Events always go to the
 * client's task queue as a LogEventTask. A listener is first recorded in the client's listener
 * list. It is then registered directly on client.service when that is set, and queued as a
 * RegisterListenerTask otherwise or when the direct call throws.
 */
package analytics.events;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import measurementapi.EventListener;

import java.util.ArrayList;

import measurement.ListenerWrapper;
import measurement.LogEventTask;
import measurement.MeasurementClient;
import measurement.RegisterListenerTask;

/** An AppMeasurement client bridge for Android. */
public final class EventBridge {

  public final MeasurementClient measurementService;

  public EventBridge(MeasurementClient measurementService) {
    this.measurementService = measurementService;
  }

  /** Listener for measurement events. */
  public interface OnEventListener extends EventListener {
  }

  /**
   * Logs an event.
   *
   * @param origin      Event origin.
   * @param name        Event name.
   * @param params      Event parameters.
   */
  public final void logEvent(@NonNull String origin, @NonNull String name, @NonNull Bundle params) {
    MeasurementClient client = this.measurementService;
    client.enqueue(new LogEventTask(client, origin, name, params));
  }

  /** Registers an event listener once; falls back to the client's task queue if direct registration fails. */
  public final void registerListener(@NonNull OnEventListener listener) {
    MeasurementClient client = this.measurementService;
    ArrayList listeners = client.listeners;
    ListenerWrapper wrapper;
    // The duplicate check and the add share one lock on the client's list, so two threads
    // registering the same listener cannot both pass the check.
    synchronized (listeners) {
      for (int i = 0; i < client.listeners.size(); i++) {
        // Entries are Pair(listener, wrapper), and duplicates are found by equals on the listener,
        // not on the wrapper.
        if (listener.equals(((Pair) client.listeners.get(i)).first)) {
          Log.w(client.tag, "OnEventListener already registered.");
          return;
        }
      }
      wrapper = new ListenerWrapper(listener);
      client.listeners.add(new Pair(listener, wrapper));
    }
    // Registration happens outside the lock, and the pair is already in the list whichever path
    // below registers the wrapper.
    if (client.service != null) {
      try {
        client.service.registerOnMeasurementEventListener(wrapper);
        return;
      } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException e) {
        Log.w(client.tag, "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
      }
    }
    // Reached when there is no service or when the direct call threw one of the caught exceptions.
    client.enqueue(new RegisterListenerTask(client, wrapper));
  }

}
