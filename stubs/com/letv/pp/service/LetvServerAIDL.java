// Stand-in for the Letv live service's binder interface: in-process only, with no marshalling.
package com.letv.pp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface LetvServerAIDL extends IInterface {
    String getPlayUrl(String url, String proxy) throws RemoteException;

    void stopPlay() throws RemoteException;

    abstract class Stub extends Binder implements LetvServerAIDL {
        private static final String DESCRIPTOR = "com.letv.pp.service.LetvServerAIDL";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a binder from another process, unlike AIDL's generated proxy.
         */
        public static LetvServerAIDL asInterface(IBinder binder) {
            return binder == null ? null : (LetvServerAIDL) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
