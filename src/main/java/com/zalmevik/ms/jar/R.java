package com.zalmevik.ms.jar;

public final class R {
    private R(){}
}
