// Stands in for com.jspsmart.upload.Request (jspSmartUpload): the form fields of an uploaded multipart request.
package com.jspsmart.upload;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

public class Request {
    private final LinkedHashMap fields = new LinkedHashMap();

    void put(String name, String value) {
        fields.putIfAbsent(name, value);
    }

    public String getParameter(String name) {
        return (String) fields.get(name);
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(fields.keySet());
    }
}
