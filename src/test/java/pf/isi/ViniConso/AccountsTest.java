/*
 * Drives Accueil through the account-list flows with the helpers of AccueilDriver. Each test seeds
 * the shared preferences with saved accounts or pending-flow keys, starts the activity, waits for
 * a given fragment and checks the shown text, the preferences and how many logins the local server
 * got. row and chooseInRowMenu reach the rows of login_list and the items of a row's popup menu,
 * which findList finds in the popup's view tree.
 */
package pf.isi.ViniConso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pf.isi.ViniConso.Fragment.AccountFragment;
import pf.isi.ViniConso.Fragment.AccueilFragment;
import pf.isi.ViniConso.Fragment.ForgotPassword2Fragment;
import pf.isi.ViniConso.Fragment.ForgotPasswordFragment;
import pf.isi.ViniConso.Fragment.Inscription2Fragment;
import pf.isi.ViniConso.Fragment.InscriptionFragment;
import pf.isi.ViniConso.Fragment.LoginListFragment;

public class AccountsTest extends AccueilDriver {

    @Test
    public void theStartScreenFollowsTheSavedAccounts() {
        // With currentAccount naming a saved account, start goes straight to AccountFragment,
        // which shows the number grouped in pairs.
        saveAccount("87123456", "tiare2024", "");
        settings().edit().putString("currentAccount", "87123456").commit();
        start();
        AccountFragment account = waitForScreen(AccountFragment.class);
        assertTrue(texts(account.getView()).contains("87 12 34 56\n"));
        close();

        // A single /login request after two starts shows that the second start, without
        // currentAccount, lists the account without logging in.
        settings().edit().remove("currentAccount").commit();
        start();
        assertTrue(texts(waitForScreen(LoginListFragment.class).getView()).contains("87 12 34 56\n"));
        assertEquals(1, server.requests("/login"));
    }

    @Test
    public void theOldSingleAccountStorageIsConvertedOnStart() {
        // remember, number and pass are the keys of the single-account storage that start must
        // convert into a saved account.
        settings().edit().putBoolean("remember", true).putString("number", "87654321").putString("pass", "motu1234").commit();
        start();
        assertTrue(texts(waitForScreen(LoginListFragment.class).getView()).contains("87 65 43 21\n"));
        assertEquals("motu1234", savedAccount("87654321").getPassword());
        assertFalse(settings().contains("remember") || settings().contains("number") || settings().contains("pass"));
        close();

        // Here the number has seven digits; start drops the old keys, adds nothing to loginList
        // and opens the plain login form.
        settings().edit().clear().putBoolean("remember", true).putString("number", "8765432").putString("pass", "motu1234").commit();
        start();
        waitForScreen(AccueilFragment.class);
        assertFalse(settings().contains("remember") || settings().contains("loginList"));
    }

    @Test
    public void aPendingRegistrationOrResetReopensItsSecondStep() {
        // An empty password with newInscription naming the number stands for a registration
        // waiting on its temporary password.
        saveAccount("87222222", "", "");
        settings().edit().putString("newInscription", "87222222").commit();
        start();
        waitForScreen(Inscription2Fragment.class);
        close();

        // Cleared first so the newInscription key left from the first half does not decide the
        // screen.
        settings().edit().clear().commit();
        saveAccount("87654321", "", "");
        settings().edit().putString("forgotPassword", "87654321").commit();
        start();
        waitForScreen(ForgotPassword2Fragment.class);
    }

    @Test
    public void tappingASavedAccountLogsInWithIt() {
        saveAccount("87654321", "motu1234", "");
        start();
        waitForScreen(LoginListFragment.class);
        // With one saved account, row 0 is that account and row 1 is the footer.
        row(0).performClick();
        AccountFragment account = waitForScreen(AccountFragment.class);
        assertTrue(texts(account.getView()).contains("87 65 43 21\n"));
        assertEquals("87654321", settings().getString("currentAccount", null));
    }

