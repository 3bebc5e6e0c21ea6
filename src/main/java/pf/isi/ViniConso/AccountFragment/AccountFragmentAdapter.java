/*
 * Serves three tab pages (mobile, internet and bills) to a ViewPager, and builds each page with
 * the current Plan as its "plan" argument. instantiateItem and destroyItem keep a map, indexed by
 * position, of the page fragments that are alive. updatePlan uses that map to push a new Plan into
 * whichever pages exist, and removeAllfragments uses it to remove them from the fragment manager.
 * The page count and the tab titles both come from the titles list.
 */
package pf.isi.ViniConso.AccountFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import pf.isi.ViniConso.model.Plan;

public class AccountFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * getCount returns the size of this list, so setTitles changes the page count, while getItem
     * builds fragments only for positions 0 to 2.
     */
    private ArrayList<String> titles = new ArrayList<>(Arrays.asList("Mobile", "Internet", "Facture"));
    /**
     * Holds the fragment most recently built by getItem, which is what getItem returns.
     */
    private Fragment mFragment;
    /**
     * Copied into the arguments of each page getItem creates; updatePlan replaces it so pages
     * built later start from the new plan.
     */
    private Plan plan;
    private FragmentManager mFragmentManager;

    // Sparse array to keep track of registered fragments in memory
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public AccountFragmentAdapter(FragmentManager fm, Plan plan) {
        super(fm);
        this.mFragmentManager = fm;
        this.plan = plan;
    }

    /**
     * Only pages currently registered receive the new plan; a page created afterwards gets it
     * through getItem instead.
     */
    public void updatePlan(Plan _plan){
        plan = _plan;
        // The instanceof test makes sure the fragment registered at a position is the expected
        // type before casting it.
        if(registeredFragments.get(0)!= null && registeredFragments.get(0) instanceof AccountViewFragment)
            ((AccountViewFragment)registeredFragments.get(0)).refreshPlan(_plan);
        if(registeredFragments.get(1)!= null && registeredFragments.get(1) instanceof InternetMainFragment)
            ((InternetMainFragment)registeredFragments.get(1)).refreshPlan(_plan);
        if(registeredFragments.get(2)!= null && registeredFragments.get(2) instanceof BillsMainFragment)
            ((BillsMainFragment)registeredFragments.get(2)).refreshPlan(_plan);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        if (position == 0) {
            mFragment = new AccountViewFragment();
            bundle.putParcelable("plan", plan);
            mFragment.setArguments(bundle);
        } else if (position == 1) {
            mFragment = new InternetMainFragment();
            bundle.putParcelable("plan", plan);
            mFragment.setArguments(bundle);
        } else if (position == 2) {
            mFragment = new BillsMainFragment();
            bundle.putParcelable("plan", plan);
            mFragment.setArguments(bundle);
        }
        return mFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps positions past the list, so with three titles position 4 gives
        // titles.get(1), "Internet".
        return titles.get(position % titles.size());
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    public void setTitles(ArrayList<String> _titles) {
        titles = _titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super reuses the fragment the manager still holds for this position and calls getItem
        // only when there is none, so the map always holds the instance that is actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super destroys the page, so the map never points at a fragment that is
        // being torn down.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public void removeAllfragments(){
        // On supprime les fragments
        if(registeredFragments != null && registeredFragments.size() > 0) {
            for (int i=0; i<registeredFragments.size(); i++) {
                Fragment frag = registeredFragments.valueAt(i);
                if (frag != null)
                    mFragmentManager.beginTransaction().remove(frag).commitNowAllowingStateLoss();
            }
            // Emptied so updatePlan and getRegisteredFragment stop reaching the removed fragments.
            registeredFragments.clear();
        }
    }

}
