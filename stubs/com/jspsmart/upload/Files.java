// Stands in for com.jspsmart.upload.Files (jspSmartUpload): the uploaded files of a multipart request.
package com.jspsmart.upload;

import java.util.ArrayList;

public class Files {
    private final ArrayList files = new ArrayList();

    void add(File f) {
        files.add(f);
    }

    public File getFile(int index) {
        return (File) files.get(index);
    }
}
