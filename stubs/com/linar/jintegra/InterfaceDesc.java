// Stands in for com.linar.jintegra.InterfaceDesc (J-Integra COM bridge): the registry of COM interface descriptions by IID.
package com.linar.jintegra;

import java.util.HashMap;

public class InterfaceDesc {
    static final HashMap members = new HashMap();
    public static void add(String iid, Class proxyClass, String sourceIid, int firstVtblSlot, MemberDesc[] descs) {
        members.put(iid, descs);
    }
}
