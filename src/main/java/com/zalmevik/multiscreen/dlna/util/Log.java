package com.zalmevik.multiscreen.dlna.util;

/**
 * The DLNA library logs the same way as the rest of com.zalmevik.ms.
 */
public class Log extends com.zalmevik.ms.Utils.Log {
}
