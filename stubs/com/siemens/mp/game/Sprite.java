/*
 * Paints and collides frames by plain rectangle overlap; this stub does not store the frame count
 * passed to its constructor.
 */
package com.siemens.mp.game;

/**
 * Stand-in for Siemens' com.siemens.mp.game.Sprite (the phone's API, served by no registry):
 * frames of 1-bit pixels with a mask, one after another, each width x height.
 */
public class Sprite {

    private byte[] pixels;
    private byte[] mask;
    private int pixelOffset, maskOffset;
    private int width, height;
    private int x, y, frame;
    private int collisionX, collisionY, collisionWidth, collisionHeight;

    public Sprite(byte[] pixels, int pixelOffset, int width, int height, byte[] mask, int maskOffset, int frames) {
        this.pixels = pixels;
        this.pixelOffset = pixelOffset;
        this.width = width;
        this.height = height;
        this.mask = mask;
        this.maskOffset = maskOffset;
        setCollisionRectangle(0, 0, width, height);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getXPosition() {
        return x;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setCollisionRectangle(int x, int y, int width, int height) {
        collisionX = x;
        collisionY = y;
        collisionWidth = width;
        collisionHeight = height;
    }

    public boolean isCollidingWith(Sprite other) {
        int left = x + collisionX;
        int top = y + collisionY;
        int otherLeft = other.x + other.collisionX;
        int otherTop = other.y + other.collisionY;
        return left < otherLeft + other.collisionWidth && otherLeft < left + collisionWidth
                && top < otherTop + other.collisionHeight && otherTop < top + collisionHeight;
    }

    void paint(ExtendedImage image, int dx, int dy) {
        int frameBytes = width * height / 8;
        image.draw(pixels, pixelOffset + frame * frameBytes, mask, maskOffset + frame * frameBytes,
                x + dx, y + dy, width, height);
    }
}
