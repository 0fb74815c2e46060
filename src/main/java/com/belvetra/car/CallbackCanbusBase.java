/*
 * Abstract IPC module callback stub with in() and out() hooks that subclasses must implement.
 */
package com.belvetra.car;

import com.syu.ipc.IModuleCallback;

public abstract class CallbackCanbusBase extends IModuleCallback.Stub {

    public abstract void in();

    public abstract void out();

}
