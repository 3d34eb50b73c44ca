/*
 * Drives the Fight MIDlet end to end inside MicroEmulator's windowless host. start() launches it
 * and waits for the splash screen; each test then presses soft keys, sends key codes or picks menu
 * items through the same handlers the host calls, and checks the screens, counters and printed
 * text that follow. Tests that need the game at a known point stop the round's timer with halt()
 * and move it on themselves through run(), end() or checkCollision(). waitFor() polls to cover the
 * host's own threads, and output() captures what the stubbed phone classes print, so beeps, light
 * and vibration can be checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/** Fight as MicroEmulator runs it, windowless, driven through its own handlers. */
public class FightTest {

    /**
     * The running MIDlet, set by start() and read by every helper; it stays null in a test that
     * fails before start() finishes, which the pause after the test allows for.
     */
    Fight fight;

    /**
     * Pauses the round's timer after each test, so that a fight left running does not keep ticking
     * while the next test starts its own.
     */
    @After
    public void stopTimer() {
        if (fight != null) {
            fight.canvas.pause();
        }
    }

    // ---- the jobs ----

    @Test
    public void startShowsSplashWithStartAndExitAndExitEnds() throws Exception {
        start();
        long painting = System.currentTimeMillis();
        // Paints the splash on a 101 by 80 offscreen image and times it, so a paint that blocks on
        // loading fails here instead of hanging.
        new First(fight).paint(Image.createImage(101, 80).getGraphics());
        assertTrue("the logo is painted without waiting", System.currentTimeMillis() - painting < 1000);
        waitFor(() -> current() == fight.fS && softLabels().contains("Start") && softLabels().contains("Exit"));
        press("Exit");
        // Exit counts as done once the bridge no longer reports this instance as the current
        // MIDlet.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != fight);
    }

    @Test
    public void choosingAFighterLeadsToTheLadder() throws Exception {
        start();
        press("Start");
        waitFor(() -> current() instanceof ChoosePlayerCanvas);
        ChoosePlayerCanvas choose = (ChoosePlayerCanvas) current();
        // As asserted below, these two keys leave the cursor on fighter 4.
        choose.keyPressed(-62);
        choose.keyPressed(-60);
        assertEquals(4, choose.select);
        press("Ok");
        waitFor(() -> current() == fight.betweenScreen);
        // The chosen fighter goes to slot 0, and sorting a copy to 0..5 shows that the six slots
        // hold each fighter once.
        assertEquals(4, Fight.players[0]);
        int[] opponents = Fight.players.clone();
        Arrays.sort(opponents);
        assertEquals("[0, 1, 2, 3, 4, 5]", Arrays.toString(opponents));
    }

