/*
 * Each helper looks up a public method by name and parameter types on btClass, invokes it on
 * btDevice and unboxes the Boolean result. A method that does not exist raises
 * NoSuchMethodException.
 */
package com.talnelio.watch.child.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Pairing calls on a BluetoothDevice made by reflection (btClass is the device's class), so a
 * pairing request can be answered without the system dialog. Each returns what the device
 * method returns and throws what reflection throws; the callers catch.
 */
public class BleUtil {

    /** Sets the PIN for the pairing in progress. */
    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception {
        Method setPin = btClass.getMethod("setPin", byte[].class);
        // getBytes uses the platform default charset, which on Android is UTF-8, so the PIN "1234"
        // becomes those four digit bytes.
        return (Boolean) setPin.invoke(btDevice, pin.getBytes());
    }

    /** Starts bonding with the device. */
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method createBond = btClass.getMethod("createBond");
        // invoke boxes the method's boolean result, which the cast then unboxes.
        return (Boolean) createBond.invoke(btDevice);
    }

    /** Closes the system's pairing prompt. */
    public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method cancel = btClass.getMethod("cancelPairingUserInput");
        return (Boolean) cancel.invoke(btDevice);
    }
}
