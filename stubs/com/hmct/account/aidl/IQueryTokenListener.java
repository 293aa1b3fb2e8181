// Stand-in for the maker's account app AIDL callback (in-process binder).
package com.hmct.account.aidl;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IQueryTokenListener extends IInterface {
    void onResult(TokenInfo res) throws RemoteException;

    abstract class Stub extends Binder implements IQueryTokenListener {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
