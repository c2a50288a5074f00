// Stands in for com.linar.jintegra.AutomationException (J-Integra COM bridge, not served): an error raised by the COM object.
package com.linar.jintegra;

public class AutomationException extends java.io.IOException {
    public AutomationException(String msg) { super(msg); }
}
