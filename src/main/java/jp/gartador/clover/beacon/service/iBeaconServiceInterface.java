/*
 * Binder plumbing for registering and unregistering an iBeaconServiceCallback with the service. A
 * Proxy packs the callback's binder and sends it one-way. The Stub's onTransact reads the binder
 * back, wraps it through iBeaconServiceCallback.Stub.asInterface and calls the matching method. In
 * iBeaconService, that method adds the callback to or removes it from the RemoteCallbackList. When
 * client and service share a process, asInterface returns the stub itself and calls run directly.
 */
package jp.gartador.clover.beacon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface returned by the service for registering beacon callbacks.
 */

public interface iBeaconServiceInterface extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements iBeaconServiceInterface {
        /**
         * Must match between Proxy and Stub, because enforceInterface rejects parcels carrying
         * another token.
         */
        private static final String DESCRIPTOR = "jp.gartador.clover.beacon.service.iBeaconServiceInterface";
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an jp.gartador.clover.beacon.service.iBeaconServiceInterface interface,
         * generating a proxy if needed.
         */
        public static iBeaconServiceInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // For a same-process binder, the implementation itself is returned instead of a proxy.
            if (((iin != null) && (iin instanceof iBeaconServiceInterface))) {
                return ((iBeaconServiceInterface) iin);
            }
            return new iBeaconServiceInterface.Stub.Proxy(obj);

        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a strong binder and is rebuilt as a callback Proxy,
                    // or as the local object within the same process. A null binder yields null.
                    this.registerCallback(iBeaconServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Unregistering rebuilds the callback the same way, and RemoteCallbackList
                    // matches callbacks by their binder.
                    this.unregisterCallback(iBeaconServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements iBeaconServiceInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
            public void registerCallback(iBeaconServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    // This call is one-way, so it returns before the service has processed the
                    // registration.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            @Override
            public void unregisterCallback(iBeaconServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * These codes must stay distinct and identical on both sides, since onTransact dispatches
         * on them.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void registerCallback(iBeaconServiceCallback cb) throws RemoteException;
    public void unregisterCallback(iBeaconServiceCallback cb) throws RemoteException;
}
