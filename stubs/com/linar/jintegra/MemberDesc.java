// Stands in for com.linar.jintegra.MemberDesc (J-Integra COM bridge): a COM member's name.
package com.linar.jintegra;

public class MemberDesc {
    final String name;
    public MemberDesc(String name, Class[] types, Param[] params) { this.name = name; }
}
