/*
 * Defines a three-call Binder contract for asking a bound service for sign-in info, the account
 * list and a quiet login, in the usual AIDL shape. Stub sits on the service side and turns each
 * incoming transaction into a call on its own implementation, while Proxy sits on the client side
 * and packs each call into a Parcel for the remote Binder. Both ends must agree on the descriptor,
 * the transaction codes and the write order: interface token then each String argument going out,
 * and exception header, a 0/1 presence flag and the parcelable body coming back. asInterface
 * chooses between the in-process object and a Proxy.
 */
package ru.pelraro.mailapp.service.oauth;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOAuthInfoService extends IInterface {

    OAuthInfo getOAuthInfo(String clientId) throws RemoteException;

    Bundle getAccounts(final String clientId) throws RemoteException;

    OAuthLoginResult loginQuietly(final String clientId, final String accessToken) throws RemoteException;

    abstract class Stub extends Binder implements IOAuthInfoService {

        /**
         * Written as the interface token at the start of every Proxy request and checked by
         * enforceInterface in each Stub case, so both ends must carry exactly the same string.
         */
        private static final String DESCRIPTOR = "ru.pelraro.mailapp.service.oauth.IOAuthInfoService";
        /**
         * Codes count up by one from FIRST_CALL_TRANSACTION. Proxy sends these same constants and
         * Stub switches on them, so renumbering one side alone would route calls to the wrong
         * method.
         */
        private static final int TRANSACTION_GET_OAUTH_INFO = FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_GET_ACCOUNTS = FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_LOGIN_QUIETLY = FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder living in this process gives the Stub itself, whose
         * calls run directly with no parceling, and any other binder gives a new Proxy that
         * forwards through transact.
         */
        public static IOAuthInfoService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IOAuthInfoService))) {
                return ((IOAuthInfoService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_GET_OAUTH_INFO: {
                    // enforceInterface consumes the token the Proxy wrote first and throws on a
                    // mismatch, so it must run before the argument reads or they would be shifted.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    OAuthInfo _result = this.getOAuthInfo(_arg0);
                    // The header must come before the payload because the Proxy calls
                    // readException before it reads the presence flag.
                    reply.writeNoException();
                    // The int tells the Proxy whether a body follows: 1 then the parcelable, or a
                    // lone 0 for a null result, which the Proxy turns back into null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_GET_ACCOUNTS: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    Bundle _result = this.getAccounts(_arg0);
                    reply.writeNoException();

                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case TRANSACTION_LOGIN_QUIETLY: {
                    data.enforceInterface(DESCRIPTOR);

                    // Read in the same order the Proxy writes them: client id first, then token.
                    String clientId = data.readString();
                    String token = data.readString();

                    OAuthLoginResult _result = this.loginQuietly(clientId, token);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IOAuthInfoService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public OAuthInfo getOAuthInfo(String clientId) throws RemoteException {

                // Both parcels come from the framework pool and go back in finally, after the
                // result is fully read from parcelOutput, so they are recycled even when transact
                // or readException throws.
                Parcel parcelInput = Parcel.obtain();
                Parcel parcelOutput = Parcel.obtain();

                OAuthInfo result;
                try {
                    parcelInput.writeInterfaceToken(DESCRIPTOR);
                    parcelInput.writeString(clientId);

                    // Flags 0 makes this a two-way call: the thread blocks until the service's
                    // onTransact has filled parcelOutput.
                    mRemote.transact(TRANSACTION_GET_OAUTH_INFO,
                            parcelInput, parcelOutput, 0);

                    // Rethrows an exception the service side wrote in place of a normal header;
                    // otherwise it consumes the header so the next readInt is the presence flag.
                    parcelOutput.readException();
                    if ((0 != parcelOutput.readInt())) {
                        result = OAuthInfo.CREATOR.createFromParcel(parcelOutput);
                    } else {
                        result = null;
                    }
                } finally {
                    parcelOutput.recycle();
                    parcelInput.recycle();
                }

                return result;
            }

            @Override
            public Bundle getAccounts(final String clientId) throws RemoteException {

                Parcel parcelInput = Parcel.obtain();
                Parcel parcelOutput = Parcel.obtain();

                Bundle result;
                try {
                    parcelInput.writeInterfaceToken(DESCRIPTOR);
                    parcelInput.writeString(clientId);

                    mRemote.transact(TRANSACTION_GET_ACCOUNTS, parcelInput, parcelOutput, 0);
                    parcelOutput.readException();
                    if ((0 != parcelOutput.readInt())) {
                        result = Bundle.CREATOR.createFromParcel(parcelOutput);
                    } else {
                        result = null;
                    }
                } finally {
                    parcelOutput.recycle();
                    parcelInput.recycle();
                }

                return result;
            }

            @Override
            public OAuthLoginResult loginQuietly(final String clientId,
                           final String token) throws RemoteException {

                Parcel parcelInput = Parcel.obtain();
                Parcel parcelOutput = Parcel.obtain();

                OAuthLoginResult result;
                try {
                    parcelInput.writeInterfaceToken(DESCRIPTOR);
                    parcelInput.writeString(clientId);
                    parcelInput.writeString(token);

                    mRemote.transact(TRANSACTION_LOGIN_QUIETLY, parcelInput, parcelOutput, 0);

                    parcelOutput.readException();

                    if ((0 != parcelOutput.readInt())) {
                        result = OAuthLoginResult.CREATOR.createFromParcel(parcelOutput);
                    } else {
                        result = null;
                    }
                } finally {
                    parcelOutput.recycle();
                    parcelInput.recycle();
                }

                return result;
            }
        }
    }
}
