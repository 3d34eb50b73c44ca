/*
 * Runs one fighter as a state machine that is advanced one tick per run() call. Actions come from
 * input or from cpuMove(), which call attack, block, jump, crouchStart and the step methods to set
 * state and counters. Each tick then moves x, advances the jump height and counts down durations.
 * It clamps x against the opponent's sprite and the arena edges, recomputes the attacking and
 * blocking flags, and finally writes the frame and collision rectangle into parent.playerSpr or
 * parent.enemySpr. Stats come from setSkills, and sizes come from Fight tables indexed by id (this
 * fighter) and id_e (the opponent), which init() chooses using parent.level.
 */
import java.util.Random;

public class FightObject {
    /**
     * Values held in state; setPlayerFrame maps each one to a sprite frame and a body-part code.
     */
    final int STAND = 0;
    final int WALK = 1;
    final int JUMP = 2;
    final int CROUCH = 3;
    final int ATTACK = 4;
    final int CROUCH_ATTACK = 5;
    final int HIT = 6;
    final int CROUCH_HIT = 7;

    FightCanvas parent;
    /**
     * Player 0 drives parent.playerSpr and player 1 drives parent.enemySpr throughout this class.
     */
    byte player = 0;

    static Random rand = new Random();

    int x, y;
    int state, interval;
    /**
     * walking is the sign of the per-tick x step, ±1 on the ground and ±3 in the air, and run()
     * multiplies it by speed; stop_walking drops by one per step call and is reset to 0 by
     * walkReset.
     */
    int walking, stop_walking;
    int walk_state, stand_state;
    boolean crouching;
    boolean jump_up;
    /**
     * 0 means no jump attack, 1 means attacking while moving and 2 means attacking while still;
     * any value above 0 makes run() set attacking.
     */
    int jump_attack_state;
    int jump_pos;
    int attack_dur;
    int attack_type;
    /**
     * CPU difficulty read by cpuMove: 0 skips every even tick, 1 skips every third tick, and any
     * other value never skips; it is also the threshold in the block roll.
     */
    int diff = 0;
    boolean blocking;
    boolean attacking = false;

    public byte energy = 25;
    public byte power = 3;
    public byte speed = 3;
    public byte jump = 10;

    /**
     * Sign of the knock-back push applied in HIT, CROUCH_HIT and a hit taken in the air.
     */
    public int direct = 1;

    /**
     * Reads four entries in the order energy, power, speed, jump, so a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSkills(byte a[]) {
        energy = a[0];
        power = a[1];
        speed = a[2];
        jump = a[3];
    }

    int hit_dur;
    boolean hit_jump;
    int id = 0, id_e = 0;
    int attack_no = 0;

    /**
     * Player 1 gets direct -1, so its knock-back pushes the opposite way from player 0's.
     */
    public FightObject(FightCanvas parent, int player) {
        this.parent = parent;
        this.player = (byte) player;
        if (this.player == 1) {
            direct = -1;
        }
        diff = 0;
        init();
    }

