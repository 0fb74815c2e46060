// Stand-in for the head unit's IPC library (com.syu.*), a device link that can't be had here.
// It keeps the listeners per module and update code, records each command the app sends, and
// update() is the device side: it delivers a module update to the listeners registered for it.
package com.syu.remote;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class RemoteTools {

    private final SparseArray<int[]> mEnabled = new SparseArray<int[]>();
    private final SparseArray<List<int[]>> mCodes = new SparseArray<List<int[]>>();
    private final SparseArray<List<Callback.OnRefreshLisenter>> mLisenters =
            new SparseArray<List<Callback.OnRefreshLisenter>>();
    private final List<int[]> mSent = new ArrayList<int[]>();
    private boolean mBound = false;

    public RemoteTools(Context context) {
    }

    /** Names the update codes of a module that the link is to watch. */
    public void enableModule(int module, int[] codes) {
        mEnabled.put(module, codes);
    }

    public void addRefreshLisenter(int module, Callback.OnRefreshLisenter lisenter, int... codes) {
        if (mLisenters.get(module) == null) {
            mLisenters.put(module, new ArrayList<Callback.OnRefreshLisenter>());
            mCodes.put(module, new ArrayList<int[]>());
        }
        mLisenters.get(module).add(lisenter);
        mCodes.get(module).add(codes);
    }

    public void bind() {
        mBound = true;
    }

    /** Records the command; the first value is the module it goes to. */
    public void sendInt(int module, int... values) {
        int[] command = new int[values.length + 1];
        command[0] = module;
        System.arraycopy(values, 0, command, 1, values.length);
        mSent.add(command);
    }

    /** The commands sent so far, each as {module, values...}. */
    public List<int[]> getSent() {
        return mSent;
    }

    /**
     * Device side: one update of a module, delivered to each listener registered for its code once
     * the link is bound and the module watches that code.
     */
    public void update(int module, int updateCode, int[] ints, float[] floats, String[] strings) {
        List<Callback.OnRefreshLisenter> lisenters = mLisenters.get(module);
        if (!mBound || lisenters == null || !watches(module, updateCode)) {
            return;
        }
        List<int[]> codes = mCodes.get(module);
        for (int i = 0; i < lisenters.size(); i++) {
            for (int code : codes.get(i)) {
                if (code == updateCode) {
                    lisenters.get(i).onRefresh(updateCode, ints, floats, strings);
                    break;
                }
            }
        }
    }

    private boolean watches(int module, int updateCode) {
        int[] enabled = mEnabled.get(module);
        if (enabled != null) {
            for (int code : enabled) {
                if (code == updateCode) {
                    return true;
                }
            }
        }
        return false;
    }
}
