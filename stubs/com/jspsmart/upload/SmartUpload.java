// Stands in for com.jspsmart.upload.SmartUpload (jspSmartUpload, not on Maven Central): hands on to commons-fileupload.
package com.jspsmart.upload;

import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class SmartUpload {
    private HttpServletRequest request;
    private long maxFileSize = -1;
    private final Request params = new Request();
    private final Files files = new Files();

    public void initialize(ServletConfig config, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        this.request = request;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void upload() throws ServletException {
        ServletFileUpload fu = new ServletFileUpload(new DiskFileItemFactory());
        fu.setFileSizeMax(maxFileSize);
        fu.setHeaderEncoding(request.getCharacterEncoding());
        try {
            List items = fu.parseRequest(request);
            for (Iterator it = items.iterator(); it.hasNext();) {
                FileItem item = (FileItem) it.next();
                if (item.isFormField()) {
                    String enc = request.getCharacterEncoding();
                    params.put(item.getFieldName(), enc == null ? item.getString() : item.getString(enc));
                } else {
                    files.add(new File(item.getName(), item.get()));
                }
            }
        } catch (Exception e) {
            throw new ServletException(e.getMessage(), e);
        }
    }

    public Request getRequest() {
        return params;
    }

    public Files getFiles() {
        return files;
    }
}
