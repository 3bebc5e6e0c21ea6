/*
 * Logs in and drives the account screen's pager tabs, Internet at position 1 and bills at 2, each
 * showing a Vini Pass login form, then either a refusal dialog or the server's data. The helpers
 * reach a tab's content through its page fragment's child manager and wait until that content has
 * the expected type and a view. The tests cover keeping an accepted pass across restarts, server
 * data changing between refreshes, plans handed to the tabs directly, recreating the activity, and
 * a logout that overtakes the pass's answer.
 */
package pf.isi.ViniConso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Test;

import pf.isi.ViniConso.AccountFragment.BillsFragment.BillsInfosFragment;
import pf.isi.ViniConso.AccountFragment.BillsFragment.BillsLoginFragment;
import pf.isi.ViniConso.AccountFragment.BillsMainFragment;
import pf.isi.ViniConso.AccountFragment.InternetFragment.InternetInfosFragment;
import pf.isi.ViniConso.AccountFragment.InternetFragment.InternetLoginFragment;
import pf.isi.ViniConso.AccountFragment.InternetMainFragment;
import pf.isi.ViniConso.Fragment.AccountFragment;
import pf.isi.ViniConso.Fragment.LoginListFragment;
import pf.isi.ViniConso.model.Plan;

public class ViniPassTest extends AccueilDriver {
    private static final int INTERNET = 1;
    private static final int BILLS = 2;

    private void openTab(int position) {
        ((ViewPager) accueil.findViewById(R.id.pager)).setCurrentItem(position, false);
        idle();
    }

    /** What the tab shows: the login form, the spinner or the data. */
    private Fragment tab(int position) {
        // Both pages hold their content in a container with this same id, so one lookup serves
        // either position.
        return page(position).getChildFragmentManager().findFragmentById(R.id.facturation_frame_container);
    }

    private Fragment page(int position) {
        return ((AccountFragment) screen()).getAccueilAdapter().getRegisteredFragment(position);
    }

    private <T extends Fragment> T waitForTab(int position, Class<T> type) {
        // Both the type and a created view are awaited, because callers read the view at once and
        // a fragment can be attached before its view exists.
        waitUntil(type.getSimpleName(), () -> type.isInstance(tab(position)) && tab(position).getView() != null);
        return type.cast(tab(position));
    }

    private void enterViniPass(int position, String viniPass) {
        // The form is awaited as BillsLoginFragment for either tab; the Internet tab's form passes
        // that check too, as the Internet test shows.
        Fragment form = waitForTab(position, BillsLoginFragment.class);
        ((EditText) form.getView().findViewById(R.id.password)).setText(viniPass);
        form.getView().findViewById(R.id.ok).performClick();
        idle();
    }

    @Test
    public void theRightViniPassShowsTheBillsAndIsKept() {
        start();
        logIn("87123456", "tiare2024");
        waitForScreen(AccountFragment.class);
        openTab(BILLS);
        enterViniPass(BILLS, "ab12cd");

        String shown = texts(waitForTab(BILLS, BillsInfosFragment.class).getView());
        assertTrue(shown, shown.contains("M. Teva TAPUTU\nC-0045871\nà régler avant le 08/01/2026\n7840F\n"));
        assertTrue(shown, shown.contains("01/12/2025\n# F2612-88417\n7840F\n"));
        assertTrue(shown, shown.contains("01/11/2025\n# F2611-80322\n6000F\n"));
        // Typed as ab12cd, the pass is kept upper-cased.
        assertEquals("AB12CD", savedAccount("87123456").getViniPass());

        // After a restart the kept account opens straight on the account screen and the bills show
        // without typing the pass; the second /facturation request, one per start, shows the kept
        // pass was sent on its own.
        close();
        start();
        waitForScreen(AccountFragment.class);
        openTab(BILLS);
        waitForTab(BILLS, BillsInfosFragment.class);
        assertEquals(2, server.requests("/facturation"));
    }

    @Test
    public void theInternetTabListsTheInternetPlansOrSaysThereAreNone() {
        start();
        logIn("87123456", "tiare2024");
        waitForScreen(AccountFragment.class);
        openTab(INTERNET);
        assertTrue(tab(INTERNET) instanceof InternetLoginFragment);
        // line() hands back the server's own object, so removing the box number here changes what
        // the next /internet answers contain.
        JsonObject option = server.line("87123456").getAsJsonArray("liste_internet").get(0).getAsJsonObject();
        JsonElement boxNumber = option.remove("numero_toip");
        enterViniPass(INTERNET, "AB12CD");
        String shown = texts(waitForTab(INTERNET, InternetInfosFragment.class).getView());
        assertFalse(shown, shown.contains("40 50 12 34"));

        // The box gets its number: the refreshed row shows it.
        option.add("numero_toip", boxNumber);
        shadowOf(accueil).clickMenuItem(R.id.infos_menuRefresh);
        // The refresh makes the second /internet request; the first came with the Vini Pass.
        waitUntil("the refresh", () -> server.requests("/internet") == 2);
        waitForScreen(AccountFragment.class);
        shown = texts(waitForTab(INTERNET, InternetInfosFragment.class).getView());
        assertTrue(shown, shown.contains("OPT-448812\nétat au "));
        assertTrue(shown, shown.contains("40 50 12 34\nVini Box 20 Méga\n"));
        assertTrue(shown, shown.contains("Internet\nvolume consommé\n48210Mo\n"));
        assertTrue(shown, shown.contains("Appels\nHors Forfait\n1250F\n"));
        assertTrue(shown, shown.contains("Vini Spot\nidentifiant\nVS-0045871\n"));

        close();
        // Clearing the preferences drops the saved account, so the second line has to log in; its
        // data has no Internet plan.
        settings().edit().clear().commit();
        start();
        logIn("87654321", "motu1234");
        waitForScreen(AccountFragment.class);
        openTab(INTERNET);
        enterViniPass(INTERNET, "ZX98YU");
        shown = texts(waitForTab(INTERNET, InternetInfosFragment.class).getView());
        assertTrue(shown, shown.contains("Aucun forfait internet sur ce compte\n"));
    }

