/*
 * Declares no methods, so implementing it only marks a type.
 */
package com.syvitra.ble;

public interface GattCallBacks {
}
