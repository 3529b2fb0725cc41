package com.fenrovex.csr.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows one image, read from a class path resource of that name next to this class or else from a
 * file of that name in the working directory. An image that can't be read leaves a blank area of
 * the default size.
 */
public class ImageComponent extends Component {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(ImageComponent.class);

    private static final Dimension DEFAULT_SIZE = new Dimension(100, 100);

    private BufferedImage img;

    public ImageComponent(String imageName) {
        try {
            // A relative name resolves against this class's package, and a name starting with "/"
            // resolves from the class path root.
            URL resource = ImageComponent.class.getResource(imageName);
            if (resource != null) {
                // ImageIO.read returns null when no reader handles the format, so img can stay
                // null without a warning.
                img = ImageIO.read(resource);
            } else if (new File(imageName).isFile()) {
                img = ImageIO.read(new File(imageName));
            } else {
                log.warn("Image not found: " + imageName);
            }
        } catch (IOException e) {
            // A read failure is only logged. The component is still built and shows the blank
            // default area.
            log.warn("Could not read image " + imageName + ": " + e.getMessage());
        }
    }

    @Override
    public void paint(Graphics g) {
        if (img != null) {
            // Drawn at the origin at the image's own size, not scaled to the component's bounds.
            g.drawImage(img, 0, 0, null);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        if (img == null) {
            // An image that did not load still takes 100 by 100 in layouts.
            return DEFAULT_SIZE;
        }
        return new Dimension(img.getWidth(), img.getHeight());
    }
}
