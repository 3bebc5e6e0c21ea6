package pf.isi.ViniConso.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pf.isi.ViniConso.AccountFragment.AccountFragmentAdapter;
import pf.isi.ViniConso.R;
import pf.isi.ViniConso.model.Plan;

/**
 * Account view: a pager over the Mobile, Internet and Facture tabs of AccountFragmentAdapter,
 * built from the "plan" argument.
 */
public class AccountFragment extends Fragment {
    private AccountFragmentAdapter accueilAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages are children of this fragment, so they go with it when it is removed.
        Plan plan = getArguments().getParcelable("plan");
        accueilAdapter = new AccountFragmentAdapter(getChildFragmentManager(), plan);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(accueilAdapter);
    }

    public AccountFragmentAdapter getAccueilAdapter() {
        return accueilAdapter;
    }

    /**
     * Pushes a reloaded plan to the pages.
     */
    public void onRefresh(Plan plan) {
        accueilAdapter.updatePlan(plan);
    }

    public void removeAllFragments() {
        accueilAdapter.removeAllfragments();
    }
}
