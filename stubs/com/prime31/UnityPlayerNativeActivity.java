// Stand-in for the game engine's player activity, which Tip starts by name.
// The engine is the host of the game and is not part of this project: this empty activity only lets Tip's code run.
package com.prime31;

import android.app.Activity;

/**
 * Having no body, starting it shows nothing, unlike the real class, which brings up the game's
 * player.
 */
public class UnityPlayerNativeActivity extends Activity {
}
