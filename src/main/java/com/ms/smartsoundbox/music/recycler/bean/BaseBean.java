/*
 * Empty Serializable base type that BaseData, and through it Data, extend.
 */
package com.ms.smartsoundbox.music.recycler.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
