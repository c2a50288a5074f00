// Stands in for com.linar.jintegra.Param (J-Integra COM bridge): one parameter of a COM member description.
package com.linar.jintegra;

public class Param {
    public Param(String name, int vt, int flags, int size, String iid, Class javaType) { }
}
