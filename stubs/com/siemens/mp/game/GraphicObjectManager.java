package com.siemens.mp.game;

import java.util.Vector;

/**
 * Stand-in for Siemens' com.siemens.mp.game.GraphicObjectManager (the phone's API, served by no registry):
 * paints its sprites, in the order they were added, at their position and frame.
 */
public class GraphicObjectManager {

    private Vector objects = new Vector();

    public void addObject(Sprite sprite) {
        objects.addElement(sprite);
    }

    public void deleteObject(Sprite sprite) {
        objects.removeElement(sprite);
    }

    public void paint(ExtendedImage image, int x, int y) {
        for (int i = 0; i < objects.size(); i++) {
            ((Sprite) objects.elementAt(i)).paint(image, x, y);
        }
    }
}
