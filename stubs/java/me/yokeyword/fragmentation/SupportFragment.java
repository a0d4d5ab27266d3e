// Working replacement for the Fragmentation library (me.yokeyword), built on the support FragmentManager; the library is not served.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * A fragment that can start other fragments on its own container and pop back.
 *
 * <ul>
 * <li>{@link #start}: adds the new fragment on the same container, hides this one and puts the
 * step on the back stack, so {@link #pop} (or the back key) shows this one again.</li>
 * <li>{@link #startForResult}: the same, and when the started fragment is popped its starter
 * gets {@link #onFragmentResult} with the code and bundle the started one gave to
 * {@link #setFragmentResult} (default {@link Activity#RESULT_CANCELED} and null).</li>
 * <li>{@link #startWithPop}: opens the new fragment in place of this one.</li>
 * <li>A fragment that is a page of a ViewPager starts through its parent fragment (a page
 * container cannot hold a second fragment); the parent then also receives the result.</li>
 * </ul>
 */
public class SupportFragment extends Fragment {
    private static final String TAG = "Fragmentation";
    private static final String ARG_REQUEST_CODE = "fragmentation_arg_request_code";
    private static final String STATE_RESULT_CODE = "fragmentation_state_result_code";
    private static final String STATE_RESULT_DATA = "fragmentation_state_result_data";
    private static final int NO_REQUEST = Integer.MIN_VALUE;

    /** The host activity, set in onAttach. */
    protected FragmentActivity _mActivity;

    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;
    /** Starter for a result when it lives in another FragmentManager (not kept across recreation). */
    private SupportFragment resultTarget;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            _mActivity = (FragmentActivity) context;
        } else if (getActivity() != null) {
            _mActivity = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            resultCode = savedInstanceState.getInt(STATE_RESULT_CODE, Activity.RESULT_CANCELED);
            resultData = savedInstanceState.getBundle(STATE_RESULT_DATA);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_RESULT_CODE, resultCode);
        if (resultData != null) {
            outState.putBundle(STATE_RESULT_DATA, resultData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed from its manager (popped), not just destroyed with the activity.
        if (isRemoving()) {
            deliverResult();
        }
    }

    /** The animations used when this fragment is started and popped. Default: none. */
    protected FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    /** Opens {@code toFragment} over this one, on the same container, with a back-stack step. */
    public void start(SupportFragment toFragment) {
        SupportFragment host = startHost();
        if (host != null) {
            host.startOnContainer(toFragment);
        }
    }

    /**
     * Opens {@code toFragment} like {@link #start}; when it is popped, the starter's
     * {@link #onFragmentResult} receives {@code requestCode} and the result it set.
     */
    public void startForResult(SupportFragment toFragment, int requestCode) {
        SupportFragment host = startHost();
        if (host == null) {
            return;
        }
        Bundle args = toFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            toFragment.setArguments(args);
        }
        args.putInt(ARG_REQUEST_CODE, requestCode);
        toFragment.setTargetFragment(host, requestCode);
        toFragment.resultTarget = host;
        host.startOnContainer(toFragment);
    }

    /**
     * Opens {@code toFragment} in place of this one: this one is popped, so the back key on
     * {@code toFragment} returns to the fragment that was below this one. On a root fragment
     * (nothing on the back stack) {@code toFragment} becomes the new root.
     */
    public void startWithPop(SupportFragment toFragment) {
        SupportFragment host = startHost();
        if (host == null) {
            return;
        }
        FragmentManager fm = host.getFragmentManager();
        if (fm == null) {
            return;
        }
        String tag = toFragment.getClass().getName();
        int containerId = host.getId();
        if (fm.getBackStackEntryCount() == 0) {
            fm.beginTransaction().remove(host).add(containerId, toFragment, tag)
                    .commitAllowingStateLoss();
            return;
        }
        // The fragment the pop will show again: the one added before host on the same container.
        Fragment below = null;
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.indexOf(host) - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.getId() == containerId) {
                below = f;
                break;
            }
        }
        if (fm.isStateSaved()) {
            Log.w(TAG, "startWithPop after onSaveInstanceState is ignored");
            return;
        }
        fm.popBackStack();
        FragmentTransaction ft = fm.beginTransaction().add(containerId, toFragment, tag);
        if (below != null) {
            ft.hide(below);
        }
        ft.addToBackStack(tag).commitAllowingStateLoss();
    }

    /** The result handed to the starter when this fragment (started for result) is popped. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    /** Called on the starter when a fragment it started for result is popped. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /**
     * Back key, offered first to the top fragment. Return true when handled; the default
     * returns false, so the activity pops the top fragment or finishes.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Pops the last step of this fragment's manager. A root fragment of the activity (nothing on
     * the back stack) closes the activity instead.
     */
    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        if (fm.getBackStackEntryCount() > 0) {
            if (!fm.isStateSaved()) {
                fm.popBackStack();
            }
        } else if (getParentFragment() == null && _mActivity != null && !_mActivity.isFinishing()) {
            _mActivity.finish();
        }
    }

    /** Adds a root fragment to a container of this fragment's child manager (no back-stack step). */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getChildFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    private SupportFragment startHost() {
        SupportFragment host = this;
        // A ViewPager page (or a fragment with no container) starts through its parent fragment.
        while (host.getId() == 0 || isPagerPage(host)) {
            Fragment parent = host.getParentFragment();
            if (!(parent instanceof SupportFragment)) {
                Log.w(TAG, "start: no container to start on from " + this);
                return host.getId() == 0 ? null : host;
            }
            host = (SupportFragment) parent;
        }
        return host;
    }

    private static boolean isPagerPage(Fragment f) {
        View v = f.getView();
        return v != null && v.getParent() instanceof ViewPager;
    }

    private void startOnContainer(SupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            Log.w(TAG, "start: " + this + " is not added");
            return;
        }
        FragmentAnimator toAnim = toFragment.onCreateFragmentAnimator();
        FragmentAnimator fromAnim = onCreateFragmentAnimator();
        if (toAnim == null) {
            toAnim = new DefaultNoAnimator();
        }
        if (fromAnim == null) {
            fromAnim = new DefaultNoAnimator();
        }
        String tag = toFragment.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(toAnim.getEnter(), fromAnim.getExit(),
                fromAnim.getPopEnter(), toAnim.getPopExit());
        ft.add(getId(), toFragment, tag);
        ft.hide(this);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    private void deliverResult() {
        Bundle args = getArguments();
        if (args == null || args.getInt(ARG_REQUEST_CODE, NO_REQUEST) == NO_REQUEST) {
            return;
        }
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        Fragment target = resultTarget != null ? resultTarget : getTargetFragment();
        if (!(target instanceof SupportFragment)) {
            return;
        }
        final SupportFragment starter = (SupportFragment) target;
        final int code = resultCode;
        final Bundle data = resultData;
        resultTarget = null;
        // Posted, so the starter runs its handler after the pop has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (starter.isAdded()) {
                    starter.onFragmentResult(requestCode, code, data);
                }
            }
        });
    }

    /** The fragment on top of {@code fm}: the last added one that is shown and user-visible. */
    static SupportFragment topOf(FragmentManager fm) {
        if (fm == null) {
            return null;
        }
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null) {
            return null;
        }
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()
                    && f.getUserVisibleHint()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    /** Offers the back key to the top child first, then to this fragment. */
    boolean dispatchBackPressed() {
        if (isAdded()) {
            SupportFragment child = topOf(getChildFragmentManager());
            if (child != null && child.dispatchBackPressed()) {
                return true;
            }
        }
        return onBackPressedSupport();
    }
}
