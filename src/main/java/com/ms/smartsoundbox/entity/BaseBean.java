/*
 * Serializable base for the Gson entities that adds helpers mapping a provider id to a
 * CmdUtil.SOURCE_PROVIDER and a code to a CmdUtil.SOURCE_TYPE. getCtrlCmd returns null unless a
 * subclass overrides it. Tile does override it, using getProvider to choose the provider it passes
 * to CmdUtil.splitMusicID.
 */
package com.ms.smartsoundbox.entity;

import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.utils.CmdUtil;

import java.io.Serializable;
import java.util.List;

public class BaseBean implements Serializable {
    private static final String TAG = "BaseBean";

    /**
     * Returns null here; callers must handle null for any entity that does not override it.
     */
    public List<CtrCmd> getCtrlCmd() {
        return null;
    }


    /**
     * 获得资源对应的信息提供商
     * 50001 为 FM,50002 为聚好看,包含 migu 或为 50003 的是咪咕,其余为聚好看
     *
     * @param providerId 提供商 id
     * @return Provider
     */
    public CmdUtil.SOURCE_PROVIDER getProvider(String providerId, String typeCode) {
        if (TypeCode.PROVIDER_FM.equals(providerId)) {
            return CmdUtil.SOURCE_PROVIDER.FM;
        }
        if (TypeCode.PROVIDER_JHK.equals(providerId)) {
            return CmdUtil.SOURCE_PROVIDER.JUHAOKAN;
        }

        // Both equals checks above are null-safe, so a null id first reaches this check. It
        // returns JUHAOKAN instead of failing at contains below.
        if (null == providerId) {
            return CmdUtil.SOURCE_PROVIDER.JUHAOKAN;
        }

        // The match is case-sensitive: "xmigux" gives MIGU, while "MIGU" gives JUHAOKAN unless it
        // equals PROVIDER_MIGI. The typeCode argument is not consulted.
        if (providerId.contains("migu") || providerId.equals(TypeCode.PROVIDER_MIGI)) {
            return CmdUtil.SOURCE_PROVIDER.MIGU;
        } else {
            return CmdUtil.SOURCE_PROVIDER.JUHAOKAN;
        }

    }


    /**
     * Delegates entirely to CmdUtil.SOURCE_TYPE.getType, so the result for an unknown or null code
     * is whatever that method returns.
     */
    public CmdUtil.SOURCE_TYPE getSourceType(String code) {
        return CmdUtil.SOURCE_TYPE.getType(code);
    }
}
