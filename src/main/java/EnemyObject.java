/*
 * Simulates the computer-controlled fighter as a per-tick state machine. cpuMove sometimes picks a
 * random step, jump, crouch, attack or block; those action methods only set state and counters.
 * run advances one tick: it moves x, counts down attack and hit timers, and returns to standing,
 * walking or crouching through walkReset. After each tick, run recomputes the attacking and
 * blocking flags and sends a sprite frame to the parent's enemySpr. The position stays between the
 * left edge and just left of the player's sprite.
 */
import java.util.Random;

public class EnemyObject
{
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
     * Shared by all instances.
     */
    static Random rand = new Random();
    /**
     * interval counts calls to run and paces both cpuMove and the idle animation.
     */
    int x, y, state, interval;
    /**
     * walking is the horizontal step per tick in units of speed (±1 on the ground, ±3 in the air).
     * Each step call lowers stop_walking and walkReset sets it back to 0; a walk stops on its own
     * only while stop_walking is not negative.
     */
    int walking, stop_walking, walk_state, stand_state;
    boolean crouching, jump_up;
    int jump_attack_state, jump_pos;
    int attack_dur, attack_type;
    boolean blocking=false;
    boolean attacking=false;
    /**
     * Defaults until setSkills overwrites all four.
     */
    public byte energy = 25;
    public byte power = 3;
    public byte speed = 3;
    public byte jump = 10;
    /**
     * Reads energy, power, speed and jump from the first four entries; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSkills(byte []skls)
    {
        energy = skls[0];
        power = skls[1];
        speed = skls[2];
        jump = skls[3];
    }
    public void cpuMove()
    {
        // Acts only when the tick counter is a multiple of three, because run is what increments
        // interval.
        if(interval%3!=0) return;
        // nextInt can be negative, so the remainder spans -8..8. The local x shadows the position
        // field, which stays untouched.
        int x = rand.nextInt()%9;
        // Negative draws do nothing, so about half of the eligible ticks pass idle, and the nine
        // actions are picked with roughly equal odds.
        if(x<0) return;
        switch(x)
        {
                case 0:
                    {
                        stepLeft();
                    }
                    break;
                case 1:
                    {
                        stepRight();
                    }
                    break;
                case 2:
                    {
                        jump();
                    }
                    break;
                case 3:
                    {
                        crouchStart();
                    }
                        break;
                case 4:
                    {
                        attack(0);
                    }
                    break;
                case 5:
                    {
                        attack(2);
                    }
                    break;
                case 6:
                    {
                        attack(1);
                    }
                    break;
                case 7:
                    {
                        attack(3);
                    }
                    break;
                case 8:
                    {
                        block();
                    }
                    break;
        }
    }
    public EnemyObject(FightCanvas parent)
    {
        this.parent = parent;
        init();
    }
    /**
     * Puts the fighter standing at the left edge at y 48, with no jump, guard or attack flags.
     * walking, crouching, hit_jump and interval keep their values.
     */
    public void init()
    {
        state = STAND;
        x = 0;
        y = 48;
        walk_state = 0;
        stand_state = 0;
        stop_walking = 0;
        jump_pos = 0;
        blocking=false;
        attacking=false;
    }
    public boolean isHit()
    {
        if(state==HIT || state==CROUCH_HIT)
        {
            return true;
        }
        return false;
    }
    public void checkRange()
    {
        // First keeps x at least 5 px left of the player sprite, then clamps it to 0..65. The
        // later clamps win, so with the player at x 3 the enemy ends at 0 rather than -2.
        if(x>parent.playerSpr.getXPosition()-5) x=parent.playerSpr.getXPosition()-5;
        if(x<0) x=0;
        if(x>65) x=65;
    }
    static int abs(int d)
    {
        if(d<0) return -d;
        return d;
    }
    /**
     * Maps the requested move a (0..3) to attack_type 0 or 1, and the mapping differs by stance:
     * standing, 0 and 2 give 1; crouching, 1 and 2 give 1. A standing attack lasts 2 ticks and a
     * crouching one 3. In the air only the jump frame changes: 1 when moving sideways, 2 when
     * going straight up. Every other state, including an ongoing attack or hit, ignores the call.
     */
    public void attack(int a)
    {
        switch(state)
        {
            case JUMP:
                {
                    if(walking!=0)
                    {
                          jump_attack_state = 1;
                    }
                    else
                    {
                        jump_attack_state = 2;
                    }
                }
                break;
            case STAND:
            case WALK:
                {
                    state = ATTACK;
                    attack_dur = 2;
                    switch(a)
                    {
                        case 0:
                            {
                                attack_type=1;
                            }
                            break;
                        case 1:
                            {
                                attack_type=0;
                            }
                            break;
                        case 2:
                            {
                                attack_type=1;
                            }
                            break;
                        case 3:
                            {
                                attack_type=0;
                            }
                            break;
                    }
                }
                break;
            case CROUCH:
                {
                    state = CROUCH_ATTACK;
                    attack_dur = 3;
                    switch(a)
                    {
                        case 0:
                            {
                                attack_type=0;
                            }
                            break;
                        case 1:
                            {
                                attack_type=1;
                            }
                            break;
                        case 2:
                            {
                                attack_type=1;
                            }
                            break;
                        case 3:
                            {
                                attack_type=0;
                            }
                            break;
                    }
                }
                break;
        }
    }
    /**
     * A block reuses the attack states with attack_type 2 for 4 ticks. run turns this into
     * blocking true and attacking false, and setPlayerFrame shows frame 6 when standing or 11 when
     * crouching.
     */
    public void block()
    {
        switch(state)
        {
            case STAND:
            case WALK:
                {
                    attack_dur=4;
                    state=ATTACK;
                    attack_type=2;
                }
                break;
            case CROUCH:
                {
                    attack_dur=4;
                    state=CROUCH_ATTACK;
                    attack_type=2;
                }
                break;
        }
    }
    /**
     * Standing or walking takes a 4-tick knockback and crouching a 5-tick one, each tick moving
     * speed px left; with speed 3 a standing hit pushes back 12 px before clamping. In the air the
     * hit only sets hit_jump, which makes the fighter drift left until landing. Attack, block and
     * hit states ignore it.
     */
    public void hit()
    {
        switch(state)
        {
            case JUMP:
                {
                    hit_jump=true;
                }
                break;
            case STAND:
            case WALK:
                {
                    state=HIT;
                    hit_dur=4;
                }
                break;
            case CROUCH:
                {
                    state=CROUCH_HIT;
                    hit_dur=5;
                }
                break;
        }
    }
    /**
     * Toggles crouching, except mid-jump. Standing up sets WALK, which run turns into STAND on the
     * next tick if walking is 0.
     */
    public void crouchStart()
    {
        if(state==JUMP) return;
        if(crouching)
        {
            state = WALK;
            crouching = false;
        }
        else
        {
            state = CROUCH;
            crouching = true;
        }
    }
    /**
     * Air steps are three times larger. walk_state starts at 1 for left and 0 for right, which
     * also sets the parity of the walk frame.
     */
    public void stepLeft()
    {
        walking = -1;
        if(state==JUMP)
        {
            walking=-3;
        }
        walk_state = 1;
        stop_walking--;
    }
    public void stepRight()
    {
        walking = 1;
        if(state==JUMP)
        {
            walking=3;
        }
        walk_state = 0;
        stop_walking--;
    }
    /**
     * Chooses the resting state from crouching and walking, and clears hit_jump and the
     * stop_walking count. It runs when an attack, hit or jump ends.
     */
    public void walkReset()
    {
        if(crouching) state=CROUCH;
        else
        {
            if(walking==0)
            {
                state=STAND;
            }
            else
            {
                state=WALK;
            }
        }
        hit_jump=false;
        stop_walking=0;
    }
    /**
     * A jump can start only from WALK, STAND or CROUCH. It cancels a crouch and clears any jump
     * attack.
     */
    public void jump()
    {
        switch(state)
        {
            case WALK:
            case STAND:
            case CROUCH:
                {
                    jump_up = true;
                    jump_attack_state = 0;
                    state = JUMP;
                    crouching = false;
                }
                break;
        }
    }
    boolean hit_jump;
    int hit_dur;
    /**
     * Advances one game tick; cpuMove and the frame both depend on the interval it increments.
     */
    public void run()
    {
        interval++;
        switch(state)
        {
            case ATTACK:
                {
                    attack_dur--;
                    if(attack_dur==0)
                    {
                        walkReset();
                    }
                }
                break;
            case CROUCH_ATTACK:
                {
                    attack_dur--;
                    if(attack_dur==0)
                    {
                        walkReset();
                    }
                }
                break;
            case WALK:
            case STAND:
                {
                    if(walking!=0)
                    {
                        state=WALK;
                        // walk_state alternates the walk frame. While stop_walking is not
                        // negative, the walk stops on the next odd value, and x does not move on
                        // that tick.
                        walk_state++;
                        if(stop_walking>=0)
                        {
                            if((walk_state+1)%2==0)
                            {
                                walking=0;
                            }
                        }
                        // With speed 3 a ground step moves 3 px per tick.
                        x += walking*(speed);
                        checkRange();
                    }
                    else
                    {
                        state=STAND;
                        // The idle frame flips every second tick.
                        if(interval%2==0) stand_state++;
                    }
                }
                break;
            case JUMP:
                {
                    // A fighter hit in the air drifts back speed px per tick on top of its own
                    // motion.
                    if(hit_jump) x-=speed;
                    if(jump_up)
                    {
                        // With jump 10, jump_pos goes 10, then 20 (the peak, bumped to 21), then
                        // 11, 1 and -9, which is clamped to 0 on landing; the whole jump takes
                        // five ticks.
                        jump_pos += jump;
                        if(jump_pos>=2*jump)
                        {
                            jump_up = false;
                            jump_pos++;
                        }
                    }
                    else
                    {
                        jump_pos -= jump;
                        if(jump_pos<=0)
                        {
                            jump_pos = 0;
                            // Dropping horizontal motion on landing makes walkReset choose STAND,
                            // since jump() already cleared crouching.
                            walking=0;
                            walkReset();
                        }
                    }
                    // In the air, walking ±3 with speed 3 gives 9 px per tick.
                    x += walking*(speed);
                }
                break;
            case HIT:
                {
                    x-=speed;
                    hit_dur--;
                    if(hit_dur==0)
                    {
                        walkReset();
                    }
                }
                break;
            case CROUCH_HIT:
                {
                    hit_dur--;
                    x-=speed;
                    if(hit_dur==0)
                    {
                         walkReset();
                    }
                }
                break;
        }
        // Clamps again after every state, because hits and jumps also move x.
        checkRange();
        // attacking and blocking are recomputed only here, so they lag the action methods until
        // the next run.
        if(state==ATTACK || state==CROUCH_ATTACK)
        {
            attacking=true;
        }
        else
        {
            attacking=false;
        }
        if((state==CROUCH_ATTACK && attack_type==2) ||
                (state==ATTACK && attack_type==2)        )
        {
            blocking=true;
            attacking=false;
        }
        else
        {
            blocking=false;
        }
        setPlayerFrame();
    }
    /**
     * Frames: 0-1 standing, 2-3 walking, 4-6 standing attack or block by attack_type, 7 hit (also
     * hit in the air), 8 crouching, 9-11 crouching attack or block. Jumps use 12-15: rising shows
     * 14 for a straight-up jump attack and 12 otherwise, falling shows 13, 14 or 15 by
     * jump_attack_state. Frame 12 is reused for a crouching hit.
     */
    public void setPlayerFrame()
    {
        int frame=0;
        switch(state)
        {
            case STAND:
                {
                    frame = stand_state%2;
                }
                break;
            case JUMP:
                {
                    if(hit_jump)
                    {
                        frame = 7;
                    }
                    else
                    if(jump_up)
                    {
                        switch(jump_attack_state)
                        {
                            case 2:
                                {
                                    frame=14;
                                }
                                break;
                            default:
                                {
                                    frame=12;
                                }
                        }
                    }
                    else
                    {
                        switch(jump_attack_state)
                        {
                            case 0:
                                {
                                    frame=13;
                                }
                                break;
                            case 1:
                                {
                                    frame=14;
                                }
                                break;
                            case 2:
                                {
                                    frame=15;
                                }
                                break;
                        }
                    }
                }
                break;
            case ATTACK:
                {
                    frame=attack_type+4;
                }
                break;
            case CROUCH_ATTACK:
                {
                    frame=attack_type+9;
                }
                break;
            case WALK:
                {
                    frame = walk_state%2+2;
                }
                break;
            case CROUCH:
                {
                    frame = 8;
                }
                break;
            case HIT:
                {
                    frame=7;
                }
                break;
            case CROUCH_HIT:
                {
                    frame=12;
                }
                break;
        }
        // Requires the parent's enemySpr to exist.
        parent.enemySpr.setFrame(frame);
    }
}
