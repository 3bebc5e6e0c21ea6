/*
 * Login form of the app. onAttach binds the host activity as the listener, and onCreate reads an
 * optional "viniNumber" argument and builds one TextWatcher; both run before onViewCreated needs
 * them. onViewCreated binds the two fields and three buttons. Each button hides the keyboard and
 * passes an Accueil view constant to the host, along with the typed number. Every edit reruns
 * updateLoginButtonState, and onResume and onPause switch the host's keyboard listener on and off.
 */
package pf.isi.ViniConso.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import pf.isi.ViniConso.Accueil;
import pf.isi.ViniConso.R;

/**
 * Login form: line number and password, with the ways to registration and to the forgotten
 * password. Choices go to the container activity through OnLoginOptionSelectedListener.
 */
public class AccueilFragment extends Fragment
{
    /**
     * Container Activity must implement this interface.
     */
    public interface OnLoginOptionSelectedListener
    {
        /**
         * option is Accueil.VIEW_ACCOUNT to log in, or the view to open.
         */
        public void onLoginOptionSelected(int option, String number, String pass);
        public void activateKeyboardListener();
        public void removeKeyboardListener();
    }

    /**
     * Set in onAttach and used by every click, by onResume and by onPause, so a host that lacks
     * the interface fails as soon as it attaches the fragment.
     */
    private OnLoginOptionSelectedListener mCallback;

    private EditText viniNumberEditText;
    private EditText passwordEditText;

    private Button loginButton;
    private Button inscriptionButton;
    private Button forgotButton;

    /**
     * Last known number, taken from the arguments or from updateLogin, so a view that is created
     * again starts filled with it; "" leaves the field empty.
     */
    private String viniNumber = "";

    /**
     * One watcher serves both fields; it is built in onCreate, which runs before onViewCreated
     * attaches it.
     */
    private TextWatcher tw;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.accueil, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Watchers are attached after setText, since updateLoginButtonState reads loginButton.
        viniNumberEditText = (EditText) view.findViewById(R.id.vini_number);
        viniNumberEditText.setText(viniNumber);
        viniNumberEditText.addTextChangedListener(tw);

        passwordEditText = (EditText) view.findViewById(R.id.password);
        passwordEditText.addTextChangedListener(tw);

        loginButton = (Button) view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                // Only this option sends the password; the registration and forgot-password
                // options send "" in its place.
                mCallback.onLoginOptionSelected(Accueil.VIEW_ACCOUNT, viniNumberEditText.getText().toString(), passwordEditText.getText().toString());
            }
        });

        inscriptionButton = (Button) view.findViewById(R.id.inscription);
        inscriptionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                mCallback.onLoginOptionSelected(Accueil.VIEW_INSCRIPTION, viniNumberEditText.getText().toString(), "");
            }
        });

        // The typed number is handed on, so the forgot-password form starts from it.
        forgotButton = (Button) view.findViewById(R.id.forgot_password);
        forgotButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                mCallback.onLoginOptionSelected(Accueil.VIEW_FORGOT, viniNumberEditText.getText().toString(), "");
            }
        });

        // Sets the first state once every field exists, e.g. a prefilled number with an empty
        // password leaves Log in disabled.
        updateLoginButtonState();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The argument is optional: a missing bundle or key keeps the "" default.
        if (bundle != null && bundle.getString("viniNumber") != null)
            viniNumber = bundle.getString("viniNumber");

        tw = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count){}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count){}
            @Override
            public void afterTextChanged(Editable editable)
            {
                // Runs after each change to either field, so the button follows the input as it is
                // typed.
                updateLoginButtonState();
            }
        };
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try
        {
            mCallback = (OnLoginOptionSelectedListener) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnLoginOptionSelectedListener");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateLoginButtonState();
        // The host's keyboard listener is active only between onResume and the matching removal in
        // onPause.
        mCallback.activateKeyboardListener();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mCallback.removeKeyboardListener();
    }

    /**
     * Prefills the number when the fragment is shown again.
     */
    public void updateLogin(String viniNumber)
    {
        // Stored even when no view exists yet, so onViewCreated picks it up; when the view exists,
        // setText also fires the watcher and updates Log in.
        this.viniNumber = viniNumber;
        if (viniNumberEditText != null)
            viniNumberEditText.setText(viniNumber);
    }

    /**
     * With number "87123456" and password "a", Log in is enabled; with 7 or 9 characters it is
     * not. It reads all three views, so it must not run before onViewCreated has bound them.
     */
    private void updateLoginButtonState()
    {
        // Log in is enabled only for a number of exactly 8 characters and a non-empty password.
        loginButton.setEnabled(viniNumberEditText.getText().length() == 8 &&
                passwordEditText.getText().length() > 0);
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open, using the window token of
        // the number field.
        imm.hideSoftInputFromWindow(viniNumberEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
