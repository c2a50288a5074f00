// Stands in for com.unicsolutions.xml.mapping.AccessMode (Castor's AccessMode cannot be extended; the descriptors only name the type).
package com.unicsolutions.xml.mapping;

public class AccessMode {
}
