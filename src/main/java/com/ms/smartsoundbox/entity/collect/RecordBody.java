/*
 * Outgoing record payload built through chained setters that each return this, so a whole record
 * fits in one expression; DATA fixes what passback holds.
 */
package com.ms.smartsoundbox.entity.collect;

public class RecordBody<DATA> {

    private String detail_url;
    private String productCode;
    private String provider;
    private String program_id;
    /**
     * The only typed field; FmxosMainActivity fills it with a list of Xmly entries.
     */
    private DATA passback;
    private String wxpushsrc;
    private String contentType;

    /**
     * Setters return the raw RecordBody, so a chain drops the DATA type argument after the first
     * call.
     */
    public RecordBody setDetail_url(String detail_url) {
        this.detail_url = detail_url;
        return this;
    }

    public RecordBody setProductCode(String productCode) {
        this.productCode = productCode;
        return this;
    }

    public RecordBody setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public RecordBody setProgram_id(String program_id) {
        this.program_id = program_id;
        return this;
    }

    public RecordBody setPassback(DATA passback) {
        this.passback = passback;
        return this;
    }

    public RecordBody setWxpushsrc(String wxpushsrc) {
        this.wxpushsrc = wxpushsrc;
        return this;
    }

    public RecordBody setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }
}
