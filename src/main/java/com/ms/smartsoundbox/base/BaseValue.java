/*
 * Lets an adapter item report its layout id and grid span through a factory.
 */
package com.ms.smartsoundbox.base;

public interface BaseValue {

    public int getLayoutId(BaseViewFactory factory);

    public int getTypeColumn(BaseViewFactory factory);

}
