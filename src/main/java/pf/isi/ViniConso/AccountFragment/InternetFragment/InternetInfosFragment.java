/*
 * Shows the internet plans of a parcelable Plan as a vertical list, with pull-to-refresh handed
 * back to the host activity. The host must implement onAccountRefreshListener, which onAttach
 * checks. The plan is read from the arguments in onCreate and saved and restored through the
 * instance state. Each pull calls onAccountRefresh, and the spinner keeps turning until the host
 * passes a new plan to refreshPlan. The adapter reads the fragment's plan field each time it
 * counts or binds rows, so refreshPlan only has to swap the field and notify the adapter. Each
 * plan row builds its own list of detail views inside a LinearLayout instead of a nested
 * RecyclerView.
 */
package pf.isi.ViniConso.AccountFragment.InternetFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pf.isi.ViniConso.R;
import pf.isi.ViniConso.model.InternetPlan;
import pf.isi.ViniConso.model.Plan;
import pf.isi.ViniConso.model.PlanInfos;

public class InternetInfosFragment extends Fragment
{

// The container Activity must implement this interface so the frag can deliver messages
    public interface onAccountRefreshListener {
        public void onAccountRefresh();
    }

// Global variables
    private onAccountRefreshListener mCallback;

    private Context mContext;

    /**
     * Built in onCreate, which runs before onViewCreated, so the adapter already exists when the
     * RecyclerView is given it.
     */
    private MyInternetListAdapter mAdapter;

    /**
     * Shared with the inner adapter, which reads it on every count and bind instead of holding its
     * own copy.
     */
    private Plan plan ;

    /**
     * Set in onViewCreated, so refreshPlan must check it for null when it is called before the
     * view exists.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

// OnCreateView

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vinipass_internet_layout, container, false);
        //false = ne pas attacher le layout avec le parent maintenant
    }

// onViewCreated

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Setup swipe to refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.root);

        //Setup Recycler View
        mRecyclerView = (RecyclerView) view.findViewById(R.id.internet_plan_list);
        // mContext is the activity captured in onCreate.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The spacer drawable is used as the divider between rows.
        dividerItemDecoration.setDrawable( getContext().getResources().getDrawable( R.drawable.spacer ));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setAdapter(mAdapter);

   // swipe to refresh establish the action to do
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Only the host is asked to reload. The spinner stops only when
                        // refreshPlan runs, so if the host never calls it the spinner keeps
                        // turning.
                        mCallback.onAccountRefresh();
                    }
                }
        );

    }

// onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Context reference
        mContext = getActivity();

        //Bundle arguments
        Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with a
        // "plan" argument. When the fragment is recreated, onActivityCreated later replaces this
        // value with the saved one.
        plan = args.getParcelable("plan");
        mAdapter = new MyInternetListAdapter(mContext);
    }

// onSaveInstanceState
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the current plan keeps a plan passed by refreshPlan, not the original argument.
        outState.putParcelable("plan", plan);
    }

// onActivityCreated Bundle if possible
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onCreate and onViewCreated, but rows read the field when they bind, so
            // the list still shows the restored plan.
            plan = savedInstanceState.getParcelable("plan");
        }
    }

// onAttach to the main activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the cast fails, the exception is thrown again with a message naming the interface
            // the activity lacks.
            mCallback = (onAccountRefreshListener) context;

        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement onAccountRefreshListener");
        }
    }

// Refresh plan
    public void refreshPlan ( Plan p) {

        // The field is replaced even when the view does not exist yet. If this runs before
        // onCreate, onCreate overwrites it with the argument plan.
        plan = p;

        // The adapter only needs a notification, because it reads the plan field again on each
        // count and bind.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Ends the spinner started by a swipe, whether or not the new plan is null.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public class MyInternetListAdapter extends RecyclerView.Adapter {

        private Context mContext;
        /**
         * Compile-time constants, so they may be declared static inside this inner class.
         */
        private final static int VIEW_TYPE_MAIN = 0;
        private final static int VIEW_TYPE_EMPTY = 1;

