/*
 * Carries a one-method callback that reports an int service state across Android Binder IPC. Stub
 * is the receiving side: onTransact unpacks an incoming parcel and calls the abstract
 * onServiceStateChange. Proxy is the calling side: it writes the interface token and the int,
 * sends them through the remote binder and reads back any exception. asInterface chooses between
 * them, returning the local object when the binder lives in this process and wrapping it in a
 * Proxy otherwise. A process-wide default implementation, settable once, is called when the remote
 * side does not handle the transaction.
 */
package com.elmeno.uhf.lib;

/**
 * Interface to listen to changes of the service state.
 */
public interface IServiceStateListener extends android.os.IInterface
{
  /** Default implementation for IServiceStateListener. */
  public static class Default implements com.elmeno.uhf.lib.IServiceStateListener
  {
    @Override public void onServiceStateChange(int s) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.elmeno.uhf.lib.IServiceStateListener
  {
    private static final String DESCRIPTOR = "com.elmeno.uhf.lib.IServiceStateListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.elmeno.uhf.lib.IServiceStateListener interface,
     * generating a proxy if needed.
     */
    public static com.elmeno.uhf.lib.IServiceStateListener asInterface(android.os.IBinder obj)
    {
      // A null binder yields null, so callers must check the result before use.
      if ((obj==null)) {
        return null;
      }
      // Only a binder attached in this process under the same descriptor returns an object here,
      // which skips all parcel marshalling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.elmeno.uhf.lib.IServiceStateListener))) {
        return ((com.elmeno.uhf.lib.IServiceStateListener)iin);
      }
      return new com.elmeno.uhf.lib.IServiceStateListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers descriptor queries so a peer can confirm which interface this binder implements.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onServiceStateChange:
        {
          // Checks the token the Proxy writes first; it must run before readInt so the read order
          // matches the write order.
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onServiceStateChange(_arg0);
          // Marks the reply as successful so the Proxy's readException returns normally.
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes not handled here fall through to the standard Binder handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    public static class Proxy implements com.elmeno.uhf.lib.IServiceStateListener
    {
      private android.os.IBinder mRemote;
      public Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onServiceStateChange(int s) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(s);
          // Flags 0 makes the call synchronous, so it blocks until the remote method returns.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onServiceStateChange, _data, _reply, 0);
          // transact returns false when the remote did not handle the code; the default
          // implementation then takes the call, and the reply is not read.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onServiceStateChange(s);
            return;
          }
          // Rethrows, in this process, an exception the remote side wrote into the reply.
          _reply.readException();
        }
        finally {
          // Recycling in finally returns both parcels to the pool even when transact throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.elmeno.uhf.lib.IServiceStateListener sDefaultImpl;
    }
    /**
     * Both sides must agree on this code; it is the first and only method's slot.
     */
    static final int TRANSACTION_onServiceStateChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    /**
     * Once a non-null implementation is stored, any further call throws; passing null stores
     * nothing and returns false, so it can be retried.
     */
    public static boolean setDefaultImpl(com.elmeno.uhf.lib.IServiceStateListener impl) {
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.elmeno.uhf.lib.IServiceStateListener getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Notify application of the change of the service state.
   * @param s:service state.
   */
  public void onServiceStateChange(int s) throws android.os.RemoteException;
}
