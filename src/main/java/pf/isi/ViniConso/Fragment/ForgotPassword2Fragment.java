/*
 * Final step of the password reset. onCreate takes the AccountInfos model from the "mAccountInfos"
 * argument and builds a shared watcher. onViewCreated prefills the new and temporary passwords
 * from that model and wires the Send and Back buttons. Every edit reruns updateSendButtonState,
 * which both enables Send and tints the fields whose input breaks a rule. Send copies the fields
 * into the model before handing it to the host; Back only notifies the host.
 */
package pf.isi.ViniConso.Fragment;

import android.content.Context;
import android.graphics.PorterDuff;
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

import pf.isi.ViniConso.R;
import pf.isi.ViniConso.model.AccountInfos;

/**
 * Last password reset step: collects the temporary password, the new password and its
 * confirmation, then hands the updated AccountInfos back to the activity.
 */
public class ForgotPassword2Fragment extends Fragment
{
    // Container Activity must implement this interface
    public interface onLastStepForgotListener
    {
        public void onLastStepForgot(AccountInfos mAccountInfos);
        public void onLastStepForgotBack();
        public void activateKeyboardListener();
        public void removeKeyboardListener();
    }

    private Button sendButton;
    private Button backButton;

    private EditText passEditText;
    private EditText passConfirmEditText;
    private EditText passTempEditText;

    private onLastStepForgotListener mCallback;
    /**
     * Model shared with the host: onViewCreated reads it, Send writes it, and onReturn replaces
     * it.
     */
    private AccountInfos mAccountInfos;
    private TextWatcher tw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.inscription2, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        passEditText = (EditText) view.findViewById(R.id.mdp);
        // Only the password is prefilled, not its confirmation, so after a return the user retypes
        // the confirmation before Send can be enabled.
        passEditText.setText(mAccountInfos.getPassword());
        // Watchers are attached after setText, since updateSendButtonState reads sendButton.
        passEditText.addTextChangedListener(tw);

        passConfirmEditText = (EditText) view.findViewById(R.id.mdp_confirm);
        passConfirmEditText.addTextChangedListener(tw);

        passTempEditText = (EditText) view.findViewById(R.id.mdp_temp);
        passTempEditText.setText(mAccountInfos.getRegistrationInfos().getPassTmp());
        passTempEditText.addTextChangedListener(tw);

        sendButton = (Button) view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                // The model is updated just before the callback, so the host gets the typed
                // values; the confirmation is not stored anywhere.
                mAccountInfos.setPassword(passEditText.getText().toString());
                mAccountInfos.getRegistrationInfos().setPassTmp(passTempEditText.getText().toString());
                mCallback.onLastStepForgot(mAccountInfos);
            }
        });

        backButton = (Button) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                // Back leaves the model untouched, so edits made on this screen are not passed on.
                mCallback.onLastStepForgotBack();
            }
        });

        // First evaluation after every view is bound, since the prefilled text was set before the
        // watchers were attached.
        updateSendButtonState();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Default model, so the fields have something to read when no arguments were passed.
        mAccountInfos = new AccountInfos();
        final Bundle bundle = getArguments();
        // When arguments exist, the model they carry replaces the default.
        if (bundle != null)
            mAccountInfos = bundle.getParcelable("mAccountInfos");

        tw = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count){}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count){}
            @Override
            public void afterTextChanged(Editable editable)
            {
                updateSendButtonState();
            }
        };
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            mCallback = (onLastStepForgotListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onLastStepForgotListener");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateSendButtonState();
        // Pairs with removeKeyboardListener in onPause, so the host listens only while this step
        // is resumed.
        mCallback.activateKeyboardListener();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mCallback.removeKeyboardListener();
    }

    /**
     * Replaces the model only. Fields already on screen keep their text until the view is created
     * again.
     */
    public void onReturn(AccountInfos mAccountInfos)
    {
        this.mAccountInfos = mAccountInfos;
    }

    /**
     * Same rules as the registration step: temporary password given, password of 6 characters at
     * least, confirmation equal to it.
     */
    @SuppressWarnings("deprecation")
    private void updateSendButtonState()
    {
        // The method starts from enabled, and any rule that fails turns it off. For example, temp
        // "x", password "abc" and confirmation "abc": the password is under 6 characters, so Send
        // is disabled and the password tinted, while the matching confirmation is cleared.
        boolean enabled = true;
        if (passTempEditText.getText().length() == 0)
            enabled = false;
        if (passEditText.getText().length() == 0)
        {
            enabled = false;
            // An empty field is left untinted, so a blank form shows no error colour.
            passEditText.getBackground().clearColorFilter();
        }
        else if (passEditText.getText().length() < 6)
        {
            enabled = false;
            // Tints a password of 1 to 5 characters with colorPrimaryDark; the single-argument
            // getColor is deprecated, hence the SuppressWarnings.
            passEditText.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        }
        else
            passEditText.getBackground().clearColorFilter();

        if (passConfirmEditText.getText().length() == 0)
        {
            enabled = false;
            passConfirmEditText.getBackground().clearColorFilter();
        }
        else if (!passConfirmEditText.getText().toString().equals(passEditText.getText().toString()))
        {
            enabled = false;
            passConfirmEditText.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        }
        else
            passConfirmEditText.getBackground().clearColorFilter();

        // Applied once after every rule, so the result reflects all three fields together.
        sendButton.setEnabled(enabled);
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open, using the window token of
        // the temporary password field.
        imm.hideSoftInputFromWindow(passTempEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
