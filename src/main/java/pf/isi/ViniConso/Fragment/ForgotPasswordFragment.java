/*
 * First step of the password reset. onCreate loads the AccountInfos model from the "mAccountInfos"
 * argument, or keeps a fresh one, and builds the watcher; onAttach binds the host listener.
 * onViewCreated fills the number field from the model. Next stores the typed number into the model
 * and passes the model to the host, while Cancel only notifies it. Every edit of the number reruns
 * updateNextButtonState.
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

import pf.isi.ViniConso.R;
import pf.isi.ViniConso.model.AccountInfos;

/**
 * First password reset step: the line number that gets the temporary password. Results go to the
 * container activity through onFirstStepForgotListener.
 */
public class ForgotPasswordFragment extends Fragment
{
    /**
     * Container Activity must implement this interface.
     */
    public interface onFirstStepForgotListener
    {
        public void onFirstStepForgot(AccountInfos mAccountInfos);
        public void onFirstStepForgotCancel();
    }

    private onFirstStepForgotListener mCallback;

    private Button nextButton;
    private Button cancelButton;

    private EditText viniNumberEditText;

    /**
     * Model handed between the reset steps: the number field is read from it, Next writes into it,
     * and onReturn replaces it.
     */
    private AccountInfos mAccountInfos;

    private TextWatcher tw;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.forgot_password, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The watcher is attached after setText, since updateNextButtonState reads nextButton.
        viniNumberEditText = (EditText) view.findViewById(R.id.vini_number);
        // Prefills the number from the model, so a number carried over from login or an earlier
        // pass shows up here.
        viniNumberEditText.setText(mAccountInfos.getViniNumber());
        viniNumberEditText.addTextChangedListener(tw);

        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                // Cancel passes nothing, and the model keeps its previous number.
                mCallback.onFirstStepForgotCancel();
            }
        });

        nextButton = (Button) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                // The number is written into the model just before the callback, so the host
                // receives it in the model it passes to the next step.
                mAccountInfos.setViniNumber(viniNumberEditText.getText().toString());
                mCallback.onFirstStepForgot(mAccountInfos);
            }
        });

        // First evaluation after the views are bound, e.g. a prefilled 8-character number enables
        // Next at once.
        updateNextButtonState();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAccountInfos = new AccountInfos();
        Bundle bundle = getArguments();
        // When arguments exist, their model replaces the default.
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
                updateNextButtonState();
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
            mCallback = (onFirstStepForgotListener) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement onFirstStepForgotListener");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This listener interface has no keyboard methods, so resuming only refreshes the button.
        updateNextButtonState();
    }

    /**
     * Replaces the model only, as Inscription2Fragment does.
     */
    public void onReturn(AccountInfos mAccountInfos)
    {
        this.mAccountInfos = mAccountInfos;
    }

    /**
     * For example, "87123456" enables Next, while "8712345" or an empty field leaves it disabled.
     */
    private void updateNextButtonState()
    {
        // Next is enabled only for a number of exactly 8 characters.
        nextButton.setEnabled(viniNumberEditText.getText().length() == 8);
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open, using the window token of
        // the number field.
        imm.hideSoftInputFromWindow(viniNumberEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
