/* Stand-in for the Fragmentation library (me.yokeyword.fragmentation): a fragment that reports when it
   becomes visible to the user (resumed, not hidden, visible hint set, parent visible) or stops being so,
   and runs onLazyInitView once before it is first visible. */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class SupportFragment extends Fragment {
    private boolean mResumed, mVisible, mLazyDone;
    private Bundle mSavedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    private void updateVisible() {
        Fragment parent = getParentFragment();
        boolean v = mResumed && !isHidden() && getUserVisibleHint()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).isSupportVisible());
        if (v == mVisible) return;
        mVisible = v;
        if (v) {
            if (!mLazyDone) {
                mLazyDone = true;
                onLazyInitView(mSavedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof SupportFragment) ((SupportFragment) f).updateVisible();
            }
        }
    }

    public boolean isSupportVisible() {
        return mVisible;
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    /** Finds a fragment of the class in the host activity's fragment manager. */
    public <T extends SupportFragment> T findFragment(Class<T> cls) {
        return getActivity() == null ? null : SupportActivity.find(getActivity().getSupportFragmentManager(), cls);
    }
}
