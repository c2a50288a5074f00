// Stands in for com.sun.image.codec.jpeg.JPEGImageEncoder (old Sun JDK JPEG codec, gone from the JDK): writes through javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

public class JPEGImageEncoder {
    private final OutputStream out;

    JPEGImageEncoder(OutputStream out) {
        this.out = out;
    }

    public void encode(BufferedImage image) throws IOException {
        if (!ImageIO.write(image, "jpeg", out)) throw new IOException("no JPEG writer");
    }
}