    @Test
    public void ladderScrollsAndFightStartsTheRoundAndExitEnds() throws Exception {
        start();
        // Builds the ladder directly, without the chooser, so the scroll can be checked from its
        // first position.
        fight.resetPlayers();
        fight.randomize();
        fight.showBetween();
        waitFor(() -> current() == fight.betweenScreen);
        // Each key moves showY by 10 here: one key takes it from 10 to 20 and the other brings it
        // back to 10.
        fight.betweenScreen.keyPressed(-59);
        assertEquals(20, showY());
        fight.betweenScreen.keyPressed(-60);
        assertEquals(10, showY());
        // With countdown at 0 the round starts without the three counted-down Melody lines that
        // restart prints otherwise, as roundCountsDown shows.
        fight.canvas.countdown = 0;
        press("Fight");
        // Stopped at once, so that the enemy and round number are read before any tick changes
        // them.
        halt(fight.canvas);
        assertSame(fight.canvas, current());
        // The first opponent is the fighter in slot 1, and round reads 2 once the first round is
        // under way.
        assertEquals(Fight.players[1], fight.canvas.enemyObject.id);
        assertEquals(2, fight.canvas.round);
        fight.showBetween();
        press("Exit game");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != fight);
    }

    @Test
    public void roundCountsDownWithBeepsThenTimerAndKeysWork() throws Exception {
        start();
        fight.resetPlayers();
        // Counts Melody lines by splitting: "Melody x Melody y Melody z" splits into 4 pieces, so
        // 4 - 1 = 3 beeps.
        String said = output(() -> fight.restart());
        FightCanvas canvas = fight.canvas;
        assertEquals(3, said.split("Melody").length - 1);
        FightObject cpu = canvas.enemyObject;
        cpu.state = cpu.HIT;
        cpu.hit_dur = 1000; // the CPU fighter stands stunned while the keys are tried
        int time = canvas.cTime;
        // Waits until the clock has dropped and the player is free to move, so that the keys below
        // are not swallowed.
        waitFor(() -> canvas.cTime < time && !canvas.fightObject.isHit());
        canvas.keyPressed(35);
        // Reads a 40 by 16 block at (20, 32) of the game image and counts pure white pixels,
        // ignoring alpha; more than 320 of the 640 must be white.
        int[] message = new int[40 * 16];
        canvas.gameScreen.getImage().getRGB(message, 0, 40, 20, 32, 40, 16);
        int white = 0;
        for (int i = 0; i < message.length; i++) {
            white += (message[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        assertTrue("PAUSED is written on a white box", white > message.length / 2);
        // The first sleep lets a tick already under way finish; after that the clock must hold
        // still for 400 ms.
        Thread.sleep(200);
        int paused = canvas.cTime;
        Thread.sleep(400);
        assertEquals(paused, canvas.cTime);
        canvas.keyPressed(35);
        waitFor(() -> canvas.cTime < paused);
        int x = canvas.fightObject.x;
        // This key must move the player left, so x only has to fall below its value before the
        // press.
        canvas.keyPressed(52);
        waitFor(() -> canvas.fightObject.x < x);
    }

    @Test
    public void rightSoftKeyOpensTheMenuWhoseItemsWork() throws Exception {
        FightCanvas canvas = beginRound();
        // The menu must list its seven items in exactly this order, since the tests below choose
        // them by index.
        canvas.keyPressed(-4);
        List menu = menu();
        assertEquals("Fighting Menu", menu.getTitle());
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = menu.getString(i);
        }
        assertEquals("[Return to game, Restart game, Level: 1, Instructions, Switch light on, Switch sound off, Exit]",
                Arrays.toString(items));
        choose(0);
        waitFor(() -> current() == canvas);
        int time = canvas.cTime;
        waitFor(() -> canvas.cTime < time);
        canvas.keyPressed(-4);
        // Restart game goes back to the fighter chooser and resets the canvas level to 0.
        choose(1);
        waitFor(() -> current() instanceof ChoosePlayerCanvas);
        assertEquals(0, canvas.level);
        fight.showMenu();
        choose(6);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != fight);
    }

    @Test
    public void instructionsShowTheTextAndOkGoesBackToTheMenu() throws Exception {
        start();
        fight.showMenu();
        choose(3);
        waitFor(() -> current() instanceof Instructions);
        // Item 3 opens the instructions; Ok must then go back to a List, the menu.
        assertTrue(((Instructions) current()).instr.getText().contains("Menu is activated by right softKey."));
        press("Ok");
        waitFor(() -> current() instanceof List);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void fighterChoiceWrapsBothWays() throws Exception {
        start();
        ChoosePlayerCanvas choose = new ChoosePlayerCanvas(fight);
        // Pairs of key and expected cursor after it, in order: from the start one key gives 5, so
        // the cursor wraps below 0; the next gives 0, so it wraps above 5.
        int[][] keysAndFighters = {{-61, 5}, {-62, 0}, {-59, 3}, {-60, 0}};
        for (int[] step : keysAndFighters) {
            choose.keyPressed(step[0]);
            assertEquals(step[1], choose.select);
        }
    }

    @Test
    public void ladderScrollStaysWithinItsBounds() throws Exception {
        start();
        fight.showBetween();
        // Fifteen presses overshoot: at 10 per press, ten take showY from 10 to 110, and the rest
        // must be held at that bound, as at 10 going back.
        for (int i = 0; i < 15; i++) {
            fight.betweenScreen.keyPressed(-59);
        }
        assertEquals(110, showY());
        for (int i = 0; i < 15; i++) {
            fight.betweenScreen.keyPressed(-60);
        }
        assertEquals(10, showY());
    }

    @Test
    public void collisionTakesEnergyFullHalfOrNone() throws Exception {
        FightCanvas canvas = beginRound();
        FightObject me = canvas.fightObject;
        FightObject cpu = canvas.enemyObject;
        // Both sprites at one spot, so the rectangles overlap until the enemy moves to -60.
        canvas.playerSpr.setPosition(20, 30);
        canvas.enemySpr.setPosition(20, 30);
        me.state = cpu.state = me.STAND;
        me.crouching = me.blocking = cpu.crouching = cpu.blocking = cpu.attacking = false;
        me.attacking = true;
        me.power = 4;
        cpu.energy = 20;
        canvas.checkCollision();
        // A full hit takes the whole power: 20 - 4 = 16; crouching halves it, 16 - 2 = 14.
        assertEquals("full", 16, cpu.energy);
        // State is set back to STAND before each check, since the already-hit case shows that a
        // fighter in the hit state takes no energy.
        cpu.state = cpu.STAND;
        cpu.crouching = true;
        canvas.checkCollision();
        assertEquals("half when crouching", 14, cpu.energy);
        cpu.state = cpu.STAND;
        cpu.crouching = false;
        cpu.blocking = true;
        canvas.checkCollision();
        assertEquals("none when blocking", 14, cpu.energy);
        cpu.blocking = false;
        cpu.hit();
        canvas.checkCollision();
        assertEquals("none when already hit", 14, cpu.energy);
        cpu.state = cpu.STAND;
        canvas.enemySpr.setPosition(-60, 30);
        canvas.checkCollision();
        assertEquals("none when apart", 14, cpu.energy);

        canvas.enemySpr.setPosition(20, 30);
        me.attacking = false;
        cpu.attacking = true;
        cpu.power = 3;
        me.energy = 20;
        // The CPU's hit of power 3 takes the player from 20 to 17 and makes the stubbed Vibrator
        // print a line.
        String said = output(() -> canvas.checkCollision());
        assertEquals(17, me.energy);
        assertTrue(said.contains("Vibrator"));
    }

    @Test
    public void roundEndsWonLostOrDrawAndAKeyStartsTheNext() throws Exception {
        FightCanvas canvas = beginRound();
        canvas.enemyObject.energy = 0;
        // A single tick with one fighter at zero energy is enough to end the round and count it.
        canvas.run();
        assertEquals("YOU WON", canvas.endString);
        assertEquals(1, canvas.roundWon);
        assertTrue(canvas.roundEnded);
        canvas.countdown = 0;
        // With the round ended, this key starts the next round, which reads 3.
        canvas.keyPressed(53);
        halt(canvas);
        assertFalse(canvas.roundEnded);
        assertEquals(3, canvas.round);

        canvas.fightObject.energy = 0;
        canvas.run();
        assertEquals("YOU LOST", canvas.endString);
        assertEquals(1, canvas.roundLost);
        canvas.countdown = 0;
        canvas.keyPressed(53);
        halt(canvas);

        // With both fighters still standing, a tick at this clock value ends the round as a draw,
        // and neither count moves from 1.
        canvas.cTime = 125;
        canvas.run();
        assertEquals("DRAW", canvas.endString);
        assertEquals(1, canvas.roundWon);
        assertEquals(1, canvas.roundLost);
    }

    @Test
    public void twoRoundsDecideTheFightAndTheLastOpponentEndsTheGame() throws Exception {
        FightCanvas canvas = beginRound();
        // Two won rounds decide the fight: end() sets gameOver and raises the level from 0 to 1.
        canvas.roundWon = 2;
        canvas.end();
        assertTrue(canvas.gameOver);
        assertEquals(1, canvas.level);
        press("Continue");
        waitFor(() -> current() == fight.betweenScreen);
        canvas.countdown = 0;
        press("Fight");
        halt(canvas);
        // The opponent at level 1 is the fighter in slot 2, one slot past the level, as slot 1 was
        // at level 0.
        assertEquals(Fight.players[2], canvas.enemyObject.id);

        // At level 4 a win takes the level to 5, past the last opponent, and only Exit and Restart
        // are offered.
        canvas.level = 4;
        canvas.roundWon = 2;
        canvas.end();
        assertEquals(5, canvas.level);
        waitFor(() -> softLabels().equals("Exit Restart"));

        canvas.level = 0;
        canvas.countdown = 0;
        canvas.restart();
        halt(canvas);
        // Two lost rounds also end the game, but the level stays at 0.
        canvas.roundLost = 2;
        canvas.end();
        assertTrue(canvas.gameOver);
        assertEquals(0, canvas.level);
        waitFor(() -> softLabels().equals("Exit Restart"));
        press("Restart");
        waitFor(() -> current() instanceof ChoosePlayerCanvas);
    }

    @Test
    public void levelItemCyclesTheDifficultyOfTheCpuFighter() throws Exception {
        start();
        fight.showMenu();
        // start() resets the difficulty, so the item starts at Level: 1, and each choice moves it
        // on: labels 2, 3, 1 and diff 1, 2, 0, that is (i + 1) % 3.
        String[] labels = {"Level: 2", "Level: 3", "Level: 1"};
        for (int i = 0; i < labels.length; i++) {
            choose(2);
            assertEquals(labels[i], menu().getString(2));
            assertEquals((i + 1) % 3, fight.canvas.enemyObject.diff);
        }
    }

    @Test
    public void lightAndSoundItemsSwitchTheirLabelAndState() throws Exception {
        FightCanvas canvas = beginRound();
        fight.showMenu();
        // The light item calls the stubbed Light, whose printed line shows the state, and its
        // label then offers the opposite switch.
        assertTrue(output(() -> choose(4)).contains("Light: on"));
        assertEquals("Switch light off", menu().getString(4));
        assertTrue(output(() -> choose(4)).contains("Light: off"));
        assertEquals("Switch light on", menu().getString(4));

        choose(5);
        assertEquals("Switch sound on", menu().getString(5));
        // With sound off, starting a round with a countdown of 1 prints no Melody.
        canvas.countdown = 1;
        assertFalse(output(() -> canvas.start()).contains("Melody"));
        halt(canvas);
        choose(5);
        assertEquals("Switch sound off", menu().getString(5));
        assertTrue(fight.soundOn);
    }

    @Test
    public void jumpAndBlockEndWithTheirMove() throws Exception {
        FightObject me = beginRound().fightObject;
        // The attack is started while in the air, so it is the jump attack that landing must end.
        me.jump();
        me.run();
        me.attack(0);
        me.run();
        assertTrue(me.attacking);
        int highest = 0;
        // At most 10 ticks while still jumping; the highest jump_pos shows that the fighter left
        // the ground.
        for (int i = 0; i < 10 && me.state == me.JUMP; i++) {
            me.run();
            highest = Math.max(highest, me.jump_pos);
        }
        assertTrue(highest > 0);
        assertEquals(0, me.jump_pos);
        assertEquals(me.STAND, me.state);
        assertFalse("the jump attack ends on landing", me.attacking);

        me.block();
        me.run();
        assertTrue(me.blocking);
        // One tick has started the block; six more must end it and return the fighter to STAND.
        for (int i = 0; i < 6; i++) {
            me.run();
        }
        assertEquals(me.STAND, me.state);
        assertFalse("the block ends with its time", me.blocking);
    }

    // ---- helpers ----

    interface Action {
        void run() throws Exception;
    }

    /** Starts Fight in the windowless host, as the phone starts it. */
    void start() throws Exception {
        Fight.difficulty = 0; // the phone starts each MIDlet in a new VM; this host keeps the statics
        Object previous = MIDletBridge.getCurrentMIDlet();
        // Launches Fight on the Siemens device description, loading classes through the system
        // class loader.
        Headless.main(new String[] {"--appclassloader", "system", "--device", "siemens/device.xml", "Fight"});
        // Waits for a new instance, since the MIDlet of an earlier test can still be current.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Fight && MIDletBridge.getCurrentMIDlet() != previous);
        fight = (Fight) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> current() == fight.fS);
    }

    /** A round under way at level 0, its timer stopped so that the test moves it on. */
    FightCanvas beginRound() throws Exception {
        // Level 0 comes from start(); the zeroed countdown and halt() leave the round under way
        // but frozen.
        start();
        fight.resetPlayers();
        fight.canvas.countdown = 0;
        fight.restart();
        halt(fight.canvas);
        return fight.canvas;
    }

    /** Stops the fight's timer, so that the test moves the fight on. */
    static void halt(FightCanvas canvas) throws Exception {
        canvas.pause();
        Thread.sleep(200); // a tick under way when the timer stops still ends
    }

    Displayable current() {
        // The screen Fight has put on its Display, which is where the host's key and command
        // events go.
        return Display.getDisplay(fight).getCurrent();
    }

    List menu() throws Exception {
        // Waits because the menu is shown through the host, not at once.
        waitFor(() -> current() instanceof List);
        return (List) current();
    }

    void choose(int item) throws Exception {
        // Selects the item, then fires List.SELECT_COMMAND straight at Fight's command handler,
        // the command MIDP uses for selection in a List.
        menu().setSelectedIndex(item, true);
        fight.commandAction(List.SELECT_COMMAND, menu());
    }

    String softLabels() {
        // Joins the labels of the soft buttons that carry a command, in the device's order and
        // with single spaces, for example "Exit Restart".
        String labels = "";
        for (Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements(); e.hasMoreElements();) {
            Command command = ((SoftButton) e.nextElement()).getCommand();
            if (command != null) {
                labels += (labels.length() > 0 ? " " : "") + command.getLabel();
            }
        }
        return labels;
    }

    /** Presses the soft key that shows the label, as the host does. */
    void press(String label) throws Exception {
        // Padding with spaces makes only whole words match, so "Exi" can't match "Exit"; the loop
        // below then needs the label to be equal, and if no button's label is, it returns without
        // pressing.
        waitFor(() -> (" " + softLabels() + " ").contains(" " + label + " "));
        for (Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements(); e.hasMoreElements();) {
            Command command = ((SoftButton) e.nextElement()).getCommand();
            if (command != null && command.getLabel().equals(label)) {
                // Goes through the bridge's DisplayAccess with the current screen, the path a real
                // soft-key press takes.
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, current());
                return;
            }
        }
    }

    int showY() throws Exception {
        // showY is read from the ladder screen through reflection, because it is a private field
        // of BattleScreen.
        Field showY = BattleScreen.class.getDeclaredField("showY");
        showY.setAccessible(true);
        return showY.getInt(fight.betweenScreen);
    }

    static String output(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        // Auto-flush sends every println to the buffer at once; the finally block restores
        // System.out even when the action throws.
        System.setOut(new PrintStream(said, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return said.toString();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s, then checks once more so that a timeout fails
        // with its message.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("waited 5 s", condition.call());
    }
}