    @Test
    public void theRowMenuDeletesAnAccountOrResetsItsPassword() {
        saveAccount("87123456", "tiare2024", "");
        saveAccount("87654321", "motu1234", "");
        start();
        waitForScreen(LoginListFragment.class);
        // The menu actions below run after a rebuild from saved state, as after a rotation.
        recreate();
        LoginListFragment list = waitForScreen(LoginListFragment.class);
        // Row order follows the stored set's order, so the numbers are read from the rows with
        // spaces stripped instead of being assumed.
        String first = texts(row(0)).trim().replace(" ", "");
        String second = texts(row(1)).trim().replace(" ", "");

        chooseInRowMenu(0, "Supprimer");
        // Deleting removes the number from loginList and its JSON entry; the adapter still counts
        // 2, the remaining account plus the footer row.
        assertEquals(Collections.singleton(second), settings().getStringSet("loginList", null));
        assertFalse(settings().contains(first));
        assertEquals(2, ((RecyclerView) list.getView().findViewById(R.id.login_list)).getAdapter().getItemCount());

        // After the deletion row 0 holds the other account, whose number the reset form must be
        // prefilled with.
        chooseInRowMenu(0, "Mot de passe oublié");
        waitForScreen(ForgotPasswordFragment.class);
        assertEquals(second, ((EditText) accueil.findViewById(R.id.vini_number)).getText().toString());

        accueil.onBackPressed();
        waitForScreen(LoginListFragment.class);
        // Deleting the last account leaves no list to show, so the plain login form opens and
        // loginList is removed.
        chooseInRowMenu(0, "Supprimer");
        waitForScreen(AccueilFragment.class);
        assertFalse(settings().contains("loginList"));
    }

    @Test
    public void theFooterRowOpensAnEmptyLoginFormAndInscriptionOpensRegistration() {
        saveAccount("87123456", "tiare2024", "");
        start();
        waitForScreen(LoginListFragment.class);
        row(1).performClick();
        waitForScreen(AccueilFragment.class);
        assertEquals("", ((EditText) accueil.findViewById(R.id.vini_number)).getText().toString());

        accueil.onBackPressed();
        waitForScreen(LoginListFragment.class);
        // click fails the test if the inscription button is disabled.
        click(R.id.inscription);
        waitForScreen(InscriptionFragment.class);
    }

    @Test
    public void backLeavesEachFormAsAccueilsHandlersSay() {
        saveAccount("87123456", "tiare2024", "");
        saveAccount("87222222", "", "");
        settings().edit().putString("newInscription", "87222222").commit();
        start();
        waitForScreen(Inscription2Fragment.class);
        // Back from the second registration step drops the pending number and its saved entry, not
        // just the screen.
        accueil.onBackPressed();
        waitForScreen(InscriptionFragment.class);
        assertFalse(settings().contains("newInscription") || settings().contains("87222222"));
        accueil.onBackPressed();
        waitForScreen(LoginListFragment.class);

        saveAccount("87654321", "", "");
        settings().edit().putString("forgotPassword", "87654321").commit();
        // The pending reset key is read at start, so the activity is closed and started again.
        close();
        start();
        waitForScreen(ForgotPassword2Fragment.class);
        accueil.onBackPressed();
        waitForScreen(ForgotPasswordFragment.class);
        assertFalse(settings().contains("forgotPassword"));
        accueil.onBackPressed();
        waitForScreen(LoginListFragment.class);
        // Back from the first reset step returns to the list without finishing the activity.
        assertFalse(accueil.isFinishing());
    }

    @Test
    public void backClosesTheAppFromTheListTheAccountViewAndALoneLoginForm() {
        // No saved accounts: the lone login form is the first screen and back finishes the app.
        start();
        waitForScreen(AccueilFragment.class);
        accueil.onBackPressed();
        assertTrue(accueil.isFinishing());
        close();

        saveAccount("87123456", "tiare2024", "");
        start();
        waitForScreen(LoginListFragment.class);
        row(1).performClick();
        waitForScreen(AccueilFragment.class);
        accueil.onBackPressed();
        waitForScreen(LoginListFragment.class);
        accueil.onBackPressed();
        assertTrue(accueil.isFinishing());
        close();

        start();
        waitForScreen(LoginListFragment.class);
        // Opening an account and pressing back finishes the app instead of returning to the list.
        row(0).performClick();
        waitForScreen(AccountFragment.class);
        accueil.onBackPressed();
        assertTrue(accueil.isFinishing());
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this only
     * works for rows on screen.
     */
    private View row(int position) {
        RecyclerView list = accueil.findViewById(R.id.login_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void chooseInRowMenu(int position, String title) {
        // idle lets the popup show before it is looked up.
        row(position).findViewById(R.id.more_button).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched on their exact text, e.g. "Supprimer"; the first match is clicked.
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // Fails the test when no item has that title.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView met, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof check in the loop condition makes a leaf view skip the loop and return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
