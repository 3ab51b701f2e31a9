/*
 * Carries inventory results, an array of TagInfo, from one process to another over Android Binder
 * IPC. The Proxy flattens the array into a parcel with each element's writeToParcel, and the Stub
 * rebuilds it with TagInfo.CREATOR before calling the abstract onReadingResult. asInterface
 * returns the local object for an in-process binder and a Proxy otherwise. Because onReadingResult
 * declares no RemoteException, the Proxy catches every Throwable and rethrows it unchecked. A
 * default implementation, settable once, takes calls the remote side does not handle.
 */
package com.elmeno.uhf.lib;

/**
 * Listener of tag inventory.
 */
public interface IUHFTagInventoryListener extends android.os.IInterface
{
  /** Default implementation for IUHFTagInventoryListener. */
  public static class Default implements com.elmeno.uhf.lib.IUHFTagInventoryListener
  {
    @Override public void onReadingResult(com.elmeno.uhf.lib.TagInfo[] taginfos)
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.elmeno.uhf.lib.IUHFTagInventoryListener
  {
    private static final String DESCRIPTOR = "com.elmeno.uhf.lib.IUHFTagInventoryListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.elmeno.uhf.lib.IUHFTagInventoryListener interface,
     * generating a proxy if needed.
     */
    public static com.elmeno.uhf.lib.IUHFTagInventoryListener asInterface(android.os.IBinder obj)
    {
      // A null binder yields null rather than a Proxy.
      if ((obj==null)) {
        return null;
      }
      // A binder attached in this process under the same descriptor is returned directly, with no
      // marshalling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.elmeno.uhf.lib.IUHFTagInventoryListener))) {
        return ((com.elmeno.uhf.lib.IUHFTagInventoryListener)iin);
      }
      return new com.elmeno.uhf.lib.IUHFTagInventoryListener.Stub.Proxy(obj);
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
        // Replies with the descriptor so a peer can confirm the interface.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onReadingResult:
        {
          // The token must be checked before the array is read, matching the Proxy's write order.
          data.enforceInterface(descriptor);
          com.elmeno.uhf.lib.TagInfo[] _arg0;
          // Reads a length and then builds each element through TagInfo.CREATOR; a null array
          // written by the Proxy comes back as null.
          _arg0 = data.createTypedArray(com.elmeno.uhf.lib.TagInfo.CREATOR);
          this.onReadingResult(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    public static class Proxy implements com.elmeno.uhf.lib.IUHFTagInventoryListener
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
      @Override public void onReadingResult(com.elmeno.uhf.lib.TagInfo[] taginfos)
      {
        // The interface method declares no RemoteException, so it is rethrown unchecked.
        try {
          android.os.Parcel _data = android.os.Parcel.obtain();
          android.os.Parcel _reply = android.os.Parcel.obtain();
          try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Each element is written by TagInfo.writeToParcel, whose field order must match
            // TagInfo.readFromParcel or the receiver misreads every following field.
            _data.writeTypedArray(taginfos, 0);
            boolean _status = mRemote.transact(Stub.TRANSACTION_onReadingResult, _data, _reply, 0);
            // A false status means the remote did not handle the code; the default implementation
            // then receives the same array and the reply is skipped.
            if (!_status && getDefaultImpl() != null) {
              getDefaultImpl().onReadingResult(taginfos);
              return;
            }
            // Rethrows an exception the remote side recorded in the reply.
            _reply.readException();
          }
          finally {
            _reply.recycle();
            _data.recycle();
          }
        }
        catch (Throwable thrown) {
          // The cast inside sneakyThrow is unchecked, so the original Throwable, checked or not,
          // propagates unchanged; the RuntimeException return type only lets this line be written
          // as a throw.
          throw sneakyThrow(thrown);
        }
      }
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
      public static com.elmeno.uhf.lib.IUHFTagInventoryListener sDefaultImpl;
    }
    /**
     * Must match on both sides; it is the first and only method's slot.
     */
    static final int TRANSACTION_onReadingResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    /**
     * After a non-null implementation is stored, any further call throws; null stores nothing and
     * returns false.
     */
    public static boolean setDefaultImpl(com.elmeno.uhf.lib.IUHFTagInventoryListener impl) {
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.elmeno.uhf.lib.IUHFTagInventoryListener getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Handler of tag inventory results.
   * @param taginfos: an array of the tags read.
   */
  public void onReadingResult(com.elmeno.uhf.lib.TagInfo[] taginfos);
}
