/*
 * Streams image bytes kept in the session map "IMAGES_MAP", using the "image" request parameter as
 * the key.
 */
package cn.com.lanbemex.foundation.web;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportImageServlet extends HttpServlet {
    
    public void service(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {
        // When the session has no map or the parameter is missing, the response ends empty.
        Map imagesMap = (Map) request.getSession().getAttribute("IMAGES_MAP");
        if(imagesMap != null) {
            String parmImage = request.getParameter("image");
            if(parmImage == null)
                return;
            // The parameter must name a key in the map; the byte array is sent whole and no
            // content type is set.
            byte[] imageData = (byte[]) imagesMap.get(parmImage);
            response.setContentLength(imageData.length);
            OutputStream sout = response.getOutputStream();
            sout.write(imageData, 0, imageData.length);
            sout.flush();
            sout.close();
        }
    }
}
