package com.tencent.ai.tvs.member;

/**
 * Unit of a membership amount.
 */
public enum DateUnit {
    YEAR, MONTH
}
