// Stands in for com.linar.jintegra.Cleaner (J-Integra COM bridge): releases the COM references this JVM holds.
// The stand-in's "COM objects" are plain Java objects, so there is no reference to release.
package com.linar.jintegra;

public class Cleaner {
    public static void releaseAll() { }
}
