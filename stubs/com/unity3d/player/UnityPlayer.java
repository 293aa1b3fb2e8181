// Stand-in for com.unity3d.player.UnityPlayer (Unity engine, AR scene): no Unity scene runs, messages are dropped.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
    }
}
