/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.android.nuonuo;
// 守护服务与推送服务之间的连接：由一方停止另一方

public interface ConnService extends android.os.IInterface
{
  /** Default implementation for ConnService. */
  public static class Default implements com.android.nuonuo.ConnService
  {
    /**
     * Does nothing, so a proxy that falls back to this default turns an unhandled remote call into
     * a no-op.
     */
    @Override public void stopService() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // No binder backs the default, so null is returned rather than a live object.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.android.nuonuo.ConnService
  {
    /**
     * Written as the interface token by the proxy and checked by enforceInterface in onTransact,
     * so both processes must use the same string or every call is rejected.
     */
    private static final java.lang.String DESCRIPTOR = "com.android.nuonuo.ConnService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this stub under DESCRIPTOR so queryLocalInterface in the same process finds it
      // and asInterface can skip the proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.android.nuonuo.ConnService interface,
     * generating a proxy if needed.
     */
    public static com.android.nuonuo.ConnService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // In the same process the local stub comes back and stopService runs directly; across
      // processes the lookup yields null and a Proxy that parcels each call is returned instead.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.android.nuonuo.ConnService))) {
        return ((com.android.nuonuo.ConnService)iin);
      }
      return new com.android.nuonuo.ConnService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_stopService:
        {
          // Throws SecurityException when the caller's interface token does not match, before
          // stopService runs.
          data.enforceInterface(descriptor);
          this.stopService();
          // Marks success in the reply so the proxy's readException returns normally.
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.android.nuonuo.ConnService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void stopService() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 makes this a blocking two-way call; transact returns false when the remote
          // onTransact did not handle the code.
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopService, _data, _reply, 0);
          // The registered default implementation is used only when the remote side reports the
          // code as unhandled.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopService();
            return;
          }
          // Rethrows on this side any exception the remote side wrote into the reply.
          _reply.readException();
        }
        finally {
          // Both parcels come from the pool and go back to it even when transact or readException
          // throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.android.nuonuo.ConnService sDefaultImpl;
    }
    /**
     * The only call code; the stub's switch and the proxy's transact must agree on it.
     */
    static final int TRANSACTION_stopService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    public static boolean setDefaultImpl(com.android.nuonuo.ConnService impl) {
      // Only the first non-null implementation is kept; later calls leave it in place and return
      // false.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.android.nuonuo.ConnService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void stopService() throws android.os.RemoteException;
}
