// Stand-in for Unity's host activity (com.unity3d.player.UnityPlayerActivity), which cannot be had here.
// The game's own activity extends it; here it is a plain Activity with no engine view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
