// Working replacement for the Fragmentation library (me.yokeyword), built on the support FragmentManager; the library is not served.
package me.yokeyword.fragmentation;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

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

    /** The shown fragment on top of the activity's stack, or null. */
    public SupportFragment getTopFragment() {
        return SupportFragment.topOf(getSupportFragmentManager());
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
