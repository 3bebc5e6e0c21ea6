package pf.isi.ViniConso.AccountFragment.InternetFragment;

import pf.isi.ViniConso.AccountFragment.BillsFragment.BillsLoginFragment;

/* Login fragment asking for the Vini Pass used by the internet view: the same form as the bills
 * view, since one Vini Pass opens both.
 */

public class InternetLoginFragment extends BillsLoginFragment {

    // The container Activity must implement this interface so the frag can deliver messages
    public interface onInternetLoginSelected {
        /**
         * Receives the entered Vini Pass uppercased.
         */
        public void onAccountFragmentLoginSelected(String viniPassNumber);
    }
}
