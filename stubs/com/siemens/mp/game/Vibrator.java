package com.siemens.mp.game;

/** Stand-in for Siemens' com.siemens.mp.game.Vibrator, the phone's vibrator: says what the phone would do. */
public class Vibrator {

    public static void triggerVibrator(int duration) {
        System.out.println("Vibrator: " + duration + " ms");
    }
}
