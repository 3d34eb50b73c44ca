package com.siemens.mp.game;

/** Stand-in for Siemens' com.siemens.mp.game.Melody, played by the phone's buzzer: says what it would play. */
public class Melody {

    private String notes;

    Melody(String notes) {
        this.notes = notes;
    }

    public void play() {
        System.out.println("Melody: " + notes);
    }
}
