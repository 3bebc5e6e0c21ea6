package pf.isi.ViniConso;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pf.isi.ViniConso.AccountFragment.AccountViewFragment;
import pf.isi.ViniConso.AccountFragment.BillsFragment.BillsInfosFragment;
import pf.isi.ViniConso.AccountFragment.BillsFragment.BillsLoginFragment;
import pf.isi.ViniConso.AccountFragment.BillsMainFragment;
import pf.isi.ViniConso.AccountFragment.InternetFragment.InternetInfosFragment;
import pf.isi.ViniConso.AccountFragment.InternetFragment.InternetLoginFragment;
import pf.isi.ViniConso.AccountFragment.InternetMainFragment;
import pf.isi.ViniConso.Fragment.AccountFragment;
import pf.isi.ViniConso.Fragment.AccueilFragment;
import pf.isi.ViniConso.Fragment.ForgotPassword2Fragment;
import pf.isi.ViniConso.Fragment.ForgotPasswordFragment;
import pf.isi.ViniConso.Fragment.Inscription2Fragment;
import pf.isi.ViniConso.Fragment.InscriptionFragment;
import pf.isi.ViniConso.Fragment.LoginListFragment;
import pf.isi.ViniConso.model.AccountInfos;
import pf.isi.ViniConso.model.Bills;
import pf.isi.ViniConso.model.InternetPlan;
import pf.isi.ViniConso.model.Plan;
import pf.isi.ViniConso.model.RegistrationInfos;
import pf.isi.ViniConso.utils.JsonToPlan;
import pf.isi.ViniConso.utils.JsonToViniPASSInfos;
import pf.isi.ViniConso.utils.ViewWeightAnimationWrapper;
import pf.isi.ViniConso.utils.ViniWebParser;

/** Main Activity
 *  Displays different with the different app fragments, handles data and logic
 *  */
public class Accueil extends AppCompatActivity implements AccueilFragment.OnLoginOptionSelectedListener, LoginListFragment.OnLoginListSelectedListener, AccountViewFragment.onAccountRefreshListener, InscriptionFragment.onFirstStepRegisterListener, Inscription2Fragment.onLastStepRegisterListener, ForgotPasswordFragment.onFirstStepForgotListener, ForgotPassword2Fragment.onLastStepForgotListener, BillsLoginFragment.onBillsLoginSelected, BillsInfosFragment.onAccountRefreshListener, InternetLoginFragment.onInternetLoginSelected, InternetInfosFragment.onAccountRefreshListener {
	/** Activity  Instance */
	private Accueil ACTIVE_INSTANCE = Accueil.this;

	/** View and Animation */
	// Toolbar
	private Toolbar mToolbar;
	/**
	 * Each wrapper exposes a "weight" property so that ObjectAnimator can animate a view's
	 * LinearLayout weight through reflection.
	 */
	private ViewWeightAnimationWrapper toolbarAnimationWrapper;
	private ObjectAnimator toolbarAnimator;
	// Main Drawer
	private LinearLayout mainLayout;
	private ViewWeightAnimationWrapper mainLayoutAnimationWrapper;
	private ObjectAnimator drawerAnimator;
	private ObjectAnimator drawerAlpha;
	// Fragment Container
	private FrameLayout frameContainer;
	/**
	 * Every displayView() branch sets this field. It is reused after the branch chain and again in
	 * endViniPassLoading().
	 */
	private Fragment fragment;
	// Footer
	private RelativeLayout footerLayout;
	private ViewWeightAnimationWrapper footerAnimationWrapper;
	private ObjectAnimator footerAnimator;
	// View State
	private static int viewConfigClose = 0;
	/**
	 * These three values are keys into viewConfig, and currentViewConfig always holds one of them.
	 * Each key maps to the layout weights of the toolbar, the main drawer and the footer, in that
	 * order.
	 */
	private static int viewConfigOpenSmall = 1;
	private static int viewConfigOpenBig = 2;
	private int currentViewConfig;
	// Animation Set (runs on all actions at the same time)
	private AnimatorSet mAnimatorSet;
	// View State Values
	private SparseArray<ArrayList<Integer>> viewConfig = new SparseArray<ArrayList<Integer>>();

	// Views to indicate which view to display
	public static int VIEW_LOGIN = 0;
	/**
	 * View values are zero or positive. The transition states below are negative, so transition()
	 * can tell a view to display apart from a plain open or close.
	 */
	public static int VIEW_LOGIN_LIST = 1;
	public static int VIEW_ACCOUNT = 2;
	public static int VIEW_INSCRIPTION = 3;
	public static int VIEW_INSCRIPTION_2 = 4;
	public static int VIEW_FORGOT = 5;
	public static int VIEW_FORGOT_2 = 6;

	// States to indicate state of the drawer
	public static int OPEN_TRANSITION = -1;
	/**
	 * These stay negative so they never collide with a VIEW_* value. transition() displays any
	 * option other than OPEN_TRANSITION and CLOSE_TRANSITION once its animation ends.
	 */
	public static int CLOSE_TRANSITION = -2;
	public static int VIEW_BACK = -3;

	/** Action Bar Options */
	private Menu optionsMenu;
	private MenuItem refreshOptionMenu;

	/** Settings */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	/** Animation Duration */
	private int animationOpenSmallDuration = 250;
	/**
	 * Durations are in milliseconds. The 400 ms value is used whenever the open-big state is
	 * either the start or the target of a transition.
	 */
	private int animationOpenBigDuration = 400;

	/** Indicates that an activity is currently running in foreground, displayView is only called if true since the method crashes when called if activity isnt on foreground */
	private boolean activityVisible = false;
	/**
	 * Holds the last view requested while the activity was paused, and onResume() replays it. Only
	 * the latest request is kept.
	 */
	private Integer savedViewOption;

	/** Current Account Data */
	private AccountInfos mAccountInfos;
	private ArrayList<AccountInfos> accountInfosList;
	private Plan accountPlan;
	
