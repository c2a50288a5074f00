// Stands in for com.linar.jintegra.Variant (J-Integra COM bridge): a named COM VARIANT value.
package com.linar.jintegra;

public class Variant {
    final Object value;
    public Variant(String name, int vt, long value) { this.value = vt == 10 ? null : Long.valueOf(value); }
    public Variant(String name, int vt, Object value) { this.value = value; }
    public Object getVARIANT() { return value; }
}
