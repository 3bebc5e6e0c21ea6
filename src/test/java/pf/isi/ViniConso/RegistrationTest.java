/*
 * Drives the registration and password-reset screens of the Accueil activity through the helpers
 * it inherits, against a test server whose temporary passwords it reads back. Each journey has two
 * steps: the first screen takes the line number (and, for registration, name, title and birth
 * date), the second takes the SMS password and the new password twice, and success ends on the
 * account screen. The tests also check the refusal dialogs, the preference keys kept between steps
 * and the rules that enable the Next and Send buttons.
 */
package pf.isi.ViniConso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import pf.isi.ViniConso.Fragment.AccountFragment;
import pf.isi.ViniConso.Fragment.AccueilFragment;
import pf.isi.ViniConso.Fragment.ForgotPassword2Fragment;
import pf.isi.ViniConso.Fragment.ForgotPasswordFragment;
import pf.isi.ViniConso.Fragment.Inscription2Fragment;
import pf.isi.ViniConso.Fragment.InscriptionFragment;
import pf.isi.ViniConso.model.AccountInfos;
import pf.isi.ViniConso.utils.ViniWebParser;

public class RegistrationTest extends AccueilDriver {

    /**
     * Fills every field of the registration first step with valid values except the number, which
     * the caller picks, so a seven-digit or already-registered line can be tried.
     */
    private void fillFirstStep(String number) {
        type(R.id.vini_number, number);
        type(R.id.first_name, "Vaea");
        type(R.id.last_name, "Tane");
        click(R.id.titleMme);
        click(R.id.pick_date);
        // The date button opens a DatePickerDialog, taken here as the latest dialog shown; its
        // positive button is what hands the date to the form's listener, so updating the picker
        // alone would set nothing.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (1990, 2, 5) is 5 March 1990.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The second step of either job: the temporary password from the SMS, then the new one twice. */
    private void fillSecondStep(String temporaryPassword, String password) {
        type(R.id.mdp_temp, temporaryPassword);
        type(R.id.mdp, password);
        type(R.id.mdp_confirm, password);
        click(R.id.send_button);
    }

    @Test
    public void registeringANewLineLogsInWithIt() {
        start();
        waitForScreen(AccueilFragment.class);
        click(R.id.inscription);
        waitForScreen(InscriptionFragment.class);
        fillFirstStep("87222222");
        // Day, then month counted from 1, then year, with a trailing space: the picker's month 2
        // shows as 3.
        assertEquals("5/3/1990 ", ((Button) accueil.findViewById(R.id.pick_date)).getText().toString());
        click(R.id.next_button);

        waitForScreen(Inscription2Fragment.class);
        // Reaching step two keeps the number under newInscription; the last assertion shows that
        // success removes the key.
        assertEquals("87222222", settings().getString("newInscription", null));
        // The temporary password is read back from the server, which makes it when the first step
        // is sent; nouveau1 has eight characters, over the six the form requires.
        fillSecondStep(server.temporaryPassword("87222222"), "nouveau1");
        AlertDialog done = waitForDialog();
        assertDialog("Inscription réussie", "Votre inscription a été enregistrée, vous pouvez maintenant vous connecter à partir de la page d'accueil", done);
        pressButton(done);

        assertTrue(texts(waitForScreen(AccountFragment.class).getView()).contains("87 22 22 22\n"));
        assertTrue(settings().getStringSet("loginList", null).contains("87222222"));
        assertEquals("nouveau1", savedAccount("87222222").getPassword());
        assertFalse(settings().contains("newInscription"));
    }

    @Test
    public void registrationRefusesAnExistingAccountAndAWrongTemporaryPassword() throws Exception {
        start();
        waitForScreen(AccueilFragment.class);
        click(R.id.inscription);
        waitForScreen(InscriptionFragment.class);
        // 87123456 already has an account (the Vini Pass tests log in with it), so the first step
        // is refused with an untitled dialog and the form stays open.
        fillFirstStep("87123456");
        click(R.id.next_button);
        AlertDialog dialog = waitForDialog();
        assertDialog("", "Ce compte existe déjà ou numéro invalide", dialog);
        pressButton(dialog);
        waitForScreen(InscriptionFragment.class);

        // Only the number is retyped: the other fields keep what fillFirstStep entered, so Next
        // now leads to step two.
        type(R.id.vini_number, "87222222");
        click(R.id.next_button);
        waitForScreen(Inscription2Fragment.class);
        // abcdef meets the form's rules but is not the temporary password the server made, so the
        // server refuses it.
        fillSecondStep("abcdef", "nouveau1");
        dialog = waitForDialog();
        assertDialog("", "Mot de passe temporaire erroné", dialog);
        pressButton(dialog);
        waitForScreen(Inscription2Fragment.class);
        // A refusal leaves the app on step two without logging in: this test made no /login
        // request.
        assertEquals(0, server.requests("/login"));

        // After answerInText, the same valid first step for a line with no account ends in the
        // technical-error dialog instead of step two, and two back presses still return home.
        answerInText();
        accueil.onBackPressed();
        waitForScreen(InscriptionFragment.class);
        fillFirstStep("87222222");
        click(R.id.next_button);
        dialog = waitForDialog();
        assertDialog("Erreur technique", "Une erreur est survenue, veuillez réessayer plus tard. Si le problème persiste, veuillez contacter le 3950.", dialog);
        pressButton(dialog);
        waitForScreen(InscriptionFragment.class);
        accueil.onBackPressed();
        waitForScreen(AccueilFragment.class);
    }

    @Test
    public void resettingAPasswordLogsInWithTheNewOne() {
        start();
        waitForScreen(AccueilFragment.class);
        // The number typed on the home screen carries into the reset form: Next is clicked without
        // retyping it.
        type(R.id.vini_number, "87654321");
        click(R.id.forgot_password);
        waitForScreen(ForgotPasswordFragment.class);
        assertEquals(0f, ((LinearLayout.LayoutParams) accueil.findViewById(R.id.toolbar).getLayoutParams()).weight, 0f);
        click(R.id.next_button);

        waitForScreen(ForgotPassword2Fragment.class);
        fillSecondStep(server.temporaryPassword("87654321"), "nouveau2");
        AlertDialog done = waitForDialog();
        assertDialog("Nouveau mot de passe enregistré", "Vous pouvez à présent vous authentifier avec votre nouveau mot de passe et consulter vos données de consommation", done);
        pressButton(done);

        assertTrue(texts(waitForScreen(AccountFragment.class).getView()).contains("87 65 43 21\n"));
        assertEquals("nouveau2", savedAccount("87654321").getPassword());
        assertFalse(settings().contains("forgotPassword"));
        // motu1234, the password the Vini Pass tests log in with, is now refused: a direct login
        // call gets the error-login answer.
        AccountInfos old = new AccountInfos();
        old.setViniNumber("87654321");
        old.setPassword("motu1234");
        assertEquals("{\"type\":\"error-login\"}", ViniWebParser.login(old));
    }

    @Test
    public void resetRefusesALineWithNoAccount() {
        start();
        waitForScreen(AccueilFragment.class);
        click(R.id.forgot_password);
        waitForScreen(ForgotPasswordFragment.class);
        // 87222222 has no account, so the reset is refused and no forgotPassword key is left.
        type(R.id.vini_number, "87222222");
        click(R.id.next_button);
        AlertDialog dialog = waitForDialog();
        assertDialog("", "Ce numéro est invalide ou n'est pas encore inscrit", dialog);
        pressButton(dialog);
        waitForScreen(ForgotPasswordFragment.class);
        assertFalse(settings().contains("forgotPassword"));
    }

    @Test
    public void theNextAndSendButtonsFollowTheFormRules() {
        start();
        waitForScreen(AccueilFragment.class);
        click(R.id.inscription);
        waitForScreen(InscriptionFragment.class);
        type(R.id.vini_number, "87222222");
        type(R.id.first_name, "Vaea");
        type(R.id.last_name, "Tane");
        assertFalse("no date chosen", enabled(R.id.next_button));
        // fillFirstStep completes the form, date included, but with seven digits, which alone
        // keeps Next off; eight digits turn it on.
        fillFirstStep("8722222");
        assertFalse("7 digits", enabled(R.id.next_button));
        type(R.id.vini_number, "87222222");
        assertTrue(enabled(R.id.next_button));
        type(R.id.last_name, "");
        assertFalse("no last name", enabled(R.id.next_button));
        type(R.id.last_name, "Tane");
        type(R.id.first_name, "");
        assertFalse("no first name", enabled(R.id.next_button));
        // The chosen title button is disabled to mark the choice, while the other stays enabled.
        assertFalse("the chosen title is marked", enabled(R.id.titleMme));
        assertTrue(enabled(R.id.titleMr));

        type(R.id.first_name, "Vaea");
        click(R.id.next_button);
        waitForScreen(Inscription2Fragment.class);
        // Send needs a temporary password, a confirmation equal to the password and at least six
        // characters: abcdef passes, abcde does not.
        type(R.id.mdp, "abcdef");
        type(R.id.mdp_confirm, "abcdef");
        assertFalse("no temporary password", enabled(R.id.send_button));
        type(R.id.mdp_temp, "123456");
        assertTrue(enabled(R.id.send_button));
        type(R.id.mdp_confirm, "abcdeg");
        assertFalse("confirmation differs", enabled(R.id.send_button));
        type(R.id.mdp, "abcde");
        type(R.id.mdp_confirm, "abcde");
        assertFalse("5 characters", enabled(R.id.send_button));

        accueil.onBackPressed();
        waitForScreen(InscriptionFragment.class);
        accueil.onBackPressed();
        waitForScreen(AccueilFragment.class);
        click(R.id.forgot_password);
        waitForScreen(ForgotPasswordFragment.class);
        type(R.id.vini_number, "8765432");
        assertFalse("7 digits", enabled(R.id.next_button));
        type(R.id.vini_number, "87654321");
        assertTrue(enabled(R.id.next_button));
    }
}
