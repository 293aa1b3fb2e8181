// Stand-in for com.kookong.app.data.IrDataList (Kookong IR remote SDK bean, not served).
package com.kookong.app.data;

import java.util.List;

public class IrDataList {
    private List<IrData> irDataList;

    public IrDataList(List<IrData> irDataList) {
        this.irDataList = irDataList;
    }

    public List<IrData> getIrDataList() {
        return irDataList;
    }
}
