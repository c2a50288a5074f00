// Stands in for com.linar.jintegra.Cleaner (J-Integra COM bridge): releases the COM references this JVM holds.
package com.linar.jintegra;

public class Cleaner {
    public static void releaseAll() { Dispatch.objects.clear(); }
}