	/** Misc values / States */
	private boolean isLoading = false;
	private boolean isRefreshing = false;
	private boolean isLoadingBillsInfos = false;
	private boolean isLoadingInternetInfos = false;
	/**
	 * Epoch milliseconds of the last successful plan load. The value -1 means nothing has been
	 * loaded yet, and onResume() then treats the data as stale.
	 */
	private long lastUpdateAccount = -1;
	/**
	 * The error codes are -1 for none, 1 for a null response, 2 for a server or parse error, 3 for
	 * a rejected Vini Pass and 4 for an empty response. endViniPassLoading() maps these codes to a
	 * message.
	 */
	private int loadingBillsErrorCode = -1;
	private int loadingInternetErrorCode = -1;
	private LinearLayout rootLayout;
	private boolean keyboardListenersAttached = false;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Builds the views and the weight table, migrates the old single-account storage, then picks
	 * the first screen. That screen is either a registration or forgot-password step still
	 * pending, an automatic login with the last account, or a login view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// Analytics
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Get View Ids
		// Root
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		// Toolbar
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// The home button shows a close icon. onOptionsItemSelected() uses it to log out.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
		// Main Layout
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		// footer layout
		footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);
		// fragment container
		frameContainer = (FrameLayout) findViewById(R.id.frame_container);

		// Create Animation Wrappers for Layout parameters animating
		toolbarAnimationWrapper = new ViewWeightAnimationWrapper(mToolbar);
		mainLayoutAnimationWrapper = new ViewWeightAnimationWrapper(mainLayout);
		footerAnimationWrapper = new ViewWeightAnimationWrapper(footerLayout);

		// Fill SparseArray with layout weights for the different opening state
		viewConfig.put(viewConfigClose, new ArrayList<>(Arrays.asList(1, 0, 1)));
		// With weights toolbar:drawer:footer, the closed state splits the space 1:0:1 so the
		// drawer is hidden. Open-small gives the drawer 5 of 6 parts and hides the footer.
		// Open-big gives the drawer all of the space.
		viewConfig.put(viewConfigOpenSmall, new ArrayList<>(Arrays.asList(1, 5, 0)));
		viewConfig.put(viewConfigOpenBig, new ArrayList<>(Arrays.asList(0, 1, 0)));
		// The layout starts closed, and every animation reads its start weights from this field.
		currentViewConfig = viewConfigClose;

		// Get settings
		if (settings == null) {
			// The same lazy initialisation guard is repeated in every handler that writes
			// settings.
			settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
			editor = settings.edit();
		}

		// First check for old format of account storing and convert to new returning the use after update to giving the last saved account
		if (settings.getBoolean("remember", false)) {
			// Old storage kept one account under "remember", "number" and "pass". It is converted
			// only when the number has exactly 8 characters and the password is not empty. The old
			// keys are removed either way, so this block runs once.
			mAccountInfos = new AccountInfos();
			mAccountInfos.setViniNumber(settings.getString("number", ""));
			mAccountInfos.setPassword(settings.getString("pass", ""));
			if (mAccountInfos.getViniNumber().length() == 8 && mAccountInfos.getPassword().length() > 0) {
				Gson gson = new Gson();
				String accountInfosGson = gson.toJson(mAccountInfos);
				// Storage rule: each account is saved as Gson JSON under its own number as the
				// key, and "loginList" holds the set of those numbers.
				editor.putString(mAccountInfos.getViniNumber(), accountInfosGson);
				Set<String> loginList = settings.getStringSet("loginList", new HashSet<String>());
				if (!loginList.contains(mAccountInfos.getViniNumber())) {
					loginList.add(mAccountInfos.getViniNumber());
					editor.putStringSet("loginList", loginList);
				}
			}
			// The keys are removed even when conversion was skipped. An invalid old account is
			// therefore dropped rather than kept.
			editor.remove("remember");
			editor.remove("number");
			editor.remove("pass");
			editor.apply();
		}

		// Get the list of saved accounts and the current(last) one, get the plan if existing
		createAccountList();

		// Get start view
		// Check if current account exists and therefore if user is already connected
		if (settings.contains("newInscription") && settings.contains(settings.getString("newInscription", "-9999"))) {
			// Branch order matters: a pending registration wins over a pending password reset,
			// which wins over the last used account. Each branch needs both the pointer key and
			// the account entry it names. A dangling pointer falls through to the next branch.
			Gson gson = new Gson();
			String json = settings.getString(settings.getString("newInscription", "-9999"), "");
			mAccountInfos = gson.fromJson(json, AccountInfos.class);
			displayView(VIEW_INSCRIPTION_2);
		} else if (settings.contains("forgotPassword") && settings.contains(settings.getString("forgotPassword", "-9999"))) {
			Gson gson = new Gson();
			String json = settings.getString(settings.getString("forgotPassword", "-9999"), "");
			mAccountInfos = gson.fromJson(json, AccountInfos.class);
			displayView(VIEW_FORGOT_2);
		} else if (settings.contains("currentAccount") && settings.contains(settings.getString("currentAccount", "-9999"))) {
			Gson gson = new Gson();
			String currentAccount = settings.getString("currentAccount", "");
			String json = settings.getString(currentAccount, "");
			if (json.length() > 0) {
				mAccountInfos = gson.fromJson(json, AccountInfos.class);
				// The login result decides which view is shown, in getAccountData.onPostExecute().
				new getAccountData().execute(mAccountInfos);
			} else {
				displayView(getLoginView());
			}
		} else {
			// Get default dispay according to number of saved user (if 0 Login-View otherwise Login-List-View)
			displayView(getLoginView());
		}
	}

	/** Create a list of all the account objects saved */
	public void createAccountList() {
		// Rebuilds accountInfosList from storage on every call. Numbers in "loginList" with no
		// stored JSON, or with empty JSON, are skipped.
		if (settings == null) {
			settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
			editor = settings.edit();
		}
		accountInfosList = new ArrayList<>();

		if (settings.contains("loginList") && settings.getStringSet("loginList", new HashSet<String>()).size() > 0) {
			Set<String> loginList = settings.getStringSet("loginList", new HashSet<String>());
			Gson gson = new Gson();
			String json;
			// The list order follows the set's iteration order, which is not specified.
			for (String login : loginList) {
				if (settings.contains(login)) {
					json = settings.getString(login, "");
					if (json.length() > 0) {
						mAccountInfos = gson.fromJson(json, AccountInfos.class);
						accountInfosList.add(mAccountInfos);
					}
				}
			}
			// mAccountInfos serves as the loop variable, so it is reset to an empty account
			// afterwards. When "loginList" is missing or empty, mAccountInfos is left as it was.
			mAccountInfos = new AccountInfos();
		}
	}

	/** Returns the appropriate view to display according to the number of accounts saved */
	private int getLoginView() {
		// Returns VIEW_LOGIN_LIST when at least one account is saved, otherwise VIEW_LOGIN.
		int output;
		if (accountInfosList.size() > 0) {
			output = VIEW_LOGIN_LIST;
		} else {
			output = VIEW_LOGIN;
			// The login form reads mAccountInfos for its prefilled number, so it gets an empty
			// account here.
			mAccountInfos = new AccountInfos();
		}
		return output;
	}

	/** Triggered when user tries to log in or register, gets the data, saves it and asks for infos */
	@Override
	public void onLoginOptionSelected(int option, String number, String pass) {
		// VIEW_ACCOUNT means log in now. Any other option is a view to switch to once the close
		// animation has finished.
		if (option == Accueil.VIEW_ACCOUNT) {
			// Start login
			transition(CLOSE_TRANSITION, viewConfigClose, false);
			// Get user infos
			mAccountInfos = new AccountInfos();
			mAccountInfos.setViniNumber(number);
			mAccountInfos.setPassword(pass);
			// Ask for account status
			new getAccountData().execute(mAccountInfos);
		} else {
			// The typed number and password are kept so that views built from mAccountInfos, such
			// as the forgot-password form, start from them.
			mAccountInfos = new AccountInfos();
			mAccountInfos.setViniNumber(number);
			mAccountInfos.setPassword(pass);
			// Inform main fragment to change to indicated view
			transition(option, viewConfigClose, false);
		}
	}

	/** Triggered when user tries to Log back with previous account, gets the account data from objects */
	@Override
	public void onLoginListOptionSelected(AccountInfos mAccountInfos) {
		// A null account means the user chose to add a new one, so the blank login form is opened.
		if (mAccountInfos == null) {
			this.mAccountInfos = new AccountInfos();
			transition(Accueil.VIEW_LOGIN, viewConfigClose, false);
		} else {
			// Start the login by triggering the transition equal to a close
			transition(CLOSE_TRANSITION, viewConfigClose, false);
			// Set account data
			this.mAccountInfos = mAccountInfos;
			new getAccountData().execute(mAccountInfos);
		}
	}

	/** Triggered when deleting an account here we get that account remove it from the list and delete the object from settings */
	@Override
	public void onLoginListOptionDeleteSelected(int position, AccountInfos mAccountInfos) {
		// Deletion removes the stored JSON, the "currentAccount" pointer if it names this account,
		// and the number from "loginList". The "loginList" key is removed entirely once the set is
		// empty.
		if (mAccountInfos != null) {
			// Remove account
			if (settings == null) {
				settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
				editor = settings.edit();
			}
			editor.remove(mAccountInfos.getViniNumber());
			// Remove last account used since current used is deleted
			if (settings.getString("currentAccount", "").equals(mAccountInfos.getViniNumber())) {
				editor.remove("currentAccount");
			}
			// Removing the login from the saved list
			Set<String> loginList = settings.getStringSet("loginList", new HashSet<String>());
			if (loginList.contains(mAccountInfos.getViniNumber())) {
				loginList.remove(mAccountInfos.getViniNumber());
				if (loginList.size() > 0) {
					editor.putStringSet("loginList", loginList);
				} else {
					editor.remove("loginList");
				}
			}
			editor.apply();

			// Remove the principal account
			accountInfosList.remove(mAccountInfos);
			// The in-memory list is removed from with equals(), so the object passed in must match
			// one of its elements. When the last account goes, the screen falls back to the empty
			// login form.
			if (accountInfosList.size() > 0) {
				// Update listview
				LoginListFragment loginListFragment = (LoginListFragment) getSupportFragmentManager().findFragmentByTag(LoginListFragment.class.getName());
				if (loginListFragment != null) {
					loginListFragment.updateLoginList(position, accountInfosList);
				}
			} else {
				// Close login list and display Login View
				transition(CLOSE_TRANSITION, viewConfigClose, false);
				displayView(VIEW_LOGIN);
			}
		}
	}

	/** Start Refreshing by animating toolbar and asking for account data */
	@Override
	public void onAccountRefresh() {
		// The drawer closes first. getAccountData then reloads the plan and shows the account view
		// again.
		setRefreshActionButtonState(true);
		isRefreshing = true;
		transition(CLOSE_TRANSITION, viewConfigClose, false);
		new getAccountData().execute(mAccountInfos);
	}

	/** Triggered when the user inter the Vini Pass on the different Fragments */
	@Override
	public void onAccountFragmentLoginSelected(String viniPass) {
		// Adapter position 1 holds the internet page and position 2 holds the bills page. Both are
		// put into a loading state before the requests start.
		Fragment fragment = getCurrentFragment();
		// Set to loading because we re asking for infos
		if (fragment instanceof AccountFragment) {
			Fragment iFragment = ((AccountFragment) fragment).getAccueilAdapter().getRegisteredFragment(1);
			if (iFragment != null && iFragment instanceof InternetMainFragment) {
				((InternetMainFragment) iFragment).showLoading();
			}
			Fragment bFragment = ((AccountFragment) fragment).getAccueilAdapter().getRegisteredFragment(2);
			if (bFragment != null && bFragment instanceof BillsMainFragment) {
				((BillsMainFragment) bFragment).showLoading();
			}
		}

		// Set Vini Pass for the account
		mAccountInfos.setViniPass(viniPass);
		// Ask the web for infos for both bills and internet plani infos
		new askBillInfos().execute(mAccountInfos);
		// Both tasks run at the same time and each one calls endViniPassLoading(), which acts only
		// after the second has finished. askBillInfos needs accountPlan to be non-null, so a login
		// must already have loaded a plan.
		new askInternetInfos().execute(mAccountInfos);

	}

	/** Called after first step of registration assumed valid and asks the web if ok to continue registration */
	@Override
	public void onFirstStepRegister(AccountInfos mAccountInfos) {
		// Start click-transition
		transition(CLOSE_TRANSITION, viewConfigClose, false);
		//Get values from fragments
		this.mAccountInfos = mAccountInfos;
		// Send actual website the information and wait for response
		new askValidation().execute(mAccountInfos);
	}

	/** Called after second step of registration assumed valid and asks web to finalize registration */
	@Override
	public void onLastStepRegister(AccountInfos mAccountInfos) {
		//Start close-transition
		transition(CLOSE_TRANSITION, viewConfigClose, false);
		//Get values from fragments
		this.mAccountInfos = mAccountInfos;
		// Send actual website the information and wait response
		new sendInscription().execute(mAccountInfos);
	}

	/** Called when user presses back or cancel on first subscription step */
	@Override
	public void onFirstStepRegisterCancel() {
		// Start close animation
		transition(CLOSE_TRANSITION, viewConfigClose, false);
		// Clear temporary saved account
		if (settings == null) {
			settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
			editor = settings.edit();
		}
		// Removes both the "newInscription" pointer and the temporary account JSON it names.
		// Otherwise onCreate() would reopen registration step 2 on the next launch.
		if (settings.contains("newInscription")) {
			String newInscriptionViniNumber = settings.getString("newInscription", "");
			if (newInscriptionViniNumber.length() > 0) {
				editor.remove(newInscriptionViniNumber);
			}
			editor.remove("newInscription");
			editor.apply();
		}
		// Return do login
		mAccountInfos = new AccountInfos();
		// With more than one back stack entry the previous view is restored. Otherwise the screen
		// falls back to the login view.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			displayView(VIEW_BACK);
		} else {
			displayView(getLoginView());
		}
	}

	/** Called when user presses back on second subscription step */
	@Override
	public void onLastStepResgisterBack() {
		// Start close animation
		transition(CLOSE_TRANSITION, viewConfigClose, false);
		// Clear temporary saved account
		if (settings == null) {
			settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
			editor = settings.edit();
		}
		if (settings.contains("newInscription")) {
			String newInscriptionViniNumber = settings.getString("newInscription", "");
			if (newInscriptionViniNumber.length() > 0) {
				editor.remove(newInscriptionViniNumber);
			}
			editor.remove("newInscription");
			editor.apply();
		}
		// Return do login
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			displayView(VIEW_BACK);
		} else {
			displayView(VIEW_INSCRIPTION);
		}
	}

	/** Called after first step of forgot assumed valid and asks web if ok to continue forgot */
	@Override
	public void onFirstStepForgot(AccountInfos mAccountInfos) {
		// Start click-transition
		transition(CLOSE_TRANSITION, viewConfigClose, false);
		// Get values from fragments
		this.mAccountInfos = mAccountInfos;
		// Send actual website the information and wait response
		new askForgotPass().execute(mAccountInfos);
	}

	/** Called after second step of forgot assumed valid and asks web to finalize recuperation */
	@Override
	public void onLastStepForgot(AccountInfos mAccountInfos) {
		//Start close-transition
		transition(CLOSE_TRANSITION, viewConfigClose, false);
		// Get values from fragments
		this.mAccountInfos = mAccountInfos;
		// Send actual website the information and wait response
		new sendForgotPass().execute(mAccountInfos);
	}

	/** Called when user presses back or cancel on first forgot step */
	@Override
	public void onFirstStepForgotCancel() {
		// Start close animation
		transition(CLOSE_TRANSITION, viewConfigClose, false);
		// Clear temporary saved account
		if (settings == null) {
			settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
			editor = settings.edit();
		}
		if (settings.contains("forgotPassword")) {
			String forgotPasswordViniNumber = settings.getString("forgotPassword", "");
			if (forgotPasswordViniNumber.length() > 0) {
				editor.remove(forgotPasswordViniNumber);
			}
			editor.remove("forgotPassword");
			editor.apply();
		}
		// Return to login
		mAccountInfos = new AccountInfos();
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			displayView(VIEW_BACK);
		} else {
			displayView(getLoginView());
		}
	}

	/** Called when user presses back on second forgot step */
	@Override
	public void onLastStepForgotBack() {
		// Start close animation
		transition(CLOSE_TRANSITION, viewConfigClose, false);
		// Clear temporary saved account
		if (settings == null) {
			settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
			editor = settings.edit();
		}
		if (settings.contains("forgotPassword")) {
			String forgotPasswordViniNumber = settings.getString("forgotPassword", "");
			if (forgotPasswordViniNumber.length() > 0) {
				editor.remove(forgotPasswordViniNumber);
			}
			editor.remove("forgotPassword");
			editor.apply();
		}
		// Return do login
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			displayView(VIEW_BACK);
		} else {
			displayView(VIEW_FORGOT);
		}
	}

	/** Used to display the needed view indicated in function parameters and saves current view as well as go back functionality */
	public void displayView(final int viewOption) {
		// This is cleared first so that a request left over from an earlier pause is not replayed
		// after this one.
		savedViewOption = null;
		// While an animation is running, the request is retried every 100 ms until the set has
		// ended.
		if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
			// There already seems to be a running animation so wait 100ms and restart the display request
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					displayView(viewOption);
				}
			}, 100);
		} else {
			// ft.commit() must not run after the activity state has been saved. A hidden activity
			// therefore defers the view to onResume().
			if (activityVisible) {
				// Display View
				FragmentManager manager = getSupportFragmentManager();
				Bundle fragmentBundle;

				// Variable to indicate the next view state (closed, open small size, open big size)
				int newViewConfig = viewConfigClose;

				// Indicate whether or not to show footers id mostly used to be sure to not show footers when not on accounts page
				boolean showMenu = false;

				FragmentTransaction ft = manager.beginTransaction();

				if (viewOption == VIEW_LOGIN) {
					fragment = manager.findFragmentByTag(AccueilFragment.class.getName());
					if (fragment == null) {
						fragmentBundle = new Bundle();
						fragment = new AccueilFragment();
						fragmentBundle.putString("viniNumber", mAccountInfos.getViniNumber());
						fragment.setArguments(fragmentBundle);
					} else {
						((AccueilFragment) fragment).updateLogin(mAccountInfos.getViniNumber());
					}
					newViewConfig = viewConfigOpenSmall;
				} else if (viewOption == VIEW_LOGIN_LIST) {
					// The list is rebuilt from storage so that accounts added or deleted since the
					// last display are shown.
					createAccountList();
					fragment = manager.findFragmentByTag(LoginListFragment.class.getName());
					if (fragment == null) {
						fragment = new LoginListFragment();
						fragmentBundle = new Bundle();
						fragmentBundle.putParcelableArrayList("accountInfosList", accountInfosList);
						fragment.setArguments(fragmentBundle);
					} else {
						((LoginListFragment) fragment).updateLoginList(accountInfosList);
					}
					newViewConfig = viewConfigOpenSmall;
				} else if (viewOption == VIEW_INSCRIPTION) {
					fragment = manager.findFragmentByTag(InscriptionFragment.class.getName());
					if (fragment == null) {
						fragment = new InscriptionFragment();
					}
					newViewConfig = viewConfigOpenBig;
				} else if (viewOption == VIEW_INSCRIPTION_2) {
					fragment = manager.findFragmentByTag(Inscription2Fragment.class.getName());
					if (fragment == null) {
						fragment = new Inscription2Fragment();
						fragmentBundle = new Bundle();
						fragmentBundle.putParcelable("mAccountInfos", mAccountInfos);
						fragment.setArguments(fragmentBundle);
					} else {
						((Inscription2Fragment) fragment).onReturn(mAccountInfos);
					}
					newViewConfig = viewConfigOpenBig;
				} else if (viewOption == VIEW_FORGOT) {
					fragment = manager.findFragmentByTag(ForgotPasswordFragment.class.getName());
					if (fragment == null) {
						fragmentBundle = new Bundle();
						fragment = new ForgotPasswordFragment();
						fragmentBundle.putParcelable("mAccountInfos", mAccountInfos);
						fragment.setArguments(fragmentBundle);
					} else {
						((ForgotPasswordFragment) fragment).onReturn(mAccountInfos);
					}
					newViewConfig = viewConfigOpenBig;
				} else if (viewOption == VIEW_FORGOT_2) {
					fragment = manager.findFragmentByTag(ForgotPassword2Fragment.class.getName());
					if (fragment == null) {
						fragmentBundle = new Bundle();
						fragment = new ForgotPassword2Fragment();
						fragmentBundle.putParcelable("mAccountInfos", mAccountInfos);
						fragment.setArguments(fragmentBundle);
					} else {
						((ForgotPassword2Fragment) fragment).onReturn(mAccountInfos);
					}
					newViewConfig = viewConfigOpenBig;
				} else if (viewOption == VIEW_ACCOUNT) {
					fragment = manager.findFragmentByTag(AccountFragment.class.getName());
					if (fragment == null) {
						fragment = new AccountFragment();
						fragmentBundle = new Bundle();
						fragmentBundle.putParcelable("plan", accountPlan);
						fragment.setArguments(fragmentBundle);
					} else {
						((AccountFragment) fragment).onRefresh(accountPlan);
					}
					newViewConfig = viewConfigOpenBig;
					// Show menu
					showMenu = true;
				}

				// Create and replace fragments
				// The tag is the class name, which is what the findFragmentByTag() lookups above
				// rely on to reuse an existing fragment and push fresh data into it.
				String fragmentTag = fragment.getClass().getName();
				ft.replace(R.id.frame_container, fragment, fragmentTag);
				// Commit changes
				ft.commit();
				// Start transition
				transition(OPEN_TRANSITION, newViewConfig, showMenu);
				// Wrap-up
				isLoading = false;
				// Showing any view ends the login or refresh in progress.
				isRefreshing = false;
			} else {
				savedViewOption = viewOption;
			}
		}
	}

	/** Used to trigger animation */
	private void transition(final int viewOption, final int viewConfigChoice, final boolean showMenu) {
		// Hide options menu
		showActionMenu(false);

		// Moves the three weights from currentViewConfig to viewConfigChoice. After the animation,
		// a VIEW_* option is displayed. An OPEN or CLOSE option instead shows the action menu only
		// when showMenu is true. The menu is always hidden while the animation runs.
		if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
			// There already seems to be a running animation so wait 100ms and restart the transition request
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					transition(viewOption, viewConfigChoice, showMenu);
				}
			}, 100);
		} else {
			// Defining the duration according to the different transition types
			// Any transition from or to the open-big state uses the big duration
			int animationDuration;
			// For example, closed to open-small takes 250 ms, while open-small to open-big or
			// open-big to closed takes 400 ms.
			if (currentViewConfig == viewConfigOpenBig || viewConfigChoice == viewConfigOpenBig) {
				animationDuration = animationOpenBigDuration;
			} else {
				animationDuration = animationOpenSmallDuration;
			}

			// Hide the bottom view
			footerLayout.setVisibility(View.INVISIBLE);
			// Initializing animation Sets and its attributes
			mAnimatorSet = new AnimatorSet();
			// The footer was hidden just before, so it never shows during an animation. It only
			// returns for a close, below.
			mAnimatorSet.setInterpolator(new LinearInterpolator());

			// Toolbar animation
			toolbarAnimator = ObjectAnimator.ofFloat(toolbarAnimationWrapper, "weight", viewConfig.get(currentViewConfig).get(0), viewConfig.get(viewConfigChoice).get(0));
			// Start values come from currentViewConfig, so that field must always match the
			// weights actually applied to the views.
			toolbarAnimator.setDuration(animationDuration);
			// Main drawer Animation
			drawerAnimator = ObjectAnimator.ofFloat(mainLayoutAnimationWrapper, "weight", viewConfig.get(currentViewConfig).get(1), viewConfig.get(viewConfigChoice).get(1));
			// The alpha animator below has only an end value, so it starts from the container's
			// current alpha. It fades to 1 when the target drawer weight is above 0 and to 0 when
			// the drawer closes.
			drawerAnimator.setDuration(animationDuration);
			// Alpha Animation to transition the fragment opacity according to the drawer size
			drawerAlpha = ObjectAnimator.ofFloat(frameContainer, "alpha", (viewConfig.get(viewConfigChoice).get(1) > 0) ? 1f : 0f);
			drawerAlpha.setDuration(animationDuration);
			// Footer layout animation
			footerAnimator = ObjectAnimator.ofFloat(footerAnimationWrapper, "weight", viewConfig.get(currentViewConfig).get(2), viewConfig.get(viewConfigChoice).get(2));
			footerAnimator.setDuration(animationDuration);

			// Implementing the animators to the set
			mAnimatorSet.playTogether(toolbarAnimator, drawerAnimator, drawerAlpha, footerAnimator);
			// Set the set duration should be of no use since invidual animations already had their duration assigned
			mAnimatorSet.setDuration(animationDuration);
			// Set up transitiion listener to trigger post animation actions like show the new pageView
			mAnimatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Display selected view if not open/close (for backstack management)
					if (viewOption != OPEN_TRANSITION && viewOption != CLOSE_TRANSITION) {
						// For a VIEW_* option, the drawer finishes closing before the fragment is
						// swapped. displayView() then reopens it with OPEN_TRANSITION.
						displayView(viewOption);
					} else {
						if (showMenu) {
							// Show options menu
							showActionMenu(showMenu);
						}
					}
				}
			});

			// Start animation
			// Transition animation
			currentViewConfig = viewConfigChoice;
			// currentViewConfig is set before start() so that a queued transition already reads
			// the target state as its starting point.
			mAnimatorSet.start();

			// Only show the bottom view if the drawer is completely folded
			if (viewConfigChoice == viewConfigClose) {
				// For a close, the footer becomes visible at the start and grows from weight 0 to
				// 1 with the animation.
				footerLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		// The spinner is turned off only when nothing is loading and an animation set exists and
		// is idle.
		if (!isLoading && !isRefreshing && !isLoadingBillsInfos && !isLoadingInternetInfos && mAnimatorSet != null && !mAnimatorSet.isRunning()) {
			setRefreshActionButtonState(false);
		}
		// Kept so that showActionMenu() can hide or show the refresh item.
		refreshOptionMenu = menu.findItem(R.id.infos_menuRefresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// respond to menu item selection
			case android.R.id.home:
				// Close and go to Login-List-View
				transition(CLOSE_TRANSITION, viewConfigClose, false);
				// Clear objects
				mAccountInfos = null;
				// This is a logout. It clears "currentAccount" so the next launch shows the
				// account list instead of logging in automatically.
				accountPlan = null;
				// Clear last saved Account
				if (settings == null) {
					settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
					editor = settings.edit();
				}
				editor.remove("currentAccount");
				editor.apply();
				// Remove fragments
				AccountFragment accountFragment = (AccountFragment) getSupportFragmentManager().findFragmentByTag(AccountFragment.class.getName());
				if (accountFragment != null) {
					accountFragment.removeAllFragments();
					// commitNowAllowingStateLoss() removes the fragment at once. The next
					// VIEW_ACCOUNT therefore builds a new AccountFragment with the next account's
					// plan instead of reusing this one.
					getSupportFragmentManager().beginTransaction().remove(accountFragment).commitNowAllowingStateLoss();
				}
				// Display List View
				displayView(VIEW_LOGIN_LIST);
				break;
			case R.id.infos_menuRefresh:
				// Refresh data
				onAccountRefresh();
				break;
		}
		return true;
	}

	/** Triggers view changers for the different states not returning to previous view like inscription or account increase their view size to see which view to return to see {@link pf.isi.ViniConso.Accueil.onLastStepResgisterBack} */
	@Override
	public void onBackPressed() {
		// Back is ignored while any load or animation is in progress, and also before the first
		// animation has created mAnimatorSet. Fragments not listed below ignore it as well.
		if (!isLoading && !isRefreshing && !isLoadingBillsInfos && !isLoadingInternetInfos && mAnimatorSet != null && !mAnimatorSet.isRunning()) {
			// Close application
			Fragment currentFragment = getCurrentFragment();
			if (currentFragment instanceof AccountFragment || currentFragment instanceof LoginListFragment) {
				finish();
			}
			// Close drawer
			else if (currentFragment instanceof AccueilFragment) {
				// From the login form, back returns to the saved account list when there is one.
				// Otherwise it closes the app.
				if (accountInfosList.size() > 0) {
					transition(Accueil.VIEW_LOGIN_LIST, viewConfigClose, false);
				} else {
					finish();
				}
			}
			// Cancel registration process
			else if (currentFragment instanceof InscriptionFragment) {
				onFirstStepRegisterCancel();
			}
			// Go back to first registration step
			else if (currentFragment instanceof Inscription2Fragment) {
				onLastStepResgisterBack();
			}
			// Cancel forgot password process
			else if (currentFragment instanceof ForgotPasswordFragment) {
				onFirstStepForgotCancel();
			}
			// Go back to first forgot password step
			else if (currentFragment instanceof ForgotPassword2Fragment) {
				onLastStepForgotBack();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		activityVisible = true;
		// Restart the activity when the displayed account data is more than 1h old
		Fragment currentFragment = getCurrentFragment();
		// 3600000 ms is one hour. Restarting the activity triggers the automatic login from
		// "currentAccount". When lastUpdateAccount is still -1 the test is always true.
		if (currentFragment instanceof AccountFragment && lastUpdateAccount + 3600000 < Calendar.getInstance().getTimeInMillis()) {
			finish();
			startActivity(new Intent(this, Accueil.class));
		}
		if (savedViewOption != null) {
			displayView(savedViewOption);
			savedViewOption = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		activityVisible = false;
	}

	/** returns current Fragment on screen */
	private Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Called when internet or bill api call is finished by both or one of the two threads (async) */
	private void endViniPassLoading() {
		// Only the second of the two Vini Pass tasks to finish gets past this check, and only while
		// an account is logged in: a logout clears accountPlan.
		if (!isLoadingBillsInfos && !isLoadingInternetInfos && accountPlan != null) {
			// Display appropriate data or error
			if (loadingBillsErrorCode != -1 || loadingInternetErrorCode != -1) {
				// Error data
				Fragment currentFragment = getCurrentFragment();
				if (currentFragment instanceof AccountFragment) {
					FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
					String errorTitle = "Connexion impossible";
					String errorMessage = "Veuillez vérifier vos identifiants Vini Pass";
					// If the codes differ, for example bills 3 and internet -1, a generic
					// technical error is shown. If they are equal, the checks below pick a
					// specific message. With both codes at 4, the default "Connexion impossible"
					// text stays.
					if (loadingBillsErrorCode != loadingInternetErrorCode) {
						errorTitle = "Erreur technique";
						errorMessage = "Une erreur est survenue lors de la récupérations des informations Vini Pass, veuillez réessayer plus tard. Si le problème persiste veuillez contacter le 3950.";
					} else {
						// The checks run in order, and a later match overrides an earlier one.
						if (loadingBillsErrorCode == 1 || loadingInternetErrorCode == 1) {
							errorTitle = "Erreur Connexion";
							errorMessage = "Connexion echouée, merci de vérifier votre connexion internet";
						}
						if (loadingBillsErrorCode == 2 || loadingInternetErrorCode == 2) {
							errorTitle = "Erreur technique";
							errorMessage = "Une erreur est survenue lors de la récupérations des informations Vini Pass, veuillez réessayer plus tard. Si le problème persiste veuillez contacter le 3950.";
						}
						if (loadingBillsErrorCode == 3 || loadingInternetErrorCode == 3) {
							errorTitle = "Vini Pass incorrect";
							errorMessage = "Le Vini Pass est affiché en haut à gauche de votre dernière facture";
							// A rejected Vini Pass is cleared. It is saved below, so later logins
							// do not send it again.
							mAccountInfos.setViniPass("");
						}
					}
					// A dialog cannot be shown on a finishing activity. In that case the pages
					// stay in their loading state.
					if (!isFinishing()) {
						new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle(errorTitle).setMessage(errorMessage).setPositiveButton("ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
								Fragment currentFragment = getCurrentFragment();
								if (currentFragment instanceof AccountFragment) {
									Fragment iFragment = ((AccountFragment) fragment).getAccueilAdapter().getRegisteredFragment(1);
									if (iFragment != null && iFragment instanceof InternetMainFragment) {
										if (loadingInternetErrorCode != -1) {
											((InternetMainFragment) iFragment).endLoading(null);
										} else {
											((InternetMainFragment) iFragment).endLoading(accountPlan);
										}
									}
									Fragment bFragment = ((AccountFragment) fragment).getAccueilAdapter().getRegisteredFragment(2);
									if (bFragment != null && bFragment instanceof BillsMainFragment) {
										if (loadingBillsErrorCode != -1) {
											((BillsMainFragment) bFragment).endLoading(null);
										} else {
											((BillsMainFragment) bFragment).endLoading(accountPlan);
										}
									}
									displayView(Accueil.VIEW_ACCOUNT);
								} else {
									// Refresh the account view
									displayView(Accueil.VIEW_ACCOUNT);
								}
							}
						}).setCancelable(false).create().show();
					}
				} else {
					// Check if errorBill or errorInternet is vini Pass error which means a wrong Vini Pass so remove the previous passed since its null from the account data
					if (loadingBillsErrorCode == 3 || loadingInternetErrorCode == 3) {
						// When the account fragment is not on screen, no dialog is shown and the
						// account view is displayed directly.
						mAccountInfos.setViniPass("");
					}
					// Refresh the account view
					displayView(Accueil.VIEW_ACCOUNT);
				}
			} else {
				Fragment currentFragment = getCurrentFragment();
				// The pages are updated in place only when the account fragment is already shown
				// and no manual refresh is running. Otherwise the whole account view is displayed
				// again.
				if (fragment != null && currentFragment != null && currentFragment instanceof AccountFragment && !isRefreshing) {
					Fragment iFragment = ((AccountFragment) fragment).getAccueilAdapter().getRegisteredFragment(1);
					if (iFragment != null && iFragment instanceof InternetMainFragment) {
						((InternetMainFragment) iFragment).endLoading(accountPlan);
					}
					Fragment bFragment = ((AccountFragment) currentFragment).getAccueilAdapter().getRegisteredFragment(2);
					if (bFragment != null && bFragment instanceof BillsMainFragment) {
						((BillsMainFragment) bFragment).endLoading(accountPlan);
					}
				} else {
					// Refresh the account view
					displayView(Accueil.VIEW_ACCOUNT);
				}
			}
			// Save account with infos
			if (settings == null) {
				settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
				editor = settings.edit();
			}
			// The account is saved after every Vini Pass load so that the pass, or its removal,
			// survives a restart.
			Gson gson = new Gson();
			String accountInfosGson = gson.toJson(mAccountInfos);
			editor.putString(mAccountInfos.getViniNumber(), accountInfosGson);
			Set<String> loginList = settings.getStringSet("loginList", new HashSet<String>());
			if (!loginList.contains(mAccountInfos.getViniNumber())) {
				loginList.add(mAccountInfos.getViniNumber());
				editor.putStringSet("loginList", loginList);
			}
			editor.apply();

			// This ends the refresh started by onAccountRefresh() on both the success path and the
			// error path.
			isRefreshing = false;
			setRefreshActionButtonState(false);
		}
	}

	/** Async Task used for login */
	private class getAccountData extends AsyncTask<AccountInfos, Void, String> {
		/**
		 * Login task. An empty or null response shows a connection error. A "numero_vini" field
		 * means success: the account becomes current and its plan is parsed. Any other response
		 * shows an error chosen from its "type" field.
		 */
		@Override
		protected void onPreExecute() {
			// Show spinning animation on action bar
			setRefreshActionButtonState(true);
			isLoading = true;
		}

		@Override
		protected String doInBackground(AccountInfos... arg0) {
			return ViniWebParser.login(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty string is treated the same way as null, as a connection failure.
			if (result == null || result.length() < 1) {
				// Cannot connect to the internet
				FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
				if (!isFinishing()) {
					new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle("Erreur connexion").setMessage("Connexion echouée, merci de vérifier votre connexion internet").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
							// Change open state just to make sure
							Fragment currentFragment = getCurrentFragment();
							// On a login screen the drawer simply reopens. Anywhere else, the
							// screen falls back to a login view.
							if (currentFragment != null && (currentFragment instanceof LoginListFragment || currentFragment instanceof AccueilFragment)) {
								transition(OPEN_TRANSITION, viewConfigOpenSmall, false);
								isLoading = false;
								isRefreshing = false;
							} else {
								displayView(getLoginView());
							}
						}
					}).setCancelable(false).create().show();
				}
			} else {
				try {
					// Ok response let's parse it
					JSONObject resultJSON = new JSONObject(result);
					// If has an "numero_vini" field this means that the login was successful
					if (resultJSON.has("numero_vini")) {
						// Save last used account
						if (settings == null) {
							settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
							editor = settings.edit();
						}
						// "currentAccount" is the pointer onCreate() follows to log in
						// automatically on the next launch.
						editor.putString("currentAccount", mAccountInfos.getViniNumber());
						// Add Account to the list
						Gson gson = new Gson();
						String accountInfosGson = gson.toJson(mAccountInfos);
						editor.putString(mAccountInfos.getViniNumber(), accountInfosGson);
						Set<String> loginList = settings.getStringSet("loginList", new HashSet<String>());
						if (!loginList.contains(mAccountInfos.getViniNumber())) {
							loginList.add(mAccountInfos.getViniNumber());
							editor.putStringSet("loginList", loginList);
						}
						editor.apply();

						// Get account plan
						accountPlan = JsonToPlan.parseJson(result, ACTIVE_INSTANCE);
						// A plan that fails to parse still leaves the account saved as current,
						// because the writes above were already applied.
						if (accountPlan == null) {
							// Plan could not be parsed
							FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
							String messageErreur = "Une erreur est survenue, veuillez réessayer plus tard. Si le problème perssiste veuillez contacter le 3950.";
							String titleErreur = "Erreur technique";
							if (!isFinishing()) {
								new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle(titleErreur).setMessage(messageErreur).setPositiveButton("ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d, int which) {
										d.dismiss();
										Fragment currentFragment = getCurrentFragment();
										if (currentFragment != null && (currentFragment instanceof LoginListFragment || currentFragment instanceof AccueilFragment)) {
											transition(OPEN_TRANSITION, viewConfigOpenSmall, false);
											isLoading = false;
										} else {
											displayView(getLoginView());
										}
									}
								}).setCancelable(false).create().show();
							}
							isRefreshing = false;
						} else {
							// set last update time
							lastUpdateAccount = Calendar.getInstance().getTimeInMillis();
							// With a stored Vini Pass, bills and internet data are fetched first,
							// and endViniPassLoading() then shows the account view. Without one,
							// the view is shown at once.
							if (mAccountInfos.getViniPass() != null && mAccountInfos.getViniPass().length() > 0) {
								// launch infos asks
								new askBillInfos().execute(mAccountInfos);
								new askInternetInfos().execute(mAccountInfos);
							} else {
								displayView(Accueil.VIEW_ACCOUNT);
							}
						}
					} else {
						// No numero_vini field so no success let's determine error type
						Log.w("ViniConsoLoging", resultJSON.toString());
						FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
						String messageErreur = "Veuillez vérifier vos identifiants";
						String titleErreur = "Connexion impossible";
						// "error" is treated as a server fault. Any other type, including
						// "error-suspended", also drops "currentAccount" so the app stops logging
						// in automatically with this account.
						if (resultJSON.has("type")) {
							String type = resultJSON.getString("type");
							if (type.equalsIgnoreCase("error")) {
								titleErreur = "Erreur technique";
								messageErreur = "Une erreur est survenue, veuillez réessayer plus tard. Si le problème perssiste veuillez contacter le 3950.";
							} else {
								if (type.equalsIgnoreCase("error-suspended")) {
									titleErreur = "Ligne suspendue";
									messageErreur = "Veuillez réactiver votre ligne pour vous connecter. Plus d'infos au 3950";
								}
								// Remove current Account if user is using it
								String currentAccount = settings.getString("currentAccount", "");
								// The comparison ignores case, unlike the other pointer checks in
								// this class, which use equals().
								if (currentAccount.equalsIgnoreCase(mAccountInfos.getViniNumber())) {
									if (settings == null) {
										settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
										editor = settings.edit();
									}
									editor.remove("currentAccount");
									editor.apply();
								}
							}
						}
						if (!isFinishing()) {
							new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle(titleErreur).setMessage(messageErreur).setPositiveButton("ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									d.dismiss();
									Fragment currentFragment = getCurrentFragment();
									if (currentFragment != null && (currentFragment instanceof AccueilFragment)) {
										transition(OPEN_TRANSITION, viewConfigOpenSmall, false);
										isLoading = false;
										isRefreshing = false;
									} else {
										displayView(Accueil.VIEW_LOGIN);
									}
								}
							}).setCancelable(false).create().show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is a server fault, answered as a "type":"error" response.
					onPostExecute("{\"type\":\"error\"}");
				}
			}
			// Stop spinning
			setRefreshActionButtonState(false);
		}
	}

	/** Async Task to ask account for registration, give the website the numberand waits for sms reception to continue registration */
	private class askValidation extends AsyncTask<AccountInfos, Void, String> {
		AccountInfos mAccountInfos;

		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		@Override
		protected String doInBackground(AccountInfos... arg0) {
			// This field shadows the activity's mAccountInfos. The outer field is written through
			// ACTIVE_INSTANCE when the request succeeds.
			mAccountInfos = arg0[0];
			return ViniWebParser.verification(mAccountInfos.getViniNumber());
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null || result.length() < 1) {
				// Cannot connect to the internet
				FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
				if (!isFinishing()) {
					new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle("Erreur connexion").setMessage("Connexion echouée, merci de vérifier votre connexion internet").setPositiveButton("Réessayer", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
							// Change open state just to make sure
							transition(OPEN_TRANSITION, viewConfigOpenBig, false);
						}
					}).create().show();
				}
				isLoading = false;
			} else {
				try {
					// Ok response let's parse it
					JSONObject resultJSON = new JSONObject(result);
					// If has an "type" field which equals ok in value
					if (resultJSON.has("type") && resultJSON.getString("type").equalsIgnoreCase("ok")) {
						// Transition to second registration view
						if (settings == null) {
							settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
							editor = settings.edit();
						}
						ACTIVE_INSTANCE.mAccountInfos = mAccountInfos;
						// The "newInscription" pointer plus the stored JSON let onCreate() reopen
						// step 2 after a restart, until the registration is cancelled or
						// completed.
						editor.putString("newInscription", mAccountInfos.getViniNumber());
						Gson gson = new Gson();
						String accountInfosGson = gson.toJson(mAccountInfos);
						editor.putString(mAccountInfos.getViniNumber(), accountInfosGson);
						editor.apply();

						displayView(VIEW_INSCRIPTION_2);
					} else {
						FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
						String messageErreur = "La demande d'inscription a renvoyé un erreur, merci de vérifier les informations et de réessayer";
						String titleErreur = "Erreur inscription";
						if (resultJSON.has("type")) {
							String type = resultJSON.getString("type");
							if (type.equalsIgnoreCase("error")) {
								titleErreur = "Erreur technique";
								messageErreur = "Une erreur est survenue, veuillez réessayer plus tard. Si le problème persiste, veuillez contacter le 3950.";
							} else if (type.equalsIgnoreCase("error-msisdn")) {
								// An empty title leaves only the message in the dialog.
								titleErreur = "";
								messageErreur = "Ce compte existe déjà ou numéro invalide";
							} else if (type.equalsIgnoreCase("error-suspended")) {
								titleErreur = "Ligne suspendue";
								messageErreur = "Veuillez réactiver votre ligne pour vous connecter. Plus d'infos au 3950";
							}
						}
						// This dialog is left cancelable, so dismissing it without the button
						// keeps the drawer in its closed state.
						if (!isFinishing()) {
							new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle(titleErreur).setMessage(messageErreur).setPositiveButton("ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									d.dismiss();
									transition(OPEN_TRANSITION, viewConfigOpenBig, false);
								}
							}).create().show();
						}
						isLoading = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is a server fault, answered as a "type":"error" response.
					onPostExecute("{\"type\":\"error\"}");
				}
			}
		}
	}

	/** Async Task used as last step of the registration complate the ful account data */
	private class sendInscription extends AsyncTask<AccountInfos, Void, String> {
		AccountInfos mAccountInfos;

		@Override
		protected void onPreExecute() {
			// Set loading flag
			isLoading = true;
		}

		@Override
		protected String doInBackground(AccountInfos... arg0) {
			// Get inscription data
			mAccountInfos = arg0[0];
			// Ask website to check if inscription if ok
			return ViniWebParser.inscription(mAccountInfos);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null || result.length() < 1) {
				// Cannot connect to the internet
				FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
				if (!isFinishing()) {
					new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle("Erreur connexion").setMessage("Connexion echouée, merci de vérifier votre connexion internet").setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
							// Change open state just to make sure
							transition(OPEN_TRANSITION, viewConfigOpenBig, false);
						}
					}).setCancelable(false).create().show();
				}
			} else {
				try {
					// Ok response let's parse it
					JSONObject resultJSON = new JSONObject(result);
					// If has an "type" field which equals ok in value
					if (resultJSON.has("type") && resultJSON.getString("type").equalsIgnoreCase("ok")) {
						// Save Account
						mAccountInfos.setRegistrationInfos(new RegistrationInfos());
						// The account is saved with a new, empty RegistrationInfos in place of the
						// one the form filled.
						if (settings == null) {
							settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
							editor = settings.edit();
						}
						if (settings.contains("newInscription")) {
							editor.remove("newInscription");
						}
						Gson gson = new Gson();
						String accountInfosGson = gson.toJson(mAccountInfos);
						editor.putString(mAccountInfos.getViniNumber(), accountInfosGson);
						Set<String> loginList = settings.getStringSet("loginList", new HashSet<String>());
						if (!loginList.contains(mAccountInfos.getViniNumber())) {
							loginList.add(mAccountInfos.getViniNumber());
							editor.putStringSet("loginList", loginList);
						}
						editor.apply();
						//Add to Account list
						if (accountInfosList == null) {
							accountInfosList = new ArrayList<>();
						}
						// The list is updated in memory so that the login list shows the new
						// account without a reload.
						accountInfosList.add(mAccountInfos);

						ACTIVE_INSTANCE.mAccountInfos = mAccountInfos;
						FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
						if (!isFinishing()) {
							// The button logs in straight away with the newly registered account.
							new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle("Inscription réussie").setMessage("Votre inscription a été enregistrée, vous pouvez maintenant vous connecter à partir de la page d'accueil").setPositiveButton("ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									// Go to account view
									new getAccountData().execute(mAccountInfos);
								}
							}).setCancelable(false).create().show();
						}
					} else {
						FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
						String messageErreur = "Une erreur est survenue, veuillez réessayer plus tard. Si le problème persiste, veuillez contacter le 3950.";
						String titleErreur = "Erreur technique";
						if (resultJSON.has("type")) {
							String type = resultJSON.getString("type");
							if (type.equalsIgnoreCase("error-msisdn")) {
								titleErreur = "";
								messageErreur = "Ce compte existe déjà ou numéro invalide";
							} else if (type.equalsIgnoreCase("error-temporarypassword")) {
								titleErreur = "";
								messageErreur = "Mot de passe temporaire erroné";
							}
						}
						if (!isFinishing()) {
							new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle(titleErreur).setMessage(messageErreur).setPositiveButton("ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									d.dismiss();
									transition(OPEN_TRANSITION, viewConfigOpenBig, false);
								}
							}).setCancelable(false).create().show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is a server fault, answered as a "type":"error" response.
					onPostExecute("{\"type\":\"error\"}");
				}
			}
			// isLoading is cleared on every path, including a JSON parse failure.
			isLoading = false;
		}
	}

	/** Async Task called when user forgot his password to get a temporary one */
	private class askForgotPass extends AsyncTask<AccountInfos, Void, String> {
		/**
		 * Follows the same steps as askValidation, but stores the "forgotPassword" pointer so that
		 * onCreate() can resume at reset step 2.
		 */
		AccountInfos mAccountInfos;

		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		@Override
		protected String doInBackground(AccountInfos... arg0) {
			mAccountInfos = arg0[0];
			return ViniWebParser.verificationUpdate(mAccountInfos.getViniNumber());
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null || result.length() < 1) {
				// Cannot connect to the internet
				FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
				if (!isFinishing()) {
					new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle("Erreur connexion").setMessage("Connexion echouée, merci de vérifier votre connexion internet").setPositiveButton("Réessayer", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
							// Change open state just to make sure
							transition(OPEN_TRANSITION, viewConfigOpenBig, false);
						}
					}).setCancelable(false).create().show();
				}
				isLoading = false;
			} else {
				try {
					// Ok response let's parse it
					JSONObject resultJSON = new JSONObject(result);
					// If has an "type" field which equals ok in value
					if (resultJSON.has("type") && resultJSON.getString("type").equalsIgnoreCase("ok")) {
						// Save Last Account
						if (settings == null) {
							settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
							editor = settings.edit();
						}
						ACTIVE_INSTANCE.mAccountInfos = mAccountInfos;
						// The pointer and the stored JSON share the account key scheme, so
						// onFirstStepForgotCancel() must remove both.
						editor.putString("forgotPassword", mAccountInfos.getViniNumber());
						Gson gson = new Gson();
						String accountInfosGson = gson.toJson(mAccountInfos);
						editor.putString(mAccountInfos.getViniNumber(), accountInfosGson);
						editor.apply();

						// Transition to second forgot password view
						displayView(VIEW_FORGOT_2);
					} else {
						FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
						String messageErreur = "La demande d'inscription a renvoyé un erreur, merci de vérifier les informations et de réessayer";
						String titleErreur = "Erreur inscription";
						if (resultJSON.has("type")) {
							String type = resultJSON.getString("type");
							if (type.equalsIgnoreCase("error")) {
								titleErreur = "Erreur technique";
								messageErreur = "Une erreur est survenue, veuillez réessayer plus tard. Si le problème persiste, veuillez contacter le 3950.";
							} else if (type.equalsIgnoreCase("error-msisdn")) {
								titleErreur = "";
								messageErreur = "Ce numéro est invalide ou n'est pas encore inscrit";
							} else if (type.equalsIgnoreCase("error-suspended")) {
								titleErreur = "Ligne suspendue";
								messageErreur = "Veuillez réactiver votre ligne pour vous connecter. Plus d'infos au 3950";
							}
						}
						if (!isFinishing()) {
							new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle(titleErreur).setMessage(messageErreur).setPositiveButton("ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									d.dismiss();
									transition(OPEN_TRANSITION, viewConfigOpenBig, false);
								}
							}).setCancelable(false).create().show();
						}
						isLoading = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is a server fault, answered as a "type":"error" response.
					onPostExecute("{\"type\":\"error\"}");
				}
			}
		}
	}

	/** Async Task used as last step of the forgot Password validating the temporary password and setting a new one */
	private class sendForgotPass extends AsyncTask<AccountInfos, Void, String> {
		/**
		 * Completes the password reset. On "ok" it clears the "forgotPassword" pointer, saves the
		 * account, makes sure it appears in the list and then logs in with it.
		 */
		AccountInfos mAccountInfos;

		@Override
		protected void onPreExecute() {
			// Set loading flag
			isLoading = true;
		}

		@Override
		protected String doInBackground(AccountInfos... arg0) {
			// Get password update data
			mAccountInfos = arg0[0];
			// Ask website to update the password
			return ViniWebParser.passwordUpdate(mAccountInfos);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null || result.length() < 1) {
				// Cannot connect to the internet
				FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
				if (!isFinishing()) {
					new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle("Erreur connexion").setMessage("Connexion echouée, merci de vérifier votre connexion internet").setPositiveButton("Réessayer", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
							// Change open state just to make sure
							transition(OPEN_TRANSITION, viewConfigOpenBig, false);
						}
					}).setCancelable(false).create().show();
				}
				isLoading = false;
			} else {
				try {
					// Ok response let's parse it
					JSONObject resultJSON = new JSONObject(result);
					// If has an "type" field which equals ok in value
					if (resultJSON.has("type") && resultJSON.getString("type").equalsIgnoreCase("ok")) {
						// Save Account
						mAccountInfos.setRegistrationInfos(new RegistrationInfos());
						if (settings == null) {
							settings = getSharedPreferences("IsiViniQuotaSettings", MODE_PRIVATE);
							editor = settings.edit();
						}
						if (settings.contains("forgotPassword")) {
							editor.remove("forgotPassword");
						}
						Gson gson = new Gson();
						String accountInfosGson = gson.toJson(mAccountInfos);
						editor.putString(mAccountInfos.getViniNumber(), accountInfosGson);
						Set<String> loginList = settings.getStringSet("loginList", new HashSet<String>());
						if (loginList.contains(mAccountInfos.getViniNumber())) {
							createAccountList();
						} else {
							loginList.add(mAccountInfos.getViniNumber());
							editor.putStringSet("loginList", loginList);
							if (accountInfosList == null) {
								accountInfosList = new ArrayList<>();
							}
							accountInfosList.add(mAccountInfos);
						}
						editor.apply();

						ACTIVE_INSTANCE.mAccountInfos = mAccountInfos;
						FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
						if (!isFinishing()) {
							new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle("Nouveau mot de passe enregistré").setMessage("Vous pouvez à présent vous authentifier avec votre nouveau mot de passe et consulter vos données de consommation").setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									// Go to account view
									new getAccountData().execute(mAccountInfos);
								}
							}).setCancelable(false).create().show();
						}
					} else {
						FrameLayout fl = new FrameLayout(ACTIVE_INSTANCE);
						String messageErreur = "La demande d'inscription a renvoyé un erreur, merci de vérifier les informations et de réessayer";
						String titleErreur = "Erreur inscription";
						if (resultJSON.has("type")) {
							String type = resultJSON.getString("type");
							if (type.equalsIgnoreCase("error")) {
								titleErreur = "Erreur technique";
								messageErreur = "Une erreur est survenue, veuillez réessayer plus tard. Si le problème persiste, veuillez contacter le 3950.";
							} else if (type.equalsIgnoreCase("error-msisdn")) {
								titleErreur = "";
								messageErreur = "Ce numéro n'est pas inscrit";
							} else if (type.equalsIgnoreCase("error-temporarypassword")) {
								titleErreur = "";
								messageErreur = "Mot de passe temporaire erroné";
							}
						}
						if (!isFinishing()) {
							new AlertDialog.Builder(ACTIVE_INSTANCE).setView(fl).setTitle(titleErreur).setMessage(messageErreur).setPositiveButton("ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									d.dismiss();
									transition(OPEN_TRANSITION, viewConfigOpenBig, false);
								}
							}).setCancelable(false).create().show();
						}
					}
					isLoading = false;
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is a server fault, answered as a "type":"error" response.
					onPostExecute("{\"type\":\"error\"}");
				}
			}
		}
	}

	/** Async Task used to get bills infos for the given account */
	private class askBillInfos extends AsyncTask<AccountInfos, Void, String> {
		/**
		 * Requires accountPlan to be non-null. The bills are cleared before the request so a
		 * failed load never shows the previous data.
		 */
		@Override
		protected void onPreExecute() {
			// Show spinning animation on action bar
			setRefreshActionButtonState(true);
			isLoadingBillsInfos = true;
			loadingBillsErrorCode = -1;
			accountPlan.setBills(null);
		}

		@Override
		protected String doInBackground(AccountInfos... arg0) {
			return ViniWebParser.getFacturation(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Check from ViniWebParses if the login information is right and parse information into local object (Bill)
			if (result == null || accountPlan == null) {
				// A null response means no connection (code 1). An empty response is code 4. After
				// a logout there is no plan to fill, so the answer is dropped the same way.
				loadingBillsErrorCode = 1;
			} else if (result.length() < 1) {
				loadingBillsErrorCode = 4;
			} else {
				try {
					// Ok response let's parse it
					JSONObject resultJSON = new JSONObject(result);
					// If has an "type" field which equals FACTURATION because a correct value
					if (resultJSON.has("type") && resultJSON.getString("type").equalsIgnoreCase("FACTURATION")) {
						// A FACTURATION response that cannot be parsed is treated as a server
						// error (code 2).
						Bills bills = JsonToViniPASSInfos.jsonToBills(result);
						if (bills == null) {
							loadingBillsErrorCode = 2;
						} else {
							accountPlan.setBills(bills);
						}
					} else {
						Log.w("ViniConsoLoging", resultJSON.toString());
						// A response of any other type leaves the code at -1, so it counts as
						// success with the bills left null.
						if (resultJSON.has("type")) {
							String type = resultJSON.getString("type");
							if (type.equalsIgnoreCase("error")) {
								loadingBillsErrorCode = 2;
							} else if (type.equalsIgnoreCase("error-vinipass")) {
								loadingBillsErrorCode = 3;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is a server fault (code 2).
					loadingBillsErrorCode = 2;
				}
			}

			isLoadingBillsInfos = false;

			endViniPassLoading();
		}
	}

	/** Async Task used to get internet plans infos for the given account */
	private class askInternetInfos extends AsyncTask<AccountInfos, Void, String> {
		/**
		 * Requires accountPlan to be non-null. It uses the same error codes as askBillInfos, but
		 * an empty response or a response with no "type" field also sets an empty plan list.
		 */
		@Override
		protected void onPreExecute() {
			// Show spinning animation on action bar
			setRefreshActionButtonState(true);
			isLoadingInternetInfos = true;
			loadingInternetErrorCode = -1;
			accountPlan.setInternetPlanArrayList(null);
		}

		@Override
		protected String doInBackground(AccountInfos... arg0) {
			return ViniWebParser.getInternet(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Check from ViniWebParses if the login information is right and parse information into local objects (InternetPlan)
			// After a logout there is no plan to fill, so the answer is dropped like a null one.
			if (result == null || accountPlan == null) {
				loadingInternetErrorCode = 1;
			} else if (result.length() < 1) {
				loadingInternetErrorCode = 4;
				// This is still reported as code 4, but the page gets an empty list rather than
				// null.
				accountPlan.setInternetPlanArrayList(new ArrayList<InternetPlan>());
			} else {
				try {
					// Ok response let's parse it
					JSONObject resultJSON = new JSONObject(result);
					// If has an "liste_internet" field the response holds the internet plans
					if (resultJSON.has("liste_internet")) {
						ArrayList<InternetPlan> internetPlanList = JsonToViniPASSInfos.jsonToInternetPlan(result);
						if (internetPlanList == null) {
							loadingInternetErrorCode = 2;
						} else {
							accountPlan.setInternetPlanArrayList(internetPlanList);
						}
					} else {
						if (resultJSON.has("type")) {
							String type = resultJSON.getString("type");
							if (type.equalsIgnoreCase("error")) {
								loadingInternetErrorCode = 2;
							} else if (type.equalsIgnoreCase("error-vinipass")) {
								loadingInternetErrorCode = 3;
							}
						} else {
							// A response with neither "liste_internet" nor "type" counts as
							// success with no internet plans.
							accountPlan.setInternetPlanArrayList(new ArrayList<InternetPlan>());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is a server fault (code 2).
					loadingInternetErrorCode = 2;
				}
			}

			isLoadingInternetInfos = false;

			endViniPassLoading();
		}
	}

	/** Used to pass global data like visual keyboard listeners to fragments */
	@Override
	public void activateKeyboardListener() {
		// Fragments call this through their listener interfaces. The activity owns the single
		// layout listener.
		attachKeyboardListeners();
	}

	/** Remove any keyboard listener when no longer needed */
	@Override
	public void removeKeyboardListener() {
		removeKeyboardListners();
	}

	/** Used to hide unneeded view or minimise the ones needed (useful since the Content Views cant scroll */
	protected void onShowKeyboard() {
		// The registration and password steps hide the toolbar completely. Other views only
		// collapse its weight to 0.
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment instanceof InscriptionFragment || currentFragment instanceof Inscription2Fragment || currentFragment instanceof ForgotPassword2Fragment) {
			mToolbar.setVisibility(View.GONE);
		} else {
			// Resize layouts and remove erroneous space with weight
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mToolbar.getLayoutParams();
			// setLayoutParams() runs only on a real change, which keeps this layout callback from
			// triggering further layout passes.
			if (p.weight != 0) {
				p.weight = 0;
				mToolbar.setLayoutParams(p);
			}
		}
	}

	/** Used to return keyboard to it's original state and show other wanted views in our case the toolbar */
	protected void onHideKeyboard() {
		Fragment currentFragment = getCurrentFragment();
		if (currentFragment instanceof InscriptionFragment || currentFragment instanceof Inscription2Fragment|| currentFragment instanceof ForgotPassword2Fragment) {
			mToolbar.setVisibility(View.VISIBLE);
		} else {
			// Resize layouts and restore weights
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mToolbar.getLayoutParams();
			// A weight of 1 is the toolbar weight used by the closed and open-small states.
			if (p.weight != 1) {
				p.weight = 1;
				mToolbar.setLayoutParams(p);
			}
		}
	}

	/** Use layout resize listeners to detect keyboard opening or closing (relies on layout height hack ie that keyboard is y size is equal to the difference in itself and the content layout size) */
	protected void attachKeyboardListeners() {
		// The flag prevents the same listener from being registered twice.
		if (!keyboardListenersAttached) {
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
			keyboardListenersAttached = true;
		}
	}

	/** Use if any fragment or return to previous fragment wants to remove the saved layout wrapper listener */
	protected void removeKeyboardListners() {
		if (keyboardListenersAttached) {
			// API levels below 16 only offer the older method name removeGlobalOnLayoutListener.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
			} else {
				rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
			}
			keyboardListenersAttached = false;
		}
	}

	/** Layout change listener that detects the keyboard opening or closing */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		// Runs on every layout pass of the root and decides whether the soft keyboard is open from
		// the window height it leaves visible.
		@Override
		public void onGlobalLayout() {
			//get soft-keyboard height
			int navigationBarHeight = 0;
			// These dimensions are looked up by name in the "android" package. A missing one
			// returns id 0 and is counted as 0 px.
			int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
			}

			int statusBarHeight = 0;
			resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}

			final Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			// For example, with a 1920 px root, a 72 px status bar, a 144 px navigation bar and a
			// 1704 px visible frame, the result is 0 and the keyboard counts as hidden. With a 900
			// px visible frame the result is 804 and it counts as shown.
			int keyboardHeight = (rootLayout.getRootView().getHeight()) - (statusBarHeight + navigationBarHeight + rect.height());

			if (keyboardHeight <= 0) {
				onHideKeyboard();
			} else {
				onShowKeyboard();
			}
		}
	};

	/** Allows the modification of the home button on the toolbar and the drawing of the refresh button */
	private void showActionMenu(boolean option) {
		// The close button and the refresh item are shown only on the account view, through
		// transition() with showMenu set to true.
		getSupportActionBar().setDisplayHomeAsUpEnabled(option);
		if (refreshOptionMenu != null) {
			refreshOptionMenu.setVisible(option);
		}
	}

	/** Set the spinner visibility thought options menu on or off */
	public void setRefreshActionButtonState(final boolean refreshing) {
		// This does nothing until onCreateOptionsMenu() has stored the menu.
		if (optionsMenu != null) {
			final MenuItem refreshItem = optionsMenu.findItem(R.id.infos_menuRefresh);
			if (refreshItem != null) {
				if (refreshing && refreshItem.getActionView() == null) {
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				} else if (!refreshing) {
					refreshItem.setActionView(null);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching here stops the layout listener from calling into a destroyed activity.
		removeKeyboardListners();
	}
}
