/*
 * Fills the internet tab with one child fragment: an InternetInfosFragment when the plan has an
 * internet plan list, or an InternetLoginFragment when it does not. It shares a container layout
 * with the bills tab. Children are found by class-name tag in the child fragment manager, so one
 * that exists is reused. showLoading puts in a LoadingFragment and keeps it, so the next
 * refreshPlan ends the loading through endLoading, which picks the child again for the new plan.
 * An infos child that is showing receives new plans directly.
 */
package pf.isi.ViniConso.AccountFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pf.isi.ViniConso.AccountFragment.InternetFragment.InternetInfosFragment;
import pf.isi.ViniConso.AccountFragment.InternetFragment.InternetLoginFragment;
import pf.isi.ViniConso.R;
import pf.isi.ViniConso.model.Plan;

public class InternetMainFragment extends Fragment {
    /**
     * The current child or the loader; refreshPlan chooses between forwarding and endLoading from
     * its type.
     */
    private Fragment fragment;
    private Plan plan;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment takes its saved plan, so onViewCreated picks the child that was shown.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if(args != null)
            plan = args.getParcelable("plan");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the plan survives recreation. onCreate reads it back in place of the copy
        // taken from the arguments.
        outState.putParcelable("plan", plan);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            plan = savedInstanceState.getParcelable("plan");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vinipass_facturation_main_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only a newly constructed child is added, tagged with its class name for later lookups.
        if(initFragment(fragmentManager)){
            transaction.add(R.id.facturation_frame_container,fragment,fragment.getClass().getName()).commit();
        }else{
            transaction.show(fragment);
        }
    }

    /**
     * Points fragment at the child suited to the plan and returns true only when that child had to
     * be constructed.
     */
    public boolean initFragment(FragmentManager fragmentManager){
        boolean createdFragment = false;
        // A null plan, or a plan whose internet list is null, leads to the login child; an empty
        // list still shows the infos child.
        if(plan != null && plan.getInternetPlanArrayList() != null){
            // An infos child that already exists receives the current plan rather than being
            // replaced.
            fragment = fragmentManager.findFragmentByTag(InternetInfosFragment.class.getName());
            if(fragment == null) {
                Bundle bundle = new Bundle();
                fragment = new InternetInfosFragment();
                bundle.putParcelable("plan",plan);
                fragment.setArguments(bundle);
                createdFragment = true;
            } else {
                ((InternetInfosFragment)fragment).refreshPlan(plan);
            }
        }else{
            fragment = fragmentManager.findFragmentByTag(InternetLoginFragment.class.getName());
            if(fragment == null){
                // The login child gets no arguments.
                fragment = new InternetLoginFragment();
                createdFragment = true;
            }
        }
        return createdFragment;
    }

    public void showLoading(){
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out);
        LoadingFragment loadingFragment = new LoadingFragment();
        // Kept so that refreshPlan ends the loading with the plan it gets.
        fragment = loadingFragment;
        // The loader has no tag, so initFragment never picks it up by lookup.
        fragmentTransaction.replace(R.id.facturation_frame_container, loadingFragment);
        fragmentTransaction.commit();
    }

    public void endLoading(Plan plan){
        this.plan = plan; // update the plan
        FragmentManager fragmentManager = getChildFragmentManager();
        // Its result is ignored because replace below works for a new child and an existing one
        // alike.
        initFragment(fragmentManager);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out);
        // The class-name tag lets later initFragment calls find this child again.
        fragmentTransaction.replace(R.id.facturation_frame_container,fragment,fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    public void refreshPlan(Plan plan){
        this.plan = plan;
        // With the login child showing, only the field is updated; the child is chosen again on
        // the next onViewCreated or endLoading.
        if(fragment != null && fragment instanceof InternetInfosFragment){
            ((InternetInfosFragment)fragment).refreshPlan(plan);
        } else if(fragment != null && fragment instanceof LoadingFragment){
            endLoading(plan);
        }
    }
}
