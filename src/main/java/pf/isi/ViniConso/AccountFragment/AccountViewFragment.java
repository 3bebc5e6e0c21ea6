/*
 * Shows the mobile plan: the number and update date sit above a RecyclerView of plan detail rows.
 * onCreate reads the plan from the arguments and builds the adapter before onViewCreated binds the
 * views. The inner adapter reads the fragment's plan field directly, so refreshPlan only has to
 * swap that field and call notifyDataSetChanged to redraw every row. Pull-to-refresh is forwarded
 * to the host activity, which onAttach requires to implement onAccountRefreshListener, and the
 * spinner stops on the next refreshPlan call.
 */
package pf.isi.ViniConso.AccountFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pf.isi.ViniConso.R;
import pf.isi.ViniConso.model.Plan;
import pf.isi.ViniConso.model.PlanDetails;
import pf.isi.ViniConso.model.PlanInfos;

public class AccountViewFragment extends Fragment {
    /**
     * Shared with MyPlanAdapter, which reads it on every count, view-type and bind call, so
     * replacing it changes what the list shows after the next notify.
     */
    private Plan plan;
    /**
     * The host activity, set in onAttach; it is expected to fetch new data and then call
     * refreshPlan on this fragment.
     */
    private onAccountRefreshListener mCallback;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView planViniNumber;
    private TextView planDate;
    private RecyclerView mRecyclerView;
    private MyPlanAdapter mAdapter;
    /**
     * Taken from the activity in onCreate and used for the layout manager and for inflating rows.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_plan_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // number
        planViniNumber = view.findViewById(R.id.plan_vini_number);
        // plan must be non-null here; onCreate sets it from the arguments before the view exists.
        planViniNumber.setText(plan.getViniNumber());
        // date
        planDate = view.findViewById(R.id.plan_date);
        planDate.setText(plan.getDateUpdated());
        mSwipeRefreshLayout = view.findViewById(R.id.root);
        mRecyclerView = view.findViewById(R.id.plan_detail_list);
        // mContext and mAdapter already exist here because onCreate runs before onViewCreated.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The refresh spinner stays visible until refreshPlan calls
                        // setRefreshing(false).
                        mCallback.onAccountRefresh();
                    }
                }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The arguments must carry a "plan" parcelable, which AccountFragmentAdapter.getItem
        // supplies.
        plan = getArguments().getParcelable("plan");
        // Created here rather than in onViewCreated so refreshPlan can notify it even before the
        // view exists.
        mAdapter = new MyPlanAdapter(mContext);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching to an activity that does not implement the listener fails at once, not
            // later on the first pull.
            mCallback = (onAccountRefreshListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the context's name so the failing host is identified.
            throw new ClassCastException(context.toString() + " must implement onAccountRefreshListener");
        }
    }

    public void refreshPlan(Plan _plan){
        // The view fields are null until onViewCreated, hence the checks below; the list picks up
        // the new plan through the shared field.
        plan = _plan;
        // raffraichissement des élements
        // number
        if(planViniNumber != null)
            planViniNumber.setText(plan.getViniNumber());
        // date
        if(planDate != null)
            planDate.setText(plan.getDateUpdated());
        // Rebinds every row from the new plan, since the adapter has no item list of its own.
        mAdapter.notifyDataSetChanged();
        // Ends a pull-to-refresh started through onAccountRefresh.
        if(mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Implemented by the host activity; called when the user pulls to refresh.
     */
    public interface onAccountRefreshListener {
        void onAccountRefresh();
    }

    /**
     * One row per PlanDetails of the plan; a row with main infos uses the two-column layout, any
     * other uses the single-column one.
     */
    public class MyPlanAdapter extends RecyclerView.Adapter {
        /**
         * View-type values returned by getItemViewType and tested again in onCreateViewHolder.
         */
        private final int VIEW_SINGLE_COLUMN = 1;
        private final int VIEW_DOUBLE_COLUMN = 2;
        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder

