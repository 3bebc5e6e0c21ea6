/*
 * Shows the saved accounts as a vertical list followed by one footer row, and passes each user
 * choice to the host activity through OnLoginListSelectedListener. The account list comes from the
 * fragment arguments under "accountInfosList" in onCreate. It is wrapped in RecyclerAdapter and
 * attached to the RecyclerView once the view exists. The fragment and the adapter hold the same
 * list reference, and the host replaces it through updateLoginList, either in full or after
 * removing one row. Saved state stores the list under the same key, and onActivityCreated hands it
 * back to the adapter that already exists.
 */
package pf.isi.ViniConso.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pf.isi.ViniConso.Accueil;
import pf.isi.ViniConso.R;
import pf.isi.ViniConso.model.AccountInfos;
import pf.isi.ViniConso.utils.Utils;

/**
 * Fragment Class pour montrer la liste des comptes enregistrés
 */
public class LoginListFragment extends Fragment {
    /**
     * Created in onCreate, before any view exists, so onViewCreated can attach it and the update
     * methods can reach it.
     */
    private RecyclerAdapter recyclerAdapter;
    private ArrayList<AccountInfos> accountInfosList;
    /**
     * The host activity, cast in onAttach; every click in this fragment ends in a call on it.
     */
    private OnLoginListSelectedListener mCallback;
    private Button inscriptionButton;
    /**
     * Built on the first call to openOptionMenu and reused, so every later popup gets the same
     * themed context.
     */
    private ContextThemeWrapper contextThemeWrapper;

    /**
     * Interface pour communiquer avec l'activity
     */
    public interface OnLoginListSelectedListener {
        /**
         * RecyclerAdapter passes null here when the footer row is tapped, so implementations must
         * accept null as well as an account.
         */
        void onLoginListOptionSelected(AccountInfos accountInfos);

        void onLoginListOptionDeleteSelected(int position, AccountInfos accountInfos);

