/*
 * Logs in through the login form against the local server and checks what AccountFragment shows,
 * the currentAccount preference and the refresh menu item. Failures come from a wrong password, a
 * suspended line, a stopped server and a non-JSON answer, each checked for its dialog and a return
 * to the form. The refresh cases change the server's line data between fetches and count /login
 * requests to see each new fetch.
 */
package pf.isi.ViniConso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.Test;

import pf.isi.ViniConso.Fragment.AccountFragment;
import pf.isi.ViniConso.Fragment.AccueilFragment;
import pf.isi.ViniConso.Fragment.LoginListFragment;

public class LoginTest extends AccueilDriver {

    @Test
    public void logInShowsThePlanOnTheMobileTab() {
        start();
        logIn("87123456", "tiare2024");
        AccountFragment account = waitForScreen(AccountFragment.class);

        String shown = texts(account.getView());
        // The shown text is the assertion message, so a failure prints everything on screen.
        assertTrue(shown, shown.contains("Mobile\n"));
        assertTrue(shown, shown.contains("87 12 34 56\n"));
        assertTrue(shown, shown.contains("état au "));
        assertTrue(shown, shown.contains("Téléphonie\nForfait Vini 2h\n"));
        // Texts are joined in view order one per line, so each check also fixes the order of a
        // row's labels.
        assertTrue(shown, shown.contains("1h15\nAppels\nrestant\n"));
        assertTrue(shown, shown.contains("Forfait SMS (100sms)\nrestant\n84sms\n"));
        assertTrue(shown, shown.contains("Forfait 2048Mo\nvolume restant\n1350Mo\n"));
        assertTrue(shown, shown.contains("Global\nmontant actuel\n1840F\n"));
        assertEquals("87123456", settings().getString("currentAccount", null));
        assertTrue(shadowOf(accueil).getOptionsMenu().findItem(R.id.infos_menuRefresh).isVisible());
    }

    @Test
    public void aFailedLogInShowsWhyAndBringsTheFormBack() throws Exception {
        start();
        // The refresh item is hidden until an account is shown.
        assertFalse(shadowOf(accueil).getOptionsMenu().findItem(R.id.infos_menuRefresh).isVisible());
        // Each case holds the number, password, expected dialog title and message; the cases run
        // in order, since the last two change which server answers.
        String[][] cases = {
                {"87123456", "wrong-pass", "Connexion impossible", "Veuillez vérifier vos identifiants"},
                {"87111111", "suspendu1", "Ligne suspendue", "Veuillez réactiver votre ligne pour vous connecter. Plus d'infos au 3950"},
                {"87123456", "tiare2024", "Erreur connexion", "Connexion echouée, merci de vérifier votre connexion internet"},
                {"87123456", "tiare2024", "Erreur technique", "Une erreur est survenue, veuillez réessayer plus tard. Si le problème perssiste veuillez contacter le 3950."},
        };
        for (String[] failure : cases) {
            // With the server stopped the request fails, the post returns null and the connection
            // error shows.
            if (failure[2].equals("Erreur connexion")) {
                server.stop();
            } else if (failure[2].equals("Erreur technique")) {
                // The HTML page is a reply that is not JSON, which gives the technical error.
                answerInText();
            }
            logIn(failure[0], failure[1]);
            AlertDialog dialog = waitForDialog();
            assertDialog(failure[2], failure[3], dialog);
            pressButton(dialog);
            waitForScreen(AccueilFragment.class);
            LinearLayout.LayoutParams drawer = (LinearLayout.LayoutParams) accueil.findViewById(R.id.main_layout).getLayoutParams();
            // A positive weight on main_layout is taken as the form being shown again after the
            // dialog.
            assertTrue(failure[2], drawer.weight > 0);
        }
        // No failed login leaves a current account behind.
        assertFalse(settings().contains("currentAccount"));
    }

    @Test
    public void theRefreshItemAndASwipeFetchThePlanAgain() throws Exception {
        start();
        logIn("87123456", "tiare2024");
        waitForScreen(AccountFragment.class);

        // 600 seconds shows as "10m", so the new text proves a new fetch.
        setRemainingSeconds(600);
        shadowOf(accueil).clickMenuItem(R.id.infos_menuRefresh);
        // Two requests are the first login plus the refresh, which posts to /login again.
        waitUntil("the refresh", () -> server.requests("/login") == 2);
        AccountFragment account = waitForScreen(AccountFragment.class);
        assertTrue(texts(account.getView()).contains("10m\nAppels\n"));

        setRemainingSeconds(1200);
        swipeDown(account.getView().findViewById(R.id.root));
        waitUntil("the swipe refresh", () -> server.requests("/login") == 3);
        account = waitForScreen(AccountFragment.class);
        // 1200 seconds shows as "20m".
        assertTrue(texts(account.getView()).contains("20m\nAppels\n"));
    }

    /** The line's calls go on between two fetches. */
    private void setRemainingSeconds(int seconds) {
        // Edits the stored JSON of the line that the next /login reply is built from.
        server.line("87123456").getAsJsonObject("forfait").getAsJsonObject("detail_forfait").getAsJsonObject("telephony").addProperty("remaining_seconds", seconds);
    }

    @Test
    public void theCloseButtonLogsOut() {
        start();
        logIn("87123456", "tiare2024");
        waitForScreen(AccountFragment.class);

        // The home item is the close button: it returns to the list and clears currentAccount.
        shadowOf(accueil).clickMenuItem(android.R.id.home);
        LoginListFragment list = waitForScreen(LoginListFragment.class);
        assertTrue(texts(list.getView()).contains("87 12 34 56\n"));
        assertFalse(settings().contains("currentAccount"));

        close();
        start();
        waitForScreen(LoginListFragment.class);
        // Still one login after the restart, since without currentAccount the list shows with no
        // fetch.
        assertEquals(1, server.requests("/login"));
    }

    /** A swipe ends by calling the layout's refresh listener; the gesture's animation only ends on draw. */
    private void swipeDown(SwipeRefreshLayout swipe) throws Exception {
        // Reads the support library's private listener field by reflection and calls it directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // idle lets the refresh start its fetch on the main looper.
        idle();
    }
}
