// Stand-in for the Unity player's lifecycle listener (com.unity3d.player), which this build cannot have:
// the Unity engine is not part of this tree. The hosting activity implements it.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
