// Working replacement for the Fragmentation library (me.yokeyword) animator holder; the library is not served.
package me.yokeyword.fragmentation.anim;

/**
 * The four transition animation resources a fragment uses when it is started and popped.
 * A value of 0 means no animation. SupportFragment.start hands them to
 * FragmentTransaction.setCustomAnimations.
 */
public class FragmentAnimator {
    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