        public class SingleViewHolder extends RecyclerView.ViewHolder {
            TextView data_plan_detail_title;
            TextView data_plan_detail_subtitle;
            ImageView data_plan_detail_icon;
            LinearLayout plan_detail_info_list;

            /**
             * Holds the title, subtitle, icon and info-line container of a single-column row.
             */
            public SingleViewHolder(View v) {
                super(v);
                data_plan_detail_title = v.findViewById(R.id.data_plan_detail_title);
                data_plan_detail_subtitle = v.findViewById(R.id.data_plan_detail_subtitle);
                data_plan_detail_icon = v.findViewById(R.id.data_plan_detail_icon);
                plan_detail_info_list = v.findViewById(R.id.plan_detail_info_list);
            }

        }

        /**
         * Not a RecyclerView row holder: it only looks up the three text views of each info line
         * that is inflated inside a row.
         */
        public class PlanDetailViewHolder extends RecyclerView.ViewHolder {
            TextView data_plan_detail_infos_info;
            TextView data_plan_detail_infos_title;
            TextView data_plan_detail_infos_subtitle;

            public PlanDetailViewHolder(View v) {
                super(v);
                data_plan_detail_infos_info = v.findViewById(R.id.data_plan_detail_infos_info);
                data_plan_detail_infos_title = v.findViewById(R.id.data_plan_detail_infos_title);
                data_plan_detail_infos_subtitle = v.findViewById(R.id.data_plan_detail_infos_subtitle);
            }

        }

        /**
         * Same views as SingleViewHolder plus the plan_detail_main_info container for the main
         * infos.
         */
        public class DoubleViewHolder extends RecyclerView.ViewHolder {
            TextView data_plan_detail_title;
            TextView data_plan_detail_subtitle;
            ImageView data_plan_detail_icon;
            LinearLayout plan_detail_main_info;
            LinearLayout plan_detail_info_list;

            public DoubleViewHolder(View v) {
                super(v);
                data_plan_detail_title = v.findViewById(R.id.data_plan_detail_title);
                data_plan_detail_subtitle = v.findViewById(R.id.data_plan_detail_subtitle);
                data_plan_detail_icon = v.findViewById(R.id.data_plan_detail_icon);
                plan_detail_main_info = v.findViewById(R.id.plan_detail_main_info);
                plan_detail_info_list = v.findViewById(R.id.plan_detail_info_list);
            }
        }

        private Context mContext;

        public MyPlanAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemViewType(int position) {
            // A detail with, say, two main infos gives VIEW_DOUBLE_COLUMN; an empty main-info list
            // gives VIEW_SINGLE_COLUMN.
            if(plan.getPlanDetails(position).getMainPlanInfos().size() > 0) {
                return VIEW_DOUBLE_COLUMN;
            } else {
                return VIEW_SINGLE_COLUMN;
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than VIEW_DOUBLE_COLUMN falls through to the single-column
            // layout.
            RecyclerView.ViewHolder vh = null;
            // create a new view
            if (viewType == VIEW_DOUBLE_COLUMN) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.account_plan_row_two_columns, parent, false);
                vh = new DoubleViewHolder(v);
            } else {
                View v = LayoutInflater.from(mContext).inflate(R.layout.account_plan_row_single_column, parent, false);
                vh = new SingleViewHolder(v);
            }
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            final PlanDetails planDetails = plan.getPlanDetails(position);

