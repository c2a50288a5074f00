package cn.com.lanbemex.foundation.web;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.DecimalFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renders a random four-digit verification code as a JPEG image and stores it in the session
 */
public class ShowImageServlet extends HttpServlet {
    /**
     * content type
     */
    private static final String CONTENT_TYPE_JPEG = "image/jpeg";

    /**
     * image width
     */
    private static final int IMAGE_WIDTH = 36;

    /**
     * image height
     */
    private static final int IMAGE_HEIGHT = 18;

    /**
     * font of the code
     */
    private static final Font VERIFY_FONT = new Font("Dialog",Font.BOLD,14);

    /**
     * init
     */
    public void init() throws ServletException {
    }

    /**
     * destroy
     */
    public void destroy() {
    }

    /**
     * doGet
     * @param request
     * @param response
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        //disable caching
        response.setHeader("Cache-Control", "no-store");

        // An Expires date of 0 is the epoch, so caches treat the image as already expired.
        response.setDateHeader("Expires",0);

        response.setContentType(CONTENT_TYPE_JPEG);

        OutputStream out = response.getOutputStream();

        // The canvas is 36 by 18 pixels and holds the four digits drawn in the 14-point font.
        BufferedImage verifyImg = new BufferedImage(IMAGE_WIDTH,IMAGE_HEIGHT,BufferedImage.TYPE_INT_RGB);

        Graphics2D g2 = (Graphics2D) verifyImg.getGraphics();

        //background
        g2.setColor(Color.white);
        g2.fillRect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);

        //text
        g2.setColor(Color.black);
        g2.setFont(VERIFY_FONT);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        //generate the code and keep it in the session
        String verifyCode = generalVerifyCode();
        // The code is stored before drawing, so each request replaces the previous session code
        // even if encoding fails later.
        request.getSession().setAttribute("VERIFYCODE",verifyCode);

        g2.getFontMetrics().getHeight();

        // 14 is the baseline y coordinate, so the glyphs sit above it inside the 18-pixel height.
        g2.drawString(verifyCode, 0, 14);

        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
        encoder.encode(verifyImg);
        out.close();
    }

    /**
     * doPost
     * @param request
     * @param response
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // POST behaves exactly like GET, and each call issues a new code.
        doGet(request, response);
    }

    /**
     * generates a random four-digit code
     * @return String
     */
    public static String generalVerifyCode() {
        // nextInt(10000) gives 0 to 9999, and the "0000" pattern pads with zeros, so 42 becomes
        // "0042" and the code always has four characters.
        int verifyCode = new SecureRandom().nextInt(10000);
        DecimalFormat df = new DecimalFormat("0000");
        return df.format(verifyCode);
    }
}
