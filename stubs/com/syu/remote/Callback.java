// Stand-in for the head unit's IPC library (com.syu.*), a device link that can't be had here:
// the listener type through which RemoteTools hands on the module updates.
package com.syu.remote;

public class Callback {

    public interface OnRefreshLisenter {
        void onRefresh(int updateCode, int[] ints, float[] floats, String[] strings);
    }
}
