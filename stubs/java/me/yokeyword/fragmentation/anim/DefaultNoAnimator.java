// Working replacement for the Fragmentation library (me.yokeyword) "no animation" animator; the library is not served.
package me.yokeyword.fragmentation.anim;

/** Starts and pops fragments without any transition animation. */
public class DefaultNoAnimator extends FragmentAnimator {
    public DefaultNoAnimator() {
        super(0, 0, 0, 0);
    }
}
