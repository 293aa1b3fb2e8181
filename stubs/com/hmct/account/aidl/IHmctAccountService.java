// Stand-in for the maker's account app AIDL service (in-process binder). Stub.asInterface hands
// back the local service; HmctAccountStandIn is the account app's side.
package com.hmct.account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHmctAccountService extends IInterface {
    String DESCRIPTOR = "com.hmct.account.aidl.IHmctAccountService";

    /** Token of the account signed in on this phone. */
    void getHmctToken(String appKey, String appSecret, IQueryTokenListener listener) throws RemoteException;

    /** Opens the account app's sign-in; the result comes to the listener. */
    void loginAccount(String appKey, String appSecret, IQueryTokenListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IHmctAccountService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHmctAccountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHmctAccountService ? (IHmctAccountService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
