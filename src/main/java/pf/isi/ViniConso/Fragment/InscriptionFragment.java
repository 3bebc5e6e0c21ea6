/*
 * Runs the first step of a registration flow: the user enters a number, first and last name, picks
 * one of three titles and chooses a birthday in a DatePickerDialog. Next is enabled only when the
 * number has exactly 8 characters, both names are non-empty and the date button no longer reads
 * "Sélectionner". Title and birthday go into mAccountInfos as soon as they are chosen, while the
 * text fields are copied in on next and on save, and then the model is passed to the host through
 * onFirstStepRegister. The birthday is kept in the model as seconds since the epoch, and mYear,
 * mMonth and mDay mirror it to seed the dialog and the button label. The model survives recreation
 * as the parcelable "mAccountInfos", and the host must implement onFirstStepRegisterListener.
 */
package pf.isi.ViniConso.Fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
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
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

import pf.isi.ViniConso.R;
import pf.isi.ViniConso.model.AccountInfos;

@SuppressWarnings("deprecation")
public class InscriptionFragment extends Fragment
{
    /**
     * Container Activity must implement this interface.
     */
    public interface onFirstStepRegisterListener
    {
        public void onFirstStepRegister(AccountInfos mAccountInfos);
        public void onFirstStepRegisterCancel();
        public void activateKeyboardListener();
        public void removeKeyboardListener();
    }

    /**
     * Host activity, set in onAttach and used by the buttons and by the resume and pause hooks.
     */
    private onFirstStepRegisterListener mCallback;

    /**
     * Date for the dialog and the label; mMonth is 0-based as in Calendar, so March is 2.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    
    private Button datePicker;
    private Button nextButton;
    private Button cancelButton;

    private Button titleMr;
    private Button titleMme;
    private Button titleMlle;

    private EditText viniNumberEditText;
    private EditText lastNameEditText;
    private EditText firstNameEditText;

    private AccountInfos mAccountInfos;

    /**
     * Shared watcher on the three text fields and on the date button, re-checking the next button
     * on each change.
     */
    private TextWatcher tw;

