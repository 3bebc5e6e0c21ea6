package pf.isi.ViniConso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;

import pf.isi.ViniConso.AccountFragment.BillsFragment.BillsInfosFragment;
import pf.isi.ViniConso.AccountFragment.BillsFragment.BillsLoginFragment;
import pf.isi.ViniConso.AccountFragment.InternetFragment.InternetInfosFragment;
import pf.isi.ViniConso.AccountFragment.InternetFragment.InternetLoginFragment;
import pf.isi.ViniConso.Fragment.AccountFragment;

public class ViniPassTest extends AccueilDriver {
    private static final int INTERNET = 1;
    private static final int BILLS = 2;

    private void openTab(int position) {
        ((ViewPager) accueil.findViewById(R.id.pager)).setCurrentItem(position, false);
        idle();
    }

    /** What the tab shows: the login form, the spinner or the data. */
    private Fragment tab(int position) {
        Fragment page = ((AccountFragment) screen()).getAccueilAdapter().getRegisteredFragment(position);
        return page.getChildFragmentManager().findFragmentById(R.id.facturation_frame_container);
    }

    private <T extends Fragment> T waitForTab(int position, Class<T> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(tab(position)) && tab(position).getView() != null);
        return type.cast(tab(position));
    }

    private void enterViniPass(int position, String viniPass) {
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
        assertEquals("AB12CD", savedAccount("87123456").getViniPass());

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
        enterViniPass(INTERNET, "AB12CD");

        String shown = texts(waitForTab(INTERNET, InternetInfosFragment.class).getView());
        assertTrue(shown, shown.contains("OPT-448812\nétat au "));
        assertTrue(shown, shown.contains("40 50 12 34\nVini Box 20 Méga\n"));
        assertTrue(shown, shown.contains("Internet\nvolume consommé\n48210Mo\n"));
        assertTrue(shown, shown.contains("Appels\nHors Forfait\n1250F\n"));
        assertTrue(shown, shown.contains("Vini Spot\nidentifiant\nVS-0045871\n"));

        close();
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
        waitForTab(BILLS, BillsLoginFragment.class);
        waitForTab(INTERNET, InternetLoginFragment.class);
        assertEquals("", savedAccount("87123456").getViniPass());
    }
}