            if (holder instanceof DoubleViewHolder) {
                // Only the first row shows the plan title as subtitle; other rows clear it,
                // because a recycled holder may have been row 0.
                if(position == 0){
                    ((DoubleViewHolder)holder).data_plan_detail_subtitle.setText(plan.getTitle());
                } else {
                    ((DoubleViewHolder)holder).data_plan_detail_subtitle.setText("");
                }
                ((DoubleViewHolder)holder).data_plan_detail_title.setText(planDetails.getTitle());
                ((DoubleViewHolder)holder).data_plan_detail_icon.setImageResource(planDetails.getIconId());
                ((DoubleViewHolder) holder).plan_detail_main_info.removeAllViews();
                // The container was emptied first because a recycled holder still carries the
                // previous row's lines; each main info then adds one line that fills the
                // container.
                for (PlanInfos planInfos : planDetails.getMainPlanInfos()) {
                    // Inflated without attaching so addView can apply explicit layout params.
                    View v = LayoutInflater.from(mContext).inflate(R.layout.account_plan_detail_main, ((DoubleViewHolder) holder).plan_detail_main_info, false);
                    PlanDetailViewHolder vh = new PlanDetailViewHolder(v);
                    vh.data_plan_detail_infos_info.setText(planInfos.getInfo());
                    vh.data_plan_detail_infos_title.setText(planInfos.getTitle());
                    vh.data_plan_detail_infos_subtitle.setText(planInfos.getSubTitle());
                    ((DoubleViewHolder) holder).plan_detail_main_info.addView(vh.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                ((DoubleViewHolder) holder).plan_detail_info_list.removeAllViews();
                // The other infos go into the list under the main block, one wrap-content line
                // each, after that list is emptied too.
                for (PlanInfos planInfos : planDetails.getOtherPlanInfos()) {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.account_plan_detail_other, ((DoubleViewHolder) holder).plan_detail_info_list, false);
                    PlanDetailViewHolder vh = new PlanDetailViewHolder(v);
                    vh.data_plan_detail_infos_info.setText(planInfos.getInfo());
                    vh.data_plan_detail_infos_title.setText(planInfos.getTitle());
                    vh.data_plan_detail_infos_subtitle.setText(planInfos.getSubTitle());
                    ((DoubleViewHolder) holder).plan_detail_info_list.addView(vh.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            } else {
                // A single-column row applies the same first-row subtitle rule as a double-column
                // row.
                if(position == 0){
                    ((SingleViewHolder)holder).data_plan_detail_subtitle.setText(plan.getTitle());
                } else {
                    ((SingleViewHolder)holder).data_plan_detail_subtitle.setText("");
                }
                ((SingleViewHolder)holder).data_plan_detail_title.setText(planDetails.getTitle());
                ((SingleViewHolder)holder).data_plan_detail_icon.setImageResource(planDetails.getIconId());
                ((SingleViewHolder) holder).plan_detail_info_list.removeAllViews();
                // The info list is emptied first for recycled holders, then one line is added per
                // other info.
                for (PlanInfos planInfos : planDetails.getOtherPlanInfos()) {
                    View v;
                    // Both titles are compared ignoring case, so "hors forfait" with "GLOBAL" also
                    // gets the red layout; every other line uses the normal layout.
                    if(planDetails.getTitle().equalsIgnoreCase("Hors Forfait") && planInfos.getTitle().equalsIgnoreCase("Global")) {
                        v = LayoutInflater.from(mContext).inflate(R.layout.account_plan_detail_other_red, ((SingleViewHolder) holder).plan_detail_info_list, false);
                    } else {
                        v = LayoutInflater.from(mContext).inflate(R.layout.account_plan_detail_other, ((SingleViewHolder) holder).plan_detail_info_list, false);
                    }
                    // The holder is used only to find the text views of the inflated line.
                    PlanDetailViewHolder vh = new PlanDetailViewHolder(v);
                    vh.data_plan_detail_infos_info.setText(planInfos.getInfo());
                    vh.data_plan_detail_infos_title.setText(planInfos.getTitle());
                    // The line is added with full width and wrap-content height.
                    vh.data_plan_detail_infos_subtitle.setText(planInfos.getSubTitle());
                    ((SingleViewHolder) holder).plan_detail_info_list.addView(vh.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The row count follows the current plan's detail list, so it changes with
            // refreshPlan.
            return plan.getPlanDetailsArrayList().size();
        }
    }
}
