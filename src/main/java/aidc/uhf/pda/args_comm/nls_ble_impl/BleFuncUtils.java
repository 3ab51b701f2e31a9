/*
 * Static Bluetooth helpers for pairing, GATT notifications and connection checks, many reaching
 * hidden BluetoothDevice and BluetoothGatt members through reflection. Depending on the method,
 * reflection failures are thrown to the caller, wrapped in RuntimeException, or logged and
 * reported as false. Bond queries and removals read the bonded set from the default
 * BluetoothAdapter at the moment of the call.
 */
package aidc.uhf.pda.args_comm.nls_ble_impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

/**
 * 描述说明：蓝牙功能
 * <p>
 */

public class BleFuncUtils {

    //解除配对
    public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod finds public methods, inherited ones included; the Boolean the invoked method
        // returns is unboxed and passed straight back.
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    @SuppressLint("MissingPermission")
    public static void removeBond(String macAddr) {
        // Removes at most one bond: the first bonded device whose address equals macAddr exactly,
        // case included; no match does nothing.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (device.getAddress().equals(macAddr)) {
                try {
                    removeBond(device.getClass(), device);
                } catch (Exception e) {
                    // Reflection failures become unchecked, so callers see a RuntimeException
                    // rather than a false return.
                    throw new RuntimeException(e);
                }
                break;
            }
        }
    }

    public static boolean autoBond(Class btClass, BluetoothDevice device, String strPsw)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method autoBondMethod = btClass.getMethod("setPin", byte[].class);
        // The PIN bytes come from String.getBytes with the platform default charset.
        Boolean result = (Boolean) autoBondMethod.invoke(device, new Object[]{strPsw.getBytes()});
        return result.booleanValue();
    }

    //取消配对过程
    public static boolean cancelBondProcess(Class<?> btClass, BluetoothDevice device)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method createBondMethod = btClass.getMethod("cancelBondProcess");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue.booleanValue();
    }

    //取消用户输入
    public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice device)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method createBondMethod = btClass.getMethod("cancelPairingUserInput");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue.booleanValue();
    }

    //与设备配对
    public static boolean createBond(Class btClass, BluetoothDevice btDevice)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    @SuppressLint("MissingPermission")
    public static boolean enableNotification(BluetoothGatt gatt, boolean enable, BluetoothGattCharacteristic characteristic, UUID itemUUID) {
        if (gatt != null && characteristic != null) {
            // Requires the NOTIFY property; a characteristic offering only INDICATE is rejected
            // here.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                return false;
            } else if (!gatt.setCharacteristicNotification(characteristic, enable))
                return false;
            // itemUUID names the descriptor written below; the local registration above only
            // routes notifications, while the descriptor write asks the remote device to send
            // them.
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(itemUUID);
            if (clientConfig == null) {
                return false;
            }

            if (enable) {
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            // True means the write was started, not finished; completion arrives through the GATT
            // callback, and another GATT operation in progress can make it return false.
            return gatt.writeDescriptor(clientConfig);
        } else {
            return false;
        }
    }

    //Gatt连接之后是否有数据未返回
    public static boolean isBleBusy(BluetoothGatt bluetoothGatt) {
        boolean isBusy = false;
        try {
            // Reads the private mDeviceBusy flag; a missing or inaccessible field is logged and
            // reported as not busy.
            isBusy = (boolean) readBleBusyField(bluetoothGatt, "mDeviceBusy");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return isBusy;
    }

    //仅判断是否存在地址
    @SuppressLint("MissingPermission")
    public static boolean isDevHasBonded(BluetoothDevice device) {
        boolean hasBonded = false;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        // Matches by address only against a snapshot of bonded devices; the bond state of the
        // passed object itself is not consulted.
        String address = device.getAddress();
        for (BluetoothDevice d : bondedDevices) {
            if (d.getAddress().equals(address)) {
                hasBonded = true;
                break;
            }
        }

        return hasBonded;
    }

    //isConnected 是隐藏方法，需要通过反射调用
    public static boolean isDevHasConnected(BluetoothDevice device) {
        try {
            // getDeclaredMethod looks only in BluetoothDevice itself; any failure, including an
            // absent method, is logged and returns false.
            Method method = BluetoothDevice.class.getDeclaredMethod("isConnected");
            method.setAccessible(true);
            boolean invoke = (boolean) method.invoke(device);
            if (invoke) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //遍历所有的Method 和 Field
    public static void printAllInform(Class<?> clsShow) {
        try {
            // 取得所有方法
            Method[] hideMethod = clsShow.getMethods();
            int i = 0;
            for (; i < hideMethod.length; i++) {
            }

            Field[] allFields = clsShow.getFields();
            for (i = 0; i < allFields.length; i++) {
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //反射读取私有field，如 mDeviceBusy
    public static Object readBleBusyField(Object object, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Class<?> cls = object.getClass();
        // getDeclaredField searches only the object's runtime class, not its superclasses, so a
        // subclass instance throws NoSuchFieldException.
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    //删除其他的蓝牙绑定关系
    @SuppressLint("MissingPermission")
    public static void removeOtherBleBonded(String macAddr) {
        // Removes every bond except macAddr; the first failure throws and stops the loop, leaving
        // the remaining bonds in place.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (!device.getAddress().equals(macAddr)) {
                try {
                    removeBond(device.getClass(), device);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static void setPairingConfirmation(Class<?> btClass, BluetoothDevice device, boolean confirm) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getDeclaredMethod requires btClass to be the class that declares setPairingConfirmation
        // itself; the invocation's return value is discarded.
        Method createBondMethod = btClass.getDeclaredMethod("setPairingConfirmation", boolean.class);
        createBondMethod.invoke(device, confirm);
    }


    public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, String str) {
        try {
            // Unlike autoBond, this looks only at methods declared by btClass and never throws:
            // every failure is logged and yields false.
            Method removeBondMethod = btClass.getDeclaredMethod("setPin", byte[].class);
            Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice, new Object[]{str.getBytes()});
            return returnValue.booleanValue();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
