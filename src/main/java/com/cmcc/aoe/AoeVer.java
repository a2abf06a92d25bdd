/*
 * Holds the library version string as a constant instance field.
 */
package com.cmcc.aoe;

public class AoeVer {
    public final String Version = "1.0.6";
}
