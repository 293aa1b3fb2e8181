package com.zalmevik.hiphone.webappbase.util;

/** Logger name under which the library's HiLog lines are written (BaseAppManage.initLogPrint). */
public class HiLogImpl {
}
