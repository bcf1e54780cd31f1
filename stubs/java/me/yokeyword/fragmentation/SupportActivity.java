/* Stand-in for the Fragmentation library (me.yokeyword.fragmentation): an activity hosting root
   fragments that are shown and hidden in one container, with back handling through onBackPressedSupport. */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    /** Adds all fragments to the container (tagged by class name) and shows only the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... fragments) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.add(containerId, fragments[i], fragments[i].getClass().getName());
            if (i != showPosition) ft.hide(fragments[i]);
        }
        ft.commitAllowingStateLoss();
    }

    /** Shows the fragment and hides the other fragments in its container. */
    public void showHideFragment(SupportFragment show) {
        if (show == null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            if (f != show && f.getId() == show.getId() && !f.isHidden()) ft.hide(f);
        }
        ft.show(show).commitAllowingStateLoss();
    }

    public <T extends SupportFragment> T findFragment(Class<T> cls) {
        return find(getSupportFragmentManager(), cls);
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        Fragment f = fm.findFragmentByTag(cls.getName());
        if (cls.isInstance(f)) return cls.cast(f);
        for (Fragment g : fm.getFragments()) {
            if (g.getClass() == cls) return cls.cast(g);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /** Default back: pops the fragment back stack, or finishes when it is empty. */
    public void onBackPressedSupport() {
        super.onBackPressed();
    }
}
