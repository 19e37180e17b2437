package app.player;

import android.os.Handler;

public class UiHandler {

    /**
     * Construct only on a thread with a Looper, because Handler() throws otherwise.
     */
    public  UiHandler() {
        // the handler is created on the calling thread but not kept
        new Handler();
    }
}
