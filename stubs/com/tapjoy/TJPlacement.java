// Stand-in for the Tapjoy SDK: only the members this app calls.
package com.tapjoy;

public class TJPlacement {
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;

    TJPlacement(TJPlacementListener listener) {
        this.listener = listener;
    }

    public TJPlacementVideoListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Never fetches: every request fails at once with the no-network error.
     */
    public void requestContent() {
        if (listener != null) {
            listener.onRequestFailure(this, new TJError(-1, Tapjoy.NO_NETWORK));
        }
    }

    public boolean isContentAvailable() {
        return false;
    }

    public void showContent() {
    }
}
