/*
 * Dispatches an event to one of two Handlers methods chosen by kind, passing a typed source and
 * two untyped values. Kind 0 treats the values as a Renderer and its DecoderInfo; any other kind
 * treats them as LoadEventInfo and MediaLoadData.
 */
package com.applovin.exoplayer2.functions;

import com.applovin.exoplayer2.decoder.DecoderInfo;
import com.applovin.exoplayer2.loading.LoadEventInfo;
import com.applovin.exoplayer2.loading.MediaLoadData;
import com.applovin.exoplayer2.listener.Dispatcher;
import com.applovin.exoplayer2.Renderer;

public final class SwitchingInvoker implements Dispatcher.Listener {

    /**
     * Fixed at construction, so every invoke on an instance takes the same branch.
     */
    public final int kind;
    public final Event.Source listener;
    public final Object first;
    public final Object second;

    public SwitchingInvoker(final Event.Source listener, final Object first, final Object second, final int kind) {
        this.kind = kind;
        this.listener = listener;
        this.first = first;
        this.second = second;
    }

    @Override
    public void invoke(final Object event) {
        switch (kind) {
            case 0:
                Handlers.dispatchRendererUpdate(
                        listener,
                        (Renderer) first,
                        (DecoderInfo) second,
                        (Event) event
                );
                // Keeps kind 0 from falling through into the load-update dispatch.
                return;
            default:
                Handlers.dispatchLoadUpdate(
                        listener,
                        (LoadEventInfo) first,
                        (MediaLoadData) second,
                        (Event) event
                );
        }
    }
}