    /**
     * Built on the first click and then reused, so reopening shows the last picked date; dismissed
     * in onDestroyView.
     */
    private DatePickerDialog dialog = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.inscription, container, false);
    }
	
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
		
        viniNumberEditText = (EditText) view.findViewById(R.id.vini_number);
        viniNumberEditText.setText(mAccountInfos.getViniNumber());
        viniNumberEditText.addTextChangedListener(tw);

        firstNameEditText = (EditText) view.findViewById(R.id.first_name);
        firstNameEditText.setText(mAccountInfos.getRegistrationInfos().getFirstName());
        firstNameEditText.addTextChangedListener(tw);

        lastNameEditText = (EditText) view.findViewById(R.id.last_name);
        lastNameEditText.setText(mAccountInfos.getRegistrationInfos().getLastName());
        lastNameEditText.addTextChangedListener(tw);

        titleMr = (Button) view.findViewById(R.id.titleMr);
        titleMr.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Title codes are 0, 1 and 2; switchTitle stores the code and disables the
                // matching button to show it as chosen.
                switchTitle(0);
            }
        });
        titleMme = (Button) view.findViewById(R.id.titleMme);
        titleMme.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTitle(1);
            }
        });
        titleMlle = (Button) view.findViewById(R.id.titleMlle);
        titleMlle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switchTitle(2);
            }
        });
        // Restores the saved title; a code outside 0 to 2 is stored but leaves all three buttons
        // as they are.
        switchTitle(mAccountInfos.getRegistrationInfos().getTitle());

        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                mCallback.onFirstStepRegisterCancel();
            }
        });

        nextButton = (Button) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                // Only the text fields are copied here; title and birthday were stored when
                // chosen.
                mAccountInfos.setViniNumber(viniNumberEditText.getText().toString());
                mAccountInfos.getRegistrationInfos().setFirstName(firstNameEditText.getText().toString());
                mAccountInfos.getRegistrationInfos().setLastName(lastNameEditText.getText().toString());
                
                mCallback.onFirstStepRegister(mAccountInfos);
            }
        });
		
		datePicker = (Button) view.findViewById(R.id.pick_date);
        datePicker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog starts at the mYear, mMonth and mDay of its first opening; later
                // clicks show the same instance.
                if (dialog == null)
                {
                    // Samsung devices on Android 5.0-5.1 get a Holo dialog instead of the app theme
                    if (isBrokenSamsungDevice())
                    {
                        dialog = new DatePickerDialog(getActivity(),
                                                      android.R.style.Theme_Holo_Light_Dialog,
                                                      mDateSetListener,
                                                      mYear, mMonth, mDay);
                    }
                    else
                    {
                        dialog = new DatePickerDialog(getActivity(),
                                                      R.style.DialogTheme,
                                                      mDateSetListener,
                                                      mYear, mMonth, mDay);
                    }
                }
				dialog.show();
            }
        });
        // Button is a TextView, so the label change made by updateDisplay fires the watcher and
        // re-checks the next button.
        datePicker.addTextChangedListener(tw);
        // A birthday already chosen is shown in place of "Sélectionner".
        if (mAccountInfos.getRegistrationInfos().getBirthday() != 0)
            updateDisplay();
      
        // The views were filled before the button state existed, so it is computed once here.
        updateNextButtonState();
    }
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mAccountInfos = new AccountInfos();
		// A recreated fragment takes its saved account, so the views show what will be sent.
		Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
		if (bundle != null)
			mAccountInfos = bundle.getParcelable("mAccountInfos");
		
		// The birthday is stored in seconds, so it is multiplied by 1000 for the calendar; 0 means
		// unset and keeps today's date.
		final Calendar c = Calendar.getInstance();
		if (mAccountInfos.getRegistrationInfos().getBirthday() != 0)
			c.setTimeInMillis(mAccountInfos.getRegistrationInfos().getBirthday() * 1000);
		// The split fields feed the dialog's initial date and updateDisplay.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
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
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

        // update information
        mAccountInfos.setViniNumber(viniNumberEditText.getText().toString());
        // The typed text is synced into the model before it is parcelled.
        mAccountInfos.getRegistrationInfos().setLastName(lastNameEditText.getText().toString());
        mAccountInfos.getRegistrationInfos().setFirstName(firstNameEditText.getText().toString());

		outState.putParcelable("mAccountInfos", mAccountInfos);
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Replaces the model with the one saved in onSaveInstanceState.
        if (savedInstanceState != null)
            mAccountInfos = savedInstanceState.getParcelable("mAccountInfos");
    }
	
    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
		
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try
        {
            mCallback = (onFirstStepRegisterListener) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement onFirstStepRegisterListener");
        }
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		updateNextButtonState();
		// Registered only while resumed; onPause removes it.
		mCallback.activateKeyboardListener();
    }
	
	@Override
	public void onPause()
	{
		super.onPause();
		mCallback.removeKeyboardListener();
	}
	
	private void updateNextButtonState()
	{
		// The date check compares the label to the placeholder ignoring case; for example number
		// "1234567" has 7 characters, so next stays disabled even if every other field is filled.
		nextButton.setEnabled(viniNumberEditText.getText().length() == 8 &&
                firstNameEditText.getText().length() > 0 &&
                lastNameEditText.getText().length() > 0 &&
                !datePicker.getText().toString().equalsIgnoreCase("Sélectionner"));
    }

    private void switchTitle(int mTitle)
    {
        // The title is written to the model at once, before next is pressed.
        mAccountInfos.getRegistrationInfos().setTitle(mTitle);
        switch (mTitle)
        {
            case 0: // Mr
                titleMr.setEnabled(false);
                titleMme.setEnabled(true);
                titleMlle.setEnabled(true);
                break;
            case 1: // Mme
                titleMr.setEnabled(true);
                titleMme.setEnabled(false);
                titleMlle.setEnabled(true);
                break;
            case 2: // Mlle
                titleMr.setEnabled(true);
                titleMme.setEnabled(true);
                titleMlle.setEnabled(false);
                break;

        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
        // month is 0-based, matching mMonth.
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            final Calendar birthdayCalendar = Calendar.getInstance();
            // Calendar.set keeps the current time of day from getInstance, so the stored instant
            // is that time on the chosen date.
            birthdayCalendar.set(mYear, mMonth, mDay);
            // Dividing by 1000 stores whole seconds, the unit onCreate multiplies back.
            mAccountInfos.getRegistrationInfos().setBirthday(birthdayCalendar.getTimeInMillis() / 1000);

            updateDisplay();
        }
    };

    private void updateDisplay()
    {
            // Builds day/month/year with the month made 1-based and a trailing space; mDay 5,
            // mMonth 2 and mYear 1990 give "5/3/1990 ".
            datePicker.setText(
                    new StringBuilder()
                            .append(mDay).append("/")
                            .append(mMonth + 1).append("/")
                            .append(mYear)
                            .append(" "));
    }
	
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the number field's window token; HIDE_NOT_ALWAYS leaves a forcibly shown keyboard
        // open.
        imm.hideSoftInputFromWindow(viniNumberEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Closes a dialog that is still shown so it does not outlive the fragment's views.
        if (dialog != null)
            dialog.dismiss();
    }

    private static boolean isBrokenSamsungDevice()
    {
        // True only when the manufacturer string matches "samsung" ignoring case and the API level
        // is 21 or 22.
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung") && isBetweenAndroidVersions(
                Build.VERSION_CODES.LOLLIPOP,
                Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    private static boolean isBetweenAndroidVersions(int min, int max)
    {
        // Both bounds are inclusive, so min 21 and max 22 accept exactly those two levels.
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }
}
