/*
 * Checks the first launch with nothing saved: after half a second of main-looper time the home
 * fragment fills the frame container, and the login button is enabled only when the number has
 * eight digits and the password is not empty.
 */
package pf.isi.ViniConso;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pf.isi.ViniConso.Fragment.AccueilFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoSavedAccountTheLoginFormShows() {
        Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(accueil.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AccueilFragment);
        EditText number = accueil.findViewById(R.id.vini_number);
        EditText password = accueil.findViewById(R.id.password);
        Button login = accueil.findViewById(R.id.login_button);
        assertFalse(login.isEnabled());
        // Seven digits with a password leave the button off; eight turn it on, and clearing the
        // password turns it off again.
        number.setText("8712345");
        password.setText("secret");
        assertFalse(login.isEnabled());
        number.setText("87123456");
        assertTrue(login.isEnabled());
        password.setText("");
        assertFalse(login.isEnabled());
    }
}
