/*
 * A Binder interface for the UHF service. Stub registers itself under a fixed descriptor string,
 * and asInterface finds it again only through queryLocalInterface. That means a caller gets back
 * the very object the service attached. The methods cover tag memory access, lock and kill,
 * inventory with listeners, key-based settings, prompt and trigger switches, power and module
 * information. Each method is declared to throw RemoteException. Most tag operations come in
 * pairs, one of which takes an explicit antenna number first.
 */
package com.elmeno.uhf.lib;

/**
 * The UHF service's interface. Its one implementation, UHFService.MyBinder, runs in the caller's
 * process, so a Stub is only ever reached locally.
 */
public interface IUHFService extends android.os.IInterface
{
  /** Local-side implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.elmeno.uhf.lib.IUHFService
  {
    /**
     * Both attachInterface and queryLocalInterface use this key. A Stub attached under a different
     * value would no longer be found by asInterface.
     */
    private static final String DESCRIPTOR = "com.elmeno.uhf.lib.IUHFService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Attaching this object under DESCRIPTOR is what lets queryLocalInterface on this binder
      // return it.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * The local service object behind obj, or null when obj is null or belongs to another
     * process.
     */
    public static com.elmeno.uhf.lib.IUHFService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // For a Binder in this process, this call returns the attached owner when the descriptor
      // matches. For a proxy to another process, it returns null.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.elmeno.uhf.lib.IUHFService))) {
        return ((com.elmeno.uhf.lib.IUHFService)iin);
      }
      return null;
    }
    @Override public android.os.IBinder asBinder()
    {
      // The Stub is its own Binder, so asBinder hands back this object.
      return this;
    }
  }
  public void stopService() throws android.os.RemoteException;
  /**
   * mem, wordPtr and Cnt select the tag memory area. The ByAnt forms put an antenna number in
   * front, and the others leave the choice of antenna to the implementation.
   */
  public byte[] GetTagData(int mem, int wordPtr, int Cnt, String accesspwd) throws android.os.RemoteException;
  public byte[] GetTagDataByAnt(int ant, int mem, int wordPtr, int Cnt, String accesspwd) throws android.os.RemoteException;
  public int writeTagData(int mem, int wordPtr, byte[] data, String accesspwd) throws android.os.RemoteException;
  public int writeTagDataByAnt(int ant, int mem, int wordPtr, byte[] data, String accesspwd) throws android.os.RemoteException;
  public int writeTagEpcEx(byte[] epc, String accesspwd) throws android.os.RemoteException;
  public int writeTagEpcExByAnt(int ant, byte[] epc, String accesspwd) throws android.os.RemoteException;
  public int LockTag(int LockSet, int LockType, String accesspwd) throws android.os.RemoteException;
  public int LockTagByAnt(int ant, int LockSet, int LockType, String accesspwd) throws android.os.RemoteException;
  public int destroyTag(String accesspwd) throws android.os.RemoteException;
  public int destroyTagByAnt(int ant, String accesspwd) throws android.os.RemoteException;
  public int startTagInventory() throws android.os.RemoteException;
  public void setUHFType(int type) throws android.os.RemoteException;
  public int stopTagInventory() throws android.os.RemoteException;
  public boolean isInInventory() throws android.os.RemoteException;
  /**
   * Listeners are added and removed by passing the same listener object.
   */
  public void registerTagInventoryListener(com.elmeno.uhf.lib.IUHFTagInventoryListener l) throws android.os.RemoteException;
  public void unRegisterTagInventoryListener(com.elmeno.uhf.lib.IUHFTagInventoryListener l) throws android.os.RemoteException;
  /**
   * Settings are addressed by a main key and a second key, with values passed as text.
   * getAllParams returns them together as a map.
   */
  public int setParam(String pMainKey, String pNewKey, String sValue) throws android.os.RemoteException;
  public String getParam(String pMainKey, String pNewKey, String sValue) throws android.os.RemoteException;
  public java.util.Map<String, Object> getAllParams() throws android.os.RemoteException;
  public boolean restoreDefaultSettings() throws android.os.RemoteException;
  public boolean setPromptLEDEnable(boolean enable) throws android.os.RemoteException;
  public boolean setPromptVibrateEnable(boolean enable) throws android.os.RemoteException;
  public boolean setPromptSoundEnable(boolean enable) throws android.os.RemoteException;
  public boolean isPromptLEDEnable() throws android.os.RemoteException;
  public boolean isPromptVibrateEnable() throws android.os.RemoteException;
  public boolean isPromptSoundEnable() throws android.os.RemoteException;
  public boolean isTriggerOn(String pKey) throws android.os.RemoteException;
  public boolean setTrigger(String pKey, boolean on) throws android.os.RemoteException;
  public boolean setOutputMode(int mode) throws android.os.RemoteException;
  public int getOutputMode() throws android.os.RemoteException;
  public int powerOff() throws android.os.RemoteException;
  public boolean isPowerOn() throws android.os.RemoteException;
  public int powerOn() throws android.os.RemoteException;
  public boolean isDeviceAvailable() throws android.os.RemoteException;
  public com.elmeno.uhf.lib.UHFModuleInfo loadUHFModule() throws android.os.RemoteException;
  public com.elmeno.uhf.lib.UHFModuleInfo getUHFModuleInfo() throws android.os.RemoteException;
  public String getUHFDeviceModel() throws android.os.RemoteException;
}