        MyInternetListAdapter(Context context) {

            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder vh;

            // The empty layout is inflated with the parent so it takes its layout params, but it
            // is not attached; the RecyclerView attaches it.
            if (viewType == VIEW_TYPE_EMPTY) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.vinipass_internet_empty, parent, false);
                vh = new PlanEmptyViewHolder(v);
            } else {
                View v = LayoutInflater.from(mContext).inflate(R.layout.vinipass_internet_row, parent, false);
                vh = new PlanMainViewHolder(v);
            }

            return vh;
        }

        // One "empty" row is shown when the plan has no internet plan
        @Override
        public int getItemCount() {
            // A null plan or list gives 0 rows. An empty list gives 1 row, the empty placeholder.
            // Otherwise there is one row per plan: 3 internet plans give 3 rows.
            return plan != null && plan.getInternetPlanArrayList() != null ? plan.getInternetPlanArrayList().size() == 0 ? 1 : plan.getInternetPlanArrayList().size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets the same type. With an empty list, position 0 is the
            // placeholder. With a non-empty list, every row is a main row.
            if (plan.getInternetPlanArrayList().size() == 0) {
                return VIEW_TYPE_EMPTY;
            } else {
                return VIEW_TYPE_MAIN;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Placeholder holders have nothing to bind.
            if (holder instanceof PlanMainViewHolder) {
                //for your data set
                InternetPlan data = plan.getInternetPlanArrayList().get(position);
                PlanDetailViewHolder pvh;

                ((PlanMainViewHolder) holder).plan_opt_number.setText(data.getOptNumber() );
                ((PlanMainViewHolder) holder).plan_date.setText(      data.getDateUpdated() );

                // Both branches set visibility because holders are recycled. Without the GONE
                // branch, a row without a box number could show a box icon and number left over
                // from another plan.
                if (data.getToIPNumber() != null && (data.getToIPNumber().length() > 0)) {
                    ((PlanMainViewHolder) holder).plan_box_icon.setVisibility(View.VISIBLE);
                    ((PlanMainViewHolder) holder).plan_box_number.setVisibility(View.VISIBLE);
                    ((PlanMainViewHolder) holder).plan_box_number.setText(data.getToIPNumber());
                } else {
                    ((PlanMainViewHolder) holder).plan_box_icon.setVisibility(View.GONE);
                    ((PlanMainViewHolder) holder).plan_box_number.setVisibility(View.GONE);
                }
                ((PlanMainViewHolder) holder).plan_detail_title.setText( data.getTitle() );

                //Remove all component
                ((PlanMainViewHolder) holder).plan_detail_info_list.removeAllViews(); //Remove previous data

                // The detail views of a recycled row were removed just above, so each bind
                // rebuilds the list from this plan only. Otherwise the details of earlier plans
                // would pile up.
                for (PlanInfos planInfo : data.getPlanInfosArrayList() ) {

                    // The title check ignores case. A "Vini Spot" entry uses the red layout and
                    // keeps that layout's own icon.
                    if ( planInfo.getTitle().equalsIgnoreCase("Vini Spot") ) {
                        View v = LayoutInflater.from(mContext).inflate(R.layout.vinipass_plan_detail_red, ((PlanMainViewHolder) holder).plan_detail_info_list, false);
                        pvh = new PlanDetailViewHolder(v);

                    } else {
                        View v = LayoutInflater.from(mContext).inflate(R.layout.vinipass_plan_detail, ((PlanMainViewHolder) holder).plan_detail_info_list, false);
                        pvh = new PlanDetailViewHolder(v);

                        // A case-insensitive "Hors Forfait" subtitle gets the clock icon, and
                        // every other subtitle gets the phone icon.
                        if (planInfo.getSubTitle().equalsIgnoreCase("Hors Forfait")) {
                            pvh.internet_plan_detail_icon.setImageResource(R.drawable.ic_clock);
                        } else {
                            pvh.internet_plan_detail_icon.setImageResource(R.drawable.ic_phone_square);
                        }
                    }

                    // Both layouts must hold the same view ids, because the same holder class
                    // reads either one.
                    pvh.data_plan_detail_infos_info.setText(planInfo.getInfo());
                    pvh.data_plan_detail_infos_title.setText(planInfo.getTitle());
                    pvh.data_plan_detail_infos_subtitle.setText(planInfo.getSubTitle());

                    ((PlanMainViewHolder) holder).plan_detail_info_list.addView(pvh.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                }
            }
        }
    // A view holder is returned to save the views.
        class PlanMainViewHolder extends RecyclerView.ViewHolder {
            ImageView plan_box_icon;

            TextView plan_opt_number;
            TextView plan_date;
            TextView plan_box_number;
            TextView plan_detail_title;

            LinearLayout plan_detail_info_list;

            PlanMainViewHolder(View v) {
                super(v);

                plan_box_icon = (ImageView)v.findViewById(R.id.plan_box_icon);

                plan_opt_number = (TextView)v.findViewById(R.id.plan_opt_number);
                plan_date = (TextView)v.findViewById(R.id.plan_date);
                plan_box_number = (TextView)v.findViewById(R.id.plan_box_number);

                plan_detail_title = (TextView)v.findViewById(R.id.plan_detail_title);

                plan_detail_info_list = (LinearLayout)v.findViewById(R.id.plan_detail_info_list);

            }
        }

        class PlanEmptyViewHolder extends RecyclerView.ViewHolder {
            PlanEmptyViewHolder(View v) {
                super(v);
            }
        }

        /**
         * Used here only to find the views of each inflated detail entry. Its itemView is added to
         * the row's LinearLayout and is never bound by the RecyclerView.
         */
        class PlanDetailViewHolder extends RecyclerView.ViewHolder {

            ImageView internet_plan_detail_icon; //custom
            TextView data_plan_detail_infos_info;
            TextView data_plan_detail_infos_title;
            TextView data_plan_detail_infos_subtitle;

            PlanDetailViewHolder(View v) {
                    super(v);

                    internet_plan_detail_icon           = (ImageView)v.findViewById(R.id.data_plan_detail_icon);
                    data_plan_detail_infos_info         = (TextView)v.findViewById(R.id.data_plan_detail_infos_info);
                    data_plan_detail_infos_title        = (TextView)v.findViewById(R.id.data_plan_detail_infos_title);
                    data_plan_detail_infos_subtitle     = (TextView)v.findViewById(R.id.data_plan_detail_infos_subtitle);
            }
        }
    }
}
