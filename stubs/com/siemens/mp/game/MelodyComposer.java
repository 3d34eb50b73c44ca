package com.siemens.mp.game;

/**
 * Stand-in for Siemens' com.siemens.mp.game.MelodyComposer: tones count semitones from C0,
 * lengths 0..6 are 1/1 .. 1/64 of a bar.
 */
public class MelodyComposer {

    private static final String[] TONES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    private int bpm;
    private StringBuffer notes = new StringBuffer();

    public void setBPM(int bpm) {
        this.bpm = bpm;
    }

    public void appendNote(int tone, int length) {
        notes.append(TONES[tone % 12]).append(tone / 12).append(" 1/").append(1 << length).append(' ');
    }

    public Melody getMelody() {
        return new Melody(notes + "at " + bpm + " bpm");
    }
}
