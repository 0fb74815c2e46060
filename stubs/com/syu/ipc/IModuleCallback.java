// Stand-in for the head unit's IPC library (com.syu.*), a device link that can't be had here:
// the module callback interface and its Binder stub, so that CallbackCanbusBase builds.
package com.syu.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IModuleCallback extends IInterface {

    void update(int updateCode, int[] ints, float[] floats, String[] strings) throws RemoteException;

    /**
     * Binder's default onTransact is kept here, so no incoming transaction reaches update, unlike
     * an AIDL-generated Stub, which dispatches it.
     */
    abstract class Stub extends Binder implements IModuleCallback {
        private static final String DESCRIPTOR = "com.syu.ipc.IModuleCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
