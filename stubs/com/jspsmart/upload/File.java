// Stands in for com.jspsmart.upload.File (jspSmartUpload): one uploaded file held in memory.
package com.jspsmart.upload;

public class File {
    private final String fileName;
    private final byte[] data;

    File(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }

    public boolean isMissing() {
        return fileName.length() == 0 && data.length == 0;
    }

    public int getSize() {
        return data.length;
    }

    public byte getBinaryData(int index) {
        return data[index];
    }
}
