// Stand-in for Unity's UnityPlayer: UnitySendMessage hands a message to a game object's script.
// With no engine here, it prints each message and keeps it in `received`, as "object.method(message)".
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** What the game would have received, oldest first. */
	public static final List<String> received = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		System.out.println("UnitySendMessage " + line);
		received.add(line);
	}
}
