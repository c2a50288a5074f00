// Stands in for com.sun.image.codec.jpeg.JPEGCodec (old Sun JDK JPEG codec, gone from the JDK): hands on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new JPEGImageEncoder(dest);
    }
}
