// Working replacement for the Fragmentation library (me.yokeyword), built on the support FragmentManager; the library is not served.
package me.yokeyword.fragmentation;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * Activity that hosts a stack of {@link SupportFragment}s. The back key is offered to the top
 * fragment (its top child first); if none handles it, the top fragment is popped, and with
 * nothing left to pop the activity finishes.
 */
public class SupportActivity extends AppCompatActivity {

    /** Puts the first fragment into {@code containerId} (no back-stack step). */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** Starts {@code toFragment} from the fragment on top of the activity's stack. */
    public void start(SupportFragment toFragment) {
        SupportFragment top = getTopFragment();
        if (top != null) {
            top.start(toFragment);
        }
    }

    /** Pops the top fragment of the activity's stack (finishes when there is nothing to pop). */
    public void pop() {
        onBackPressedSupport();
    }

    /** The shown fragment on top of the activity's stack, or null. */
    public SupportFragment getTopFragment() {
        return SupportFragment.topOf(getSupportFragmentManager());
    }

    /** The added fragment of class {@code fragmentClass} in the activity's manager, or null. */
    @SuppressWarnings("unchecked")
    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && f.getClass() == fragmentClass) {
                    return (T) f;
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        SupportFragment top = getTopFragment();
        if (top != null && top.dispatchBackPressed()) {
            return;
        }
        onBackPressedSupport();
    }

    /** Back key not handled by a fragment: pop the last step, or finish. */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            if (!fm.isStateSaved()) {
                fm.popBackStack();
            }
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
