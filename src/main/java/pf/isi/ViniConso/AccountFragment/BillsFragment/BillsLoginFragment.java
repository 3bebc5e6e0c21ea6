package pf.isi.ViniConso.AccountFragment.BillsFragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import pf.isi.ViniConso.R;

/* Login fragment asking for the number used by the bills view
 */

public class BillsLoginFragment extends Fragment {

    // The container Activity must implement this interface so the frag can deliver messages
    public interface onBillsLoginSelected {
        /**
         * Receives the entered number uppercased.
         */
        public void onAccountFragmentLoginSelected( String viniPassNumber);
    }
    // Global variables
    private EditText viniPassNumberTextview;
    /**
     * Built in onCreate and attached in onViewCreated, so it exists before the field does.
     */
    private TextWatcher tw ;
    onBillsLoginSelected mCallback;
    private Button okButton;

    // OnCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            return inflater.inflate(R.layout.vinipass_login_layout, container, false);
        //false = ne pas attacher le layout avec le parent maintenant
    }

    // onViewCreated
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Setup Password
        viniPassNumberTextview = (EditText) view.findViewById(R.id.password);
        viniPassNumberTextview.addTextChangedListener(tw); //add watcher for the entry
        // setFilters replaces any filters declared in the layout. AllCaps uppercases text as it is
        // typed.
        viniPassNumberTextview.setFilters(new InputFilter[] {new InputFilter.AllCaps()} );

        // okButton is assigned here, and updateSignInButtonState dereferences it.
        activateButtons(view);
    }

    // onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //add a text changed listener to update the OK button state
        tw = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            public void afterTextChanged(Editable s) {
                updateSignInButtonState();
            }
        };

    }

    // onSaveInstanceState
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // onActivityCreated
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // onAttach to the main activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (onBillsLoginSelected) context;

        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement onBillsLoginSelected");
        }
    }

    // onResume
    @Override
    public void onResume() {
        super.onResume();

        // Syncs the OK button with whatever text the field holds each time the fragment resumes.
        updateSignInButtonState();
    }

    // HideKeyboard at the end of the login
    private void hideKeyboard(boolean sendLoginNotification) {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viniPassNumberTextview.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

        if (sendLoginNotification) {
            // Waits 200 ms after the keyboard hide request before notifying the host. The text is
            // read when the runnable runs, not when it is posted.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Uppercasing with a fixed locale makes the result independent of the device
                    // locale, so "ab12" is sent as "AB12".
                    mCallback.onAccountFragmentLoginSelected(viniPassNumberTextview.getText().toString().toUpperCase(Locale.FRANCE));
                }
            }, 200);
        }
    }

    // Action a different buttons
    private void activateButtons (View view) {

        viniPassNumberTextview.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press

                    if (viniPassNumberTextview.getText().length() < 1) {
                        // The empty check applies only to the Enter key. The OK button is disabled
                        // while the field is empty.
                        Toast msg = Toast.makeText(getActivity(), "Veuillez vérifer vos identifiants", Toast.LENGTH_LONG);
                        msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
                        msg.show();
                    } else {
                        // Disabling the field blocks further edits and repeat submissions while
                        // the host is notified. Nothing in this fragment re-enables it.
                        viniPassNumberTextview.setEnabled(false);
                        hideKeyboard(true);
                    }

                    // Consumes Enter key-down so the field does not handle it itself. Other keys,
                    // and Enter key-up, fall through.
                    return true;
                }
                return false;
            }
        });

        // 'on click listener' on the OK button.
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No empty check here, because the button can only be clicked while text is
                // present. Disabling it too stops a second tap from sending the pass again.
                viniPassNumberTextview.setEnabled(false);
                okButton.setEnabled(false);
                hideKeyboard(true);
            }
        });
        updateSignInButtonState();
    }

    // Activate the button only if some data have been inputed
    private void updateSignInButtonState() {

        // Enabled only when at least one character has been entered.
        okButton.setEnabled((viniPassNumberTextview.getText().length() > 0));

    }
}