        /**
         * The int is a screen identifier such as Accueil.VIEW_INSCRIPTION or Accueil.VIEW_FORGOT;
         * callers pass "" for any value they do not have.
         */
        void onLoginOptionSelected(int view, String viniNumber, String password);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_list_layout, container, false);
    }

    /**
     * Ici on peut binder les views
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The registration button sends no account data, so the number and the password both go
        // out as empty strings.
        inscriptionButton = (Button) view.findViewById(R.id.inscription);
        inscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onLoginOptionSelected(Accueil.VIEW_INSCRIPTION, "", "");
            }
        });
        // Binding the list after the button assumes recyclerAdapter was already built in onCreate.
        initRecyclerView(view);
    }

    /**
     * Requires arguments holding "accountInfosList"; getArguments() returning null would throw
     * here. A missing key leaves a null list, which the adapter shows as the footer row alone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountInfosList = getArguments().getParcelableArrayList("accountInfosList");
        recyclerAdapter = new RecyclerAdapter(accountInfosList);
    }

    /**
     * Uses the same key as the arguments, so a recreated fragment restores the latest list,
     * including rows added or removed after creation, and not the original arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("accountInfosList", accountInfosList);
    }

    /**
     * onCreate has already loaded the list from the arguments by this point, so the saved list
     * replaces it only when state exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            accountInfosList = savedInstanceState.getParcelableArrayList("accountInfosList");
            // The adapter already set on the list gets the saved accounts.
            recyclerAdapter.updateLoginList(accountInfosList);
        }
    }

    /**
     * The host Context must implement the listener; the cast fails early here rather than on the
     * first click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnLoginListSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnLoginListSelectedListener");
        }
    }

    /**
     * Use this after arbitrary changes to the list; notifyDataSetChanged redraws every row,
     * including the footer.
     */
    public void updateLoginList(ArrayList<AccountInfos> accountInfosList) {
        this.accountInfosList = accountInfosList;
        recyclerAdapter.updateLoginList(accountInfosList);
    }

    /**
     * The caller must pass the list with the entry at position already removed. Only that row is
     * animated out; for example, deleting position 1 of 3 accounts leaves 2 rows plus the footer.
     */
    public void updateLoginList(int position, ArrayList<AccountInfos> accountInfosList) {
        this.accountInfosList = accountInfosList;
        recyclerAdapter.updateLoginList(position, accountInfosList);
    }

    private void initRecyclerView(View view) {
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.login_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Méthode d'initialisation du menu d'options d'un compte
     */
    public void openOptionMenu(View v, final int position) {
        // The theme wrapper comes from the first anchor's context and is reused for later menus.
        if (contextThemeWrapper == null)
            contextThemeWrapper = new ContextThemeWrapper(v.getContext(), R.style.PopupMenuOverlapAnchor);
        PopupMenu popup = new PopupMenu(contextThemeWrapper, v);
        popup.getMenuInflater().inflate(R.menu.login_list_drawer_menu_items, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // position is fixed when the menu opens and is used to look up the account when an
                // item is chosen. Returning true marks every click as handled, including items
                // that match neither id.
                if (item.getItemId() == R.id.login_list_delete) {
                    mCallback.onLoginListOptionDeleteSelected(position, accountInfosList.get(position));
                } else if (item.getItemId() == R.id.login_list_forgot) {
                    // The forgot screen gets the row's number with an empty password.
                    mCallback.onLoginOptionSelected(Accueil.VIEW_FORGOT, accountInfosList.get(position).getViniNumber(), "");
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Une classe interne pour generer une recycler view
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Same reference as the fragment's list; both fields are reassigned together in
         * updateLoginList.
         */
        private ArrayList<AccountInfos> accountInfosList;

        /**
         * Holds the number text, the clickable row area and the options icon of one account row.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView itemTextView;
            public RelativeLayout accountLayout;
            public ImageView moreButton;

            public ItemViewHolder(View v) {
                super(v);
                accountLayout = (RelativeLayout) v.findViewById(R.id.account_layout);
                itemTextView = (TextView) v.findViewById(R.id.item_text_view);
                moreButton = (ImageView) v.findViewById(R.id.more_button);
            }
        }

        /**
         * Holds the clickable area of the single trailing row.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout footerRelativelayout;

            public FooterViewHolder(View v) {
                super(v);
                footerRelativelayout = (RelativeLayout) v.findViewById(R.id.footer_relativelayout);
            }
        }

        /**
         * The view-type values returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private final int VIEW_ITEM = 0;
        private final int VIEW_FOOTER = 1;

        public RecyclerAdapter(ArrayList<AccountInfos> accountInfosList) {
            this.accountInfosList = accountInfosList;
        }

        public void updateLoginList(ArrayList<AccountInfos> accountInfosList) {
            this.accountInfosList = accountInfosList;
            notifyDataSetChanged();
        }

        public void updateLoginList(int position, ArrayList<AccountInfos> accountInfosList) {
            this.accountInfosList = accountInfosList;
            notifyItemRemoved(position);
        }

        /**
         * The footer sits at index size, just after the last account. With 2 accounts, positions 0
         * and 1 are items and 2 is the footer. A null list makes every position the footer.
         */
        @Override
        public int getItemViewType(int position) {
            return (accountInfosList == null || position == accountInfosList.size()) ? VIEW_FOOTER : VIEW_ITEM;
        }

        /**
         * The view type picks between the account row layout and the add row layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            RecyclerView.ViewHolder vh;
            if (viewType == VIEW_ITEM) {
                View view = LayoutInflater.from(context).inflate(R.layout.login_list_row, parent, false);
                vh = new ItemViewHolder(view);//layout of account item rows.
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.login_list_add_row, parent, false);
                vh = new FooterViewHolder(view);//layout of add account row.
            }
            return vh;
        }

        /**
         * The branch uses getItemViewType again, so the holder cast always matches the holder that
         * onCreateViewHolder built for that type.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            if (getItemViewType(position) == VIEW_ITEM) {
                final ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // The stored number is formatted by Utils.formatStringPhoneNumber for display
                // only; click handlers read the account from the list.
                String itemText = accountInfosList.get(position).getViniNumber();
                holder.itemTextView.setText(Utils.formatStringPhoneNumber(itemText));
                holder.accountLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the current adapter position rather than the bound one, because
                        // notifyItemRemoved shifts rows without rebinding them. A row being removed
                        // has no position and is not chosen.
                        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                            mCallback.onLoginListOptionSelected(accountInfosList.get(viewHolder.getAdapterPosition()));
                    }
                });
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same guard as the row click: the menu opens for the row's current
                        // position, or not at all while the row is being removed.
                        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                            openOptionMenu(view, viewHolder.getAdapterPosition());
                    }
                });
            } else {
                final FooterViewHolder holder = (FooterViewHolder) viewHolder;
                holder.footerRelativelayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends null instead of an account; this is how the host tells the footer
                        // apart from an account row.
                        mCallback.onLoginListOptionSelected(null);
                    }
                });
            }
        }

        //Return count of account rows plus the footer row.
        @Override
        public int getItemCount() {
            // A null list gives 1 (the footer alone); three accounts give 4.
            return accountInfosList == null ? 1 : accountInfosList.size() + 1;
        }
    }
}
