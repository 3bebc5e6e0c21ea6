package pf.isi.ViniConso.AccountFragment.BillsFragment;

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
import android.widget.TextView;

import pf.isi.ViniConso.R;
import pf.isi.ViniConso.model.Plan;

/**
 * Shows the plan summary and its bill list from the "plan" argument. Pull-to-refresh is handed to
 * the host activity, which answers by calling refreshPlan.
 */
public class BillsInfosFragment extends Fragment
{

// The container Activity must implement this interface so the frag can deliver messages
    public interface onAccountRefreshListener {
        public void onAccountRefresh();
    }

// Global variables
    private onAccountRefreshListener mCallback;

    private Context mContext;

    private Plan plan ;

    private MyBillsAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    private TextView planViniNumber;
    private TextView planDate;
    private TextView billTitle;
    private TextView billSubtitle;
    private TextView billDateToPay;
    private TextView billAmountToPay;

// OnCreateView

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vinipass_bills_layout, container, false);
        //false = ne pas attacher le layout avec le parent maintenant
    }

// onViewCreated

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Setup Text Views
        planViniNumber = (TextView)view.findViewById(R.id.plan_vini_number);
        // Reads plan and plan.getBills() without null checks, so both must be set when the view is
        // created. refreshPlan is the path that tolerates nulls.
        planViniNumber.setText(plan.getViniNumber());

        planDate = (TextView)view.findViewById(R.id.plan_date);
        planDate.setText(plan.getDateUpdated());

        billTitle = (TextView)view.findViewById(R.id.data_bill_title);
        billTitle.setText(plan.getBills().getName());

        billSubtitle = (TextView)view.findViewById(R.id.data_bill_subtitle);
        billSubtitle.setText(plan.getBills().getAccountId());

        billDateToPay = (TextView)view.findViewById(R.id.bill_date_to_pay);
        billDateToPay.setText(plan.getBills().getPaymentDate() );

        billAmountToPay = (TextView)view.findViewById(R.id.bill_amount_to_pay);
        billAmountToPay.setText(plan.getBills().getRestToPay());

        //Setup swipe to refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.root);

        //Setup Recycler View
        mRecyclerView = (RecyclerView) view.findViewById(R.id.bill_list);
        // mContext is set in onCreate, which always runs before onViewCreated.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable( getContext().getResources().getDrawable( R.drawable.spacer ));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter is built once in onCreate and reads the outer plan field on every call. It
        // therefore survives view recreation and sees later plan replacements.
        mRecyclerView.setAdapter(mAdapter);

   // swipe to refresh establish the action to do
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Only asks the host to reload. The spinner keeps turning until
                        // refreshPlan calls setRefreshing(false).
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
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        // The fragment must be created with arguments holding "plan". getArguments() is used
        // without a null check. A recreated fragment takes its saved plan, so the header text
        // views and the list show the same plan.
        plan = args.getParcelable("plan");
        mAdapter = new MyBillsAdapter(mContext);

    }

// onSaveInstanceState
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "plan" key as the arguments.
        outState.putParcelable("plan", plan);
    }

// onActivityCreated Bundle if possible
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The same plan onCreate already read.
            plan = savedInstanceState.getParcelable("plan");
        }
    }

// onAttach to the main activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement onAccountRefreshListener, or attaching fails with a message
            // naming the context.
            mCallback = (onAccountRefreshListener) context;

        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement onAccountRefreshListener");
        }
    }

// Refresh plan
    public void refreshPlan ( Plan p) {

        // Safe to call before the view exists or after it is destroyed, because every view is
        // null-checked. The field is replaced even when p is null.
        plan = p;

        if ( planViniNumber != null && plan != null) {
            planViniNumber.setText(plan.getViniNumber());
        }

        if (planDate != null && plan != null) {
            planDate.setText(plan.getDateUpdated());
        }

        // With no plan or no bills, the bill texts keep their old values and the list is not
        // notified.
        if ( (plan != null) && (plan.getBills() != null) ) {

            if (billTitle != null) {
                billTitle.setText(plan.getBills().getName());
            }

            if (billSubtitle != null) {
                billSubtitle.setText(plan.getBills().getAccountId());
            }

            if (billDateToPay != null) {
                billDateToPay.setText(plan.getBills().getPaymentDate() );
            }

            if (billAmountToPay != null) {
                billAmountToPay.setText(plan.getBills().getRestToPay());
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        // Always stops the refresh spinner, even when the new plan is null.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Holds no data of its own. Replacing the outer plan and calling notifyDataSetChanged is
     * enough to update it.
     */
    public class MyBillsAdapter extends RecyclerView.Adapter<MyBillsAdapter.PlanDetailViewHolder> {

        private Context mContext;

        public MyBillsAdapter ( Context context) {
            mContext = context;
        }

    // A view holder is returned to save the views.
        @Override
        public PlanDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.vinipass_plan_detail, parent, false);
            PlanDetailViewHolder vh = new PlanDetailViewHolder(v);
            return vh;
        }
    // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(PlanDetailViewHolder holder, final int position) {

            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            holder.data_plan_detail_icon.setImageResource(R.drawable.ic_file);

            // position indexes the same bills whose count getItemCount returns.
            String infosString      = plan.getBills().getBillInfos(position).getAmount();
            // A bill number 1234 is shown as "# 1234".
            String subTitleString   = "# " + plan.getBills().getBillInfos(position).getNumber();
            String titleString      = plan.getBills().getBillInfos(position).getDate();

            holder.data_plan_detail_infos_info.setText(infosString);
            holder.data_plan_detail_infos_title.setText(titleString);
            holder.data_plan_detail_infos_subtitle.setText(subTitleString);
        }

    // Number of differents items available
        @Override
        public int getItemCount() {
            // A null plan or null bills gives 0 rows. Zero bills shows an empty list with no
            // placeholder row.
            return plan != null && plan.getBills() != null ? plan.getBills().getBillInfosArrayList().size() : 0;
        }

    // Define a view Holder
        public class PlanDetailViewHolder extends RecyclerView.ViewHolder {

            ImageView data_plan_detail_icon;

            TextView data_plan_detail_infos_info;
            TextView data_plan_detail_infos_title;
            TextView data_plan_detail_infos_subtitle;

            public PlanDetailViewHolder(View v) {
                super(v);

                data_plan_detail_icon           = (ImageView)v.findViewById(R.id.data_plan_detail_icon);
                data_plan_detail_infos_info     = (TextView)v.findViewById(R.id.data_plan_detail_infos_info);
                data_plan_detail_infos_title    = (TextView)v.findViewById(R.id.data_plan_detail_infos_title);
                data_plan_detail_infos_subtitle = (TextView)v.findViewById(R.id.data_plan_detail_infos_subtitle);

            }
        }
    }

}
