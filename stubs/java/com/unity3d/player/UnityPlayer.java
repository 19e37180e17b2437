// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): the engine is not
// rebuilt. A plain view the editor screen can hold; UnitySendMessage only keeps the messages it
// was sent, so the app's hand-offs to the engine can be read back, and does nothing else.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends View {

    /** Each message sent to the engine, in order, as {game object, method, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
    }

    public void newIntent(Intent intent) {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void lowMemory() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** No engine takes the event, so it is left to the activity. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }

    public void destroy() {
    }
}
