/*
 * Plain data holder with public name and actor strings and no behavior.
 */
package com.ms.smartsoundbox.detail;

public class Music {
    public String name;
    public String actor;
}
