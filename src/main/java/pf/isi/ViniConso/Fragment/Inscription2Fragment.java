/*
 * Runs the last step of a registration flow: the user types a password, its confirmation and a
 * temporary password, and the send button is enabled only while all three pass the checks in
 * updateSendButtonState. The account being built arrives as a parcelable under "mAccountInfos" and
 * is written back and handed to the host activity when the user presses send, while back just
 * tells the host to step back. onCreate must run before onViewCreated, since the views are filled
 * from mAccountInfos and watched by the TextWatcher that onCreate builds. The host must implement
 * onLastStepRegisterListener, which onAttach enforces with a cast.
 */
package pf.isi.ViniConso.Fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class Inscription2Fragment extends Fragment
{
	// Container Activity must implement this interface
    public interface onLastStepRegisterListener
    {
        public void onLastStepRegister(AccountInfos mAccountInfos);
        public void onLastStepResgisterBack();
        public void activateKeyboardListener();
        public void removeKeyboardListener();
    }
	
    private Button sendButton;
    private Button backButton;
	
    private EditText passEditText;
    private EditText passConfirmEditText;
    private EditText passTempEditText;
	
    private onLastStepRegisterListener mCallback;
    /**
     * Account being built; filled from the arguments, updated from the fields on send and on save.
     */
    private AccountInfos mAccountInfos;
    /**
     * One watcher shared by all three fields, so any edit re-checks the send button.
     */
    private TextWatcher tw;

    /**
     * The confirmation is not part of AccountInfos, so its text is kept here and saved under
     * "passConfirm".
     */
    private String passConfirm = "";
	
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
        // setText runs before the watcher is attached, so prefilling does not trigger a check.
        passEditText.setText(mAccountInfos.getPassword());
        passEditText.addTextChangedListener(tw);
		
        passConfirmEditText = (EditText) view.findViewById(R.id.mdp_confirm);
        passConfirmEditText.setText(passConfirm);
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
                // Field values reach the model only here and on save; the confirmation is never
                // stored in it.
                mAccountInfos.setPassword(passEditText.getText().toString());
				mAccountInfos.getRegistrationInfos().setPassTmp(passTempEditText.getText().toString());			
                mCallback.onLastStepRegister(mAccountInfos);
            }
        });

        backButton = (Button) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                mCallback.onLastStepResgisterBack();
            }
        });
		
		// Fields were filled before the watchers were attached, so the button state is computed
		// once here.
		updateSendButtonState();
    }
	
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		
        mAccountInfos = new AccountInfos();
        // With no arguments the fresh empty AccountInfos is kept.
        final Bundle bundle = getArguments();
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
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
		
        // The typed text is copied into the model first so that the parcel carries the current
        // values.
        mAccountInfos.setPassword(passEditText.getText().toString());
		mAccountInfos.getRegistrationInfos().setPassTmp(passTempEditText.getText().toString());	
        outState.putParcelable("mAccountInfos", mAccountInfos);
        outState.putString("passConfirm", passConfirmEditText.getText().toString());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
		
        if (savedInstanceState != null)
        {
            mAccountInfos = savedInstanceState.getParcelable("mAccountInfos");
            passConfirm = savedInstanceState.getString("passConfirm");
        }
    }
		
    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
		
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            mCallback = (onLastStepRegisterListener) context;
        } catch (ClassCastException e) {         
            throw new ClassCastException(context.toString() + " must implement onLastStepRegisterListener");
        }
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		updateSendButtonState();
		// The keyboard listener is active only while resumed; onPause removes it.
		mCallback.activateKeyboardListener();
    }
	
	@Override
	public void onPause()
	{
		super.onPause();
		mCallback.removeKeyboardListener();
	}
		
    public void onReturn(AccountInfos mAccountInfos)
    {
        // Only the model is replaced; the fields show the new values when onViewCreated runs
        // again.
        this.mAccountInfos = mAccountInfos;
    }

	@SuppressWarnings("deprecation")
    private void updateSendButtonState()
    {
		// Send needs a non-empty temporary password, a password of at least 6 characters and an
		// identical confirmation; for example "abc12" tints the password field, and "abc123" with
		// confirmation "abc124" tints the confirmation field, and both leave the button disabled.
		boolean enabled = true;
		if (passTempEditText.getText().length() == 0)
			enabled = false;
		if (passEditText.getText().length() == 0)
		{
			enabled = false;
			// Empty fields get no tint, so the error colour only appears once something has been
			// typed.
			passEditText.getBackground().clearColorFilter();
		}
        else if (passEditText.getText().length() < 6)
		{
			enabled = false;
			// SRC_IN paints the field background with colorPrimaryDark; getColor(int) is
			// deprecated, hence the annotation.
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
		
        sendButton.setEnabled(enabled);
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window supplies the token; HIDE_NOT_ALWAYS leaves a keyboard that was
        // forcibly shown open.
        imm.hideSoftInputFromWindow(passTempEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
