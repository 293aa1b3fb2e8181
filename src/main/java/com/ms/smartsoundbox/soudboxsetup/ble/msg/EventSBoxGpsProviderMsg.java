/*
 * Declares an empty message class with no fields or methods.
 */
package com.ms.smartsoundbox.soudboxsetup.ble.msg;

public class EventSBoxGpsProviderMsg {
}
