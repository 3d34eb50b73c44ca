package com.siemens.mp.game;

/** Stand-in for Siemens' com.siemens.mp.game.Light, the phone's backlight: says what the phone would do. */
public class Light {

    public static void setLightOn() {
        System.out.println("Light: on");
    }

    public static void setLightOff() {
        System.out.println("Light: off");
    }
}
