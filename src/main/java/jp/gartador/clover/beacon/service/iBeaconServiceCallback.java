/*
 * Binder plumbing for a one-way getBeacon call. The receiving side extends Stub, whose onTransact
 * unpacks the arguments and calls getBeacon. The sending side gets a Proxy from asInterface, which
 * packs the same arguments in the same order and sends them without waiting for a reply. Within
 * one process, asInterface returns the local object, so calls skip marshalling.
 */
package jp.gartador.clover.beacon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface through which the service reports detected beacons.
 */
public interface iBeaconServiceCallback extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements iBeaconServiceCallback {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "jp.gartador.clover.beacon.service.iBeaconServiceCallback";
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an jp.gartador.clover.beacon.service.iBeaconServiceCallback interface,
         * generating a proxy if needed.
         */
        public static iBeaconServiceCallback asInterface(IBinder obj) {
            // A null binder gives a null callback.
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process and implements the
            // interface, so it is used directly.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof iBeaconServiceCallback))) {
                return ((iBeaconServiceCallback) iin);
            }
            return new iBeaconServiceCallback.Stub.Proxy(obj);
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
                // Fields are read in the order Proxy writes them: uuid, major, minor, moduleRssi,
                // iRssi. Reordering either side breaks decoding.
                case TRANSACTION_getBeacon: {
                    data.enforceInterface(DESCRIPTOR);
                    String uuid = data.readString();
                    String major = data.readString();
                    String minor = data.readString();
                    int moduleRssi = data.readInt();
                    int iRssi = data.readInt();
                    // Nothing is written to reply because the call is one-way.
                    this.getBeacon(uuid, major, minor, moduleRssi, iRssi);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements iBeaconServiceCallback {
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

            @Override public void getBeacon(String uuid,String major,String minor,int moduleRssi,int iRssi) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    data.writeString(major);
                    data.writeString(minor);
                    data.writeInt(moduleRssi);
                    data.writeInt(iRssi);
                    // FLAG_ONEWAY with a null reply returns without waiting, and exceptions in the
                    // receiver do not reach this caller.
                    mRemote.transact(Stub.TRANSACTION_getBeacon, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even if transact throws.
                    data.recycle();
                }
            }
        }

        /**
         * First transaction code; Stub and Proxy both dispatch on this constant.
         */
        static final int TRANSACTION_getBeacon = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * Reports a detected beacon.
     */
    public void getBeacon(String uuid,String major,String minor,int moduleRssi,int iRssi) throws RemoteException;
}