    @Test
    public void aWrongViniPassIsRefusedAndNotKept() {
        start();
        logIn("87123456", "tiare2024");
        waitForScreen(AccountFragment.class);
        openTab(BILLS);
        enterViniPass(BILLS, "WRONG1");

        AlertDialog dialog = waitForDialog();
        assertDialog("Vini Pass incorrect", "Le Vini Pass est affiché en haut à gauche de votre dernière facture", dialog);
        pressButton(dialog);
        // A refused pass returns both tabs to their login forms, not only the bills tab where it
        // was typed, and keeps no pass.
        waitForTab(BILLS, BillsLoginFragment.class);
        waitForTab(INTERNET, InternetLoginFragment.class);
        assertEquals("", savedAccount("87123456").getViniPass());
    }

    @Test
    public void theTabsFollowThePlanTheAccountViewHandsOn() {
        start();
        logIn("87123456", "tiare2024");
        waitForScreen(AccountFragment.class);
        openTab(BILLS);
        enterViniPass(BILLS, "AB12CD");
        waitForTab(BILLS, BillsInfosFragment.class);
        waitForTab(INTERNET, InternetInfosFragment.class);
        AccountFragment account = (AccountFragment) screen();
        // The plan the bills page was created with, taken from its arguments and handed back
        // below.
        Plan plan = page(BILLS).getArguments().getParcelable("plan");

        // A plan handed on while the tabs show their spinner ends the loading.
        ((BillsMainFragment) page(BILLS)).showLoading();
        ((InternetMainFragment) page(INTERNET)).showLoading();
        idle();
        account.onRefresh(plan);
        waitForTab(BILLS, BillsInfosFragment.class);
        waitForTab(INTERNET, InternetInfosFragment.class);

        // A plan whose bills are not loaded empties the bill list.
        plan.setBills(null);
        account.onRefresh(plan);
        RecyclerView bills = tab(BILLS).getView().findViewById(R.id.bill_list);
        // RecyclerView adds row views only during layout, so a layout pass is requested and run
        // before counting them.
        bills.requestLayout();
        idle();
        assertEquals(0, bills.getChildCount());
    }

    @Test
    public void aRecreatedAccountViewShowsOneChildPerTab() {
        start();
        logIn("87123456", "tiare2024");
        waitForScreen(AccountFragment.class);
        openTab(BILLS);
        // A refresh before any pass: /login reaches 2, one from logIn and one from the refresh.
        shadowOf(accueil).clickMenuItem(R.id.infos_menuRefresh);
        waitUntil("the refresh", () -> server.requests("/login") == 2);
        waitForScreen(AccountFragment.class);
        enterViniPass(BILLS, "AB12CD");
        waitForTab(BILLS, BillsInfosFragment.class);
        waitForTab(INTERNET, InternetInfosFragment.class);

        recreate();
        // The recreated activity logs in again on start and, with the pass kept, asks for the
        // bills; the second /facturation request marks that.
        waitUntil("the login on start", () -> server.requests("/facturation") == 2);
        waitForScreen(AccountFragment.class);
        waitForTab(BILLS, BillsInfosFragment.class);
        waitForTab(INTERNET, InternetInfosFragment.class);
        // Each page's child manager holds a single fragment after recreation, so restored tab
        // content was not stacked beside a new one.
        assertEquals(1, page(BILLS).getChildFragmentManager().getFragments().size());
        assertEquals(1, page(INTERNET).getChildFragmentManager().getFragments().size());
    }

    @Test
    public void loggingOutWhileTheViniPassLoadsStaysLoggedOut() {
        start();
        logIn("87123456", "tiare2024");
        waitForScreen(AccountFragment.class);
        openTab(BILLS);
        // The server's answer method is synchronized on the server object, so holding its monitor
        // holds back the pass's answer until the home button has logged out.
        synchronized (server) {
            enterViniPass(BILLS, "AB12CD");
            shadowOf(accueil).clickMenuItem(android.R.id.home);
        }
        waitForScreen(LoginListFragment.class);
        // Each check presses back once more until the activity finishes; the account list must
        // still show then, and loginList must hold only this line.
        waitUntil("the Vini Pass answers", () -> {
            accueil.onBackPressed();
            return accueil.isFinishing();
        });
        assertTrue(screen() instanceof LoginListFragment);
        assertEquals(Collections.singleton("87123456"), settings().getStringSet("loginList", null));
    }
}
