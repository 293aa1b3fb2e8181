package com.zalmevik.hiphone.webappbase.device;

import com.zalmevik.ms.interfaces.HisenseDeviceInterface;

/** The library's answer to a connected TV's input requests (it takes none). */
public class EduInputCallback implements HisenseDeviceInterface.InputCallBack {
}
