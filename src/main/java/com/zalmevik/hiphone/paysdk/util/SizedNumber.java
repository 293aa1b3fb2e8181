package com.zalmevik.hiphone.paysdk.util;

/** A number of a fixed byte size that reads and writes itself as bytes. */
public abstract class SizedNumber {
    public abstract long getValue();

    public abstract byte[] toBytes();

    public abstract void fromBytes(byte[] bytes, int offset);

    public abstract int sizeOf();
}
