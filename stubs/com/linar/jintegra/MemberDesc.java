// Stands in for com.linar.jintegra.MemberDesc (J-Integra COM bridge): a COM member's name and Java parameter types.
package com.linar.jintegra;

public class MemberDesc {
    final String name;
    final Class[] types;
    public MemberDesc(String name, Class[] types, Param[] params) { this.name = name; this.types = types; }
}
