package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.microemu.DisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Stand-in for Siemens' com.siemens.mp.game.ExtendedImage (the phone's API, served by no registry):
 * a 1-bit picture over a mutable Image. Pixel bytes hold 8 pixels, high bit first, rows top down;
 * a set bit is black, a set mask bit is drawn.
 */
public class ExtendedImage {

    private Image image;

    public ExtendedImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void clear(byte color) {
        Graphics g = image.getGraphics();
        g.setColor(color == 0 ? 0xFFFFFF : 0);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    public void setPixels(byte[] pixels, int x, int y, int width, int height) {
        draw(pixels, 0, null, 0, x, y, width, height);
    }

    public void getPixelBytes(byte[] pixels, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            if (i % 8 == 0) {
                pixels[i / 8] = 0;
            }
            int c = rgb[i];
            if (((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF) < 384) {
                pixels[i / 8] |= 0x80 >> (i % 8);
            }
        }
    }

    /** Draws 1-bit pixels at x, y; where mask is not null, only the pixels whose mask bit is set. */
    void draw(byte[] pixels, int offset, byte[] mask, int maskOffset, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        for (int i = 0; i < rgb.length; i++) {
            if (mask == null || isSet(mask, maskOffset, i)) {
                rgb[i] = isSet(pixels, offset, i) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        image.getGraphics().drawImage(Image.createRGBImage(rgb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static boolean isSet(byte[] bytes, int offset, int i) {
        return (bytes[offset + i / 8] & (0x80 >> (i % 8))) != 0;
    }

    /** Puts the picture on the emulator's screen at once, at x, y from the canvas origin. */
    public void blitToScreen(int x, int y) {
        DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
        MutableImage screen = display.getDisplayImage();
        if (screen == null) {
            return;
        }
        Rectangle origin = ((J2SEDeviceDisplay) display).getDisplayPaintable();
        synchronized (screen) {
            screen.getGraphics().drawImage(image, origin.x + x, origin.y + y, Graphics.TOP | Graphics.LEFT);
        }
        DisplayComponent component = DeviceImpl.getEmulatorContext().getDisplayComponent();
        if (component instanceof JComponent) {
            if (SwingUtilities.isEventDispatchThread()) {
                ((JComponent) component).paintImmediately(origin.x + x, origin.y + y, image.getWidth(), image.getHeight());
            } else {
                ((JComponent) component).repaint(origin.x + x, origin.y + y, image.getWidth(), image.getHeight());
            }
        }
    }
}
