/*
 * Empty subclass of BaseBean that Data extends, adding no fields or behaviour.
 */
package com.ms.smartsoundbox.music.bean;

import com.ms.smartsoundbox.entity.BaseBean;

public class BaseData extends BaseBean {

}