    /**
     * Plays out the death on the calling thread: eight ticks of about 100 ms, each calling run()
     * directly, placing the sprite at y - 20 - jump_pos and repainting. The hit() at step 5 lands
     * mid-jump, so it only sets hit_jump, which gives frame 7 and a drift of speed * direct per
     * tick.
     */
    public void dead() {
        state = STAND;
        jump();
        for (int i = 0; i < 8; i++) {
            if (i == 5) {
                hit();
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            run();
            if (player == 0) {
                parent.playerSpr.setPosition(x, y - 20 - jump_pos);
            } else {
                parent.enemySpr.setPosition(x, y - 20 - jump_pos);
            }
            parent.repaint();
        }
    }

    /**
     * nextInt() % max lies in (-max, max), so flipping the sign gives 0..max-1; for example -9 % 7
     * = -2 becomes 2. A max of 0 throws ArithmeticException.
     */
    public int rand(int max) {
        int r = rand.nextInt() % max;
        if (r < 0) {
            r = -r;
        }
        return r;
    }

    /**
     * Chooses at most one action per tick. A fighter that is being hit does nothing. When the
     * opponent is out of reach, 3 of the 7 rolls close the gap and the rest wait. Otherwise the
     * choice depends on whether the opponent is attacking this tick.
     */
    public void cpuMove() {
        if (isHit()) {
            return;
        }
        switch (diff) {
            // easy
            case 0:
                // interval is advanced by run(), so on easy the CPU acts only on odd ticks.
                if (interval % 2 == 0) {
                    return;
                }
                break;

            // normal
            case 1:
                if (interval % 3 == 0) {
                    return;
                }
                break;

            // hard
            default:
                break;

        }
        // Reach is the opponent's width minus the margin left by this fighter's own 48-pixel
        // frame, plus 3 times the speed skill. Because crouchStart toggles, calling it while
        // crouching makes the fighter stand before it moves.
        if (parent.fightObject.x > x + Fight.bounds[id_e][2] - (48 - Fight.bounds[id][2]) + 3 * Fight.skills[id][2]) {
            if (crouching) {
                crouchStart();
            }
            switch (rand(7)) {
                case 0:
                    jump();
                    stepRight();
                    break;
                case 1:
                    stepRight();
                    break;
                case 2:
                    jump();
                    attack(1);
                    break;
                default:
                    return;
            }
        }
        if (!parent.fightObject.attacking) {
            // Of the 14 outcomes, 0–2 crouch or attack from a crouch, 3 backs off, 4–5 call
            // attack(0), 6–7 call attack(1) and 8–9 jump; 10–13 do nothing.
            switch (rand(14)) {
                case 0:
                case 1:
                case 2:
                    if (crouching) {
                        // Only 2 of the 4 rolls attack; the others leave the fighter crouched.
                        switch (rand(4)) {
                            case 0:
                                attack(0);
                                break;
                            case 1:
                                attack(1);
                                break;
                        }
                    } else {
                        crouchStart();
                    }
                    break;

                case 3:
                    stepLeft();
                    break;

                case 4:
                case 5:
                    attack(0);
                    break;

                case 6:
                case 7:
                    attack(1);
                    break;

                case 8:
                case 9:
                    jump();
                    break;
            }
            return;
        } else {
            // Counts the ticks on which the opponent was seen attacking.
            attack_no++;
            if (rand(3) == 1) {
                // A counter is tried on a 1-in-3 roll, and only outcomes 2–5 of the 10 act.
                // Otherwise a second roll of 0–2 blocks when it is at least diff: always on diff
                // 0, two times in three on diff 1, and one time in three on diff 2.
                switch (rand(10)) {
                    case 2:
                        crouchStart();
                        break;

                    case 3:
                        stepLeft();
                        break;

                    case 4:
                        attack(0);
                        break;

                    case 5:
                        attack(1);
                        break;

                }
            } else if (rand(3) >= diff) {
                block();
            }
            return;
        }
    }

    /**
     * Puts the fighter standing at its start position, with player 0 at x 50 and player 1 at x 0,
     * inside the ranges that checkRange enforces. The character ids are taken from
     * Fight.players[0] and Fight.players[level + 1].
     */
    public void init() {
        state = STAND;
        if (player == 0) {
            id = Fight.players[0];
            id_e = Fight.players[parent.level + 1];
            x = 50;
            y = 48;
        } else {
            id = Fight.players[parent.level + 1];
            id_e = Fight.players[0];
            x = 0;
            y = 48;
        }
        walk_state = 0;
        stand_state = 0;
        stop_walking = 0;
        jump_pos = 0;
        blocking = false;
        attacking = false;
    }

    public boolean isHit() {
        if (state == HIT || state == CROUCH_HIT) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the two fighters from overlapping, then clamps each one to its arena range. The gap
     * equals the opponent's width minus (48 minus own width). For example, widths of 30 (opponent)
     * and 40 (own) give 30 - 8 = 22, so with the enemy sprite at x 10, player 0 is pushed to at
     * least 32. The edge clamps run last, so they win over the gap.
     */
    public void checkRange() {
        if (player == 0 && x < parent.enemySpr.getXPosition() + Fight.bounds[id_e][2] - (48 - Fight.bounds[id][2])) {
            x = parent.enemySpr.getXPosition() + Fight.bounds[id_e][2] - (48 - Fight.bounds[id][2]);
        }
        if (player == 1 && x > parent.playerSpr.getXPosition() - (Fight.bounds[id_e][2] - (48 - Fight.bounds[id][2]))) {
            x = parent.playerSpr.getXPosition() - (Fight.bounds[id_e][2] - (48 - Fight.bounds[id][2]));
        }
        if (player == 0) {
            if (x < -20) {
                x = -20;
            }
            if (x > 50) {
                x = 50;
            }
        } else {
            if (x < 0) {
                x = 0;
            }
            if (x > 65) {
                x = 65;
            }
        }
    }

    /**
     * For Integer.MIN_VALUE the negation overflows, so the result stays negative.
     */
    static int abs(int n) {
        if (n < 0) {
            return -n;
        } else {
            return n;
        }
    }

    /**
     * From STAND or WALK this starts a 2-tick standing attack, and from CROUCH a 3-tick crouching
     * attack. In JUMP it only records jump_attack_state, which lasts until landing. In the other
     * states, an attack already running or a hit, the call does nothing. A button other than 0 or
     * 1 keeps the previous attack_type.
     */
    public void attack(int button) {
        switch (state) {
            case STAND:
            case WALK:
                state = ATTACK;
                attack_dur = 2;
                switch (button) {
                    case 0:
                        attack_type = 0;
                        break;

                    case 1:
                        attack_type = 1;
                        break;

                }
                break;

            case CROUCH:
                state = CROUCH_ATTACK;
                attack_dur = 3;
                switch (button) {
                    case 0:
                        attack_type = 0;
                        break;

                    case 1:
                        attack_type = 1;
                        break;

                }
                break;

            case JUMP:
                if (walking != 0) {
                    jump_attack_state = 1;
                } else {
                    jump_attack_state = 2;
                }
                break;

        }
    }

    /**
     * A block is an attack of type 2 lasting 6 ticks, which run() turns into blocking instead of
     * attacking. It is ignored in the air, while hit or while already attacking.
     */
    public void block() {
        switch (state) {
            case STAND:
            case WALK:
                attack_dur = 6;
                state = ATTACK;
                attack_type = 2;
                break;

            case CROUCH:
                attack_dur = 6;
                state = CROUCH_ATTACK;
                attack_type = 2;
                break;

        }
    }

    /**
     * A standing hit stuns for 4 ticks and a crouching hit for 5. In the air only hit_jump is set,
     * so the jump arc continues with knock-back. A hit during an attack changes nothing.
     */
    public void hit() {
        switch (state) {
            case STAND:
            case WALK:
                state = HIT;
                hit_dur = 4;
                break;

            case JUMP:
                hit_jump = true;
                break;

            case CROUCH:
                state = CROUCH_HIT;
                hit_dur = 5;
                break;

        }
    }

    /**
     * Toggles crouching, except in the air. Leaving a crouch sets WALK, and the next run() turns
     * that into STAND if walking is 0.
     */
    public void crouchStart() {
        if (state == JUMP) {
            return;
        }
        if (crouching) {
            state = WALK;
            crouching = false;
        } else {
            state = CROUCH;
            crouching = true;
        }
    }

    /**
     * With stop_walking negative, run() never zeroes walking, so the walk continues. Once
     * stop_walking is 0 or above, the walk stops on a tick where walk_state + 1 is even: starting
     * from 1 here, that happens on the second tick, when walk_state reaches 3.
     */
    public void stepLeft() {
        walking = -1;
        if (state == JUMP) {
            walking = -3;
        }
        walk_state = 1;
        stop_walking--;
    }

    /**
     * Starting walk_state at 0 means that when stop_walking is 0 or above, the walk stops after
     * one tick, because walk_state becomes 1 and (1 + 1) % 2 is 0.
     */
    public void stepRight() {
        walking = 1;
        if (state == JUMP) {
            walking = 3;
        }
        walk_state = 0;
        stop_walking--;
    }

    /**
     * Returns to CROUCH, STAND or WALK once an action ends, and clears hit_jump and the step
     * count.
     */
    public void walkReset() {
        if (crouching) {
            state = CROUCH;
        } else {
            if (walking == 0) {
                state = STAND;
            } else {
                state = WALK;
            }
        }
        hit_jump = false;
        stop_walking = 0;
    }

    /**
     * Only grounded states can start a jump, which also cancels a crouch. In any other state the
     * call just clears jump_attack_state; in the air, that cancels a pending jump attack.
     */
    public void jump() {
        switch (state) {
            case CROUCH:
            case STAND:
            case WALK:
                jump_up = true;
                jump_attack_state = 0;
                state = JUMP;
                crouching = false;
                break;

            default:
                jump_attack_state = 0;
                break;

        }
    }

    /**
     * Advances one tick and ends by refreshing the sprite frame.
     */
    public void run() {
        interval++;
        switch (state) {
            case STAND:
            case WALK:
                if (walking != 0) {
                    state = WALK;
                    walk_state++;
                    if (stop_walking >= 0) {
                        // The walk stops on ticks where walk_state + 1 is even, once no extra step
                        // presses are pending.
                        if ((walk_state + 1) % 2 == 0) {
                            walking = 0;
                        }
                    }
                    x += walking * speed;
                    checkRange();
                } else {
                    state = STAND;
                    if (interval % 2 == 0) {
                        stand_state++;
                    }
                }
                break;

            case JUMP:
                if (hit_jump) {
                    x += speed * direct;
                }
                if (jump_up) {
                    // Worked example with jump 10: rising gives 10, then 20, which ends the rise
                    // and bumps jump_pos to 21. Falling then gives 11, 1, then -9, which lands at
                    // 0. That makes two ticks up and three ticks down.
                    jump_pos += jump;
                    if (jump_pos >= 2 * jump) {
                        jump_up = false;
                        jump_pos++;
                    }
                } else {
                    jump_pos -= jump;
                    if (jump_pos <= 0) {
                        jump_pos = 0;
                        walking = 0;
                        jump_attack_state = 0;
                        walkReset();
                    }
                }

                // walk
                x += walking * speed;
                break;

            case ATTACK:
                // attack_dur counts the run() calls left; at 0, walkReset ends the attack.
                attack_dur--;
                if (attack_dur == 0) {
                    walkReset();
                }
                break;

            case HIT:
                /* move */
                x += speed * direct;

                // Knock-back is applied on every stun tick, including the last one.
                hit_dur--;
                if (hit_dur == 0) {
                    walkReset();
                }
                break;

            case CROUCH_HIT:
                hit_dur--;
                /* move */
                x += speed * direct;
                if (hit_dur == 0) {
                    walkReset();
                }

                break;

            case CROUCH_ATTACK:
                attack_dur--;
                if (attack_dur == 0) {
                    walkReset();
                }
                break;

        }
        // The clamp runs after every state, so knock-back and jump drift also stay in range.
        checkRange();
        // The flags are rebuilt from state on every tick; cpuMove reads the opponent's attacking
        // flag.
        attacking = false;
        blocking = false;
        if (state == ATTACK || state == CROUCH_ATTACK) {
            if (attack_type == 2) {
                blocking = true;
            } else {
                blocking = false;
                attacking = true;
            }
        }
        // A jump attack counts as attacking until landing clears jump_attack_state.
        if (jump_attack_state > 0) {
            attacking = true;
        }
        setPlayerFrame();
    }

    /**
     * Picks a frame and a body-part code. Fight.bounds[id][part / 3] gives the height and [part +
     * 2] the width. The rectangle sits on the bottom of a sprite of height Fight.sizes[id]. Player
     * 0's rectangle is right-aligned in a 48-pixel frame; player 1's starts at x 0.
     */
    public void setPlayerFrame() {
        int frame = 0;
        int part = 0;

        switch (state) {
            case STAND:
                frame = stand_state % 2;
                part = Fight.S;
                break;

            case WALK:
                frame = walk_state % 2 + 2;
                part = Fight.S;
                break;

            case JUMP:
                if (hit_jump) {
                    // Breaking here leaves part at 0.
                    frame = 7;
                    break;
                }
                if (jump_up) {
                    switch (jump_attack_state) {
                        case 2:
                            frame = 14;
                            break;

                        default:
                            frame = 12;
                            break;

                    }

                } else {
                    switch (jump_attack_state) {
                        case 0:
                            frame = 13;
                            break;

                        case 1:
                            frame = 14;
                            break;

                        case 2:
                            frame = 15;
                            break;

                    }
                }
                part = Fight.S;
                break;
            case CROUCH:
                part = Fight.C;
                frame = 8;
                break;

            case ATTACK:
                // Type 2, the block, matches neither test, so part stays 0; the frames are 4, 5 or
                // 6.
                if (attack_type == 0) {
                    part = Fight.S_K;
                }
                if (attack_type == 1) {
                    part = Fight.S_P;
                }
                frame = attack_type + 4;
                break;

            case CROUCH_ATTACK:
                if (attack_type == 0) {
                    part = Fight.C_K;
                }
                if (attack_type == 1) {
                    part = Fight.C_P;
                }
                // Crouching frames are 9, 10 or 11, again with part left at 0 for a block.
                frame = attack_type + 9;
                break;

            case HIT:
                part = Fight.S;
                frame = 7;
                break;

            case CROUCH_HIT:
                part = Fight.C;
                frame = 12;
                break;

        }
        if (player == 0) {
            parent.playerSpr.setFrame(frame);
            parent.playerSpr.setCollisionRectangle((48 - Fight.bounds[id][part + 2]),
                    Fight.sizes[id] - Fight.bounds[id][part / 3],
                    Fight.bounds[id][part + 2], Fight.bounds[id][part / 3]);
        } else {
            parent.enemySpr.setFrame(frame);
            parent.enemySpr.setCollisionRectangle(0,
                    Fight.sizes[id] - Fight.bounds[id][part / 3], Fight.bounds[id][part + 2], Fight.bounds[id][part / 3]);
        }
    }
}
