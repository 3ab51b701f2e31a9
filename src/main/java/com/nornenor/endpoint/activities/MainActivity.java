package com.nornenor.endpoint.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function0;

import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.AuditLogger;
import com.nornenor.endpoint.common.AutoSyncManager;
import com.nornenor.endpoint.common.CsvHelper;
import com.nornenor.endpoint.common.FeatureLauncher;
import com.nornenor.endpoint.common.FileHelper;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.LicenseGate;
import com.nornenor.endpoint.common.LicenseManager;
import com.nornenor.endpoint.common.RfidManager;
import com.nornenor.endpoint.common.SoundManager;
import com.nornenor.endpoint.common.TileFavourites;
import com.nornenor.endpoint.common.UserManager;
import com.nornenor.endpoint.common.UserRights;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Home screen, reached from the splash or the licence screen: a banner for the licence status,
 * a tile per tool hub with a shortcut to the hub's favourite function, settings and exit. It also
 * does the app's start-up work.
 */
public final class MainActivity extends AppCompatActivity {

	/** One thread for the reader power-up, so the calls of create and resume never overlap. */
	private static final Executor RFID_POWER = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);

		// Start-up work that no other screen does.
		FileHelper.INSTANCE.createFolders(this);
		AuditLogger.INSTANCE.init(this);
		UserManager.INSTANCE.init(this);
		SoundManager.INSTANCE.init(this);
		CsvHelper.INSTANCE.loadLookup(this);
		RfidManager.INSTANCE.init(this.getApplicationContext());
		GlobalState.INSTANCE.setRfidDevice(RfidManager.INSTANCE.getSdkAvailable());
		RFID_POWER.execute(MainActivity::powerUpRfidOnCreate);
		// Auto-sync as saved in Advanced Settings, which applies it again on each save.
		AutoSyncManager.INSTANCE.apply(this, GlobalState.INSTANCE.getConfig());

		((TextView) this.findViewById(R.id.tvMainTitle)).setText(GlobalState.APP_TITLE + " v" + GlobalState.VERSION);

		// Each banner opens the licence screen; which one shows is decided in onResume.
		this.findViewById(R.id.tvBannerLimited).setOnClickListener(new MainActivityClickListener(this, 0));
		this.findViewById(R.id.tvBannerTrial).setOnClickListener(new MainActivityClickListener(this, 1));
		this.findViewById(R.id.tvBannerExpiringSoon).setOnClickListener(new MainActivityClickListener(this, 2));
		this.findViewById(R.id.tvBannerBlocked).setOnClickListener(new MainActivityClickListener(this, 3));
		this.findViewById(R.id.tvBannerTrialExpired).setOnClickListener(new MainActivityClickListener(this, 4));

		// A hub tile runs its supplier's primary action (the hub), its shortcut the secondary one
		// (the hub's favourite function).
		MainActivityHolder inventory = new MainActivityHolder(this, 6);
		this.wire(R.id.btnInventoryTools, new MainActivityHeaderSupplier(inventory, 0));
		this.wire(R.id.btnInventoryShortcut, new MainActivityHeaderSupplier(inventory, 1));
		MainActivityHolder sync = new MainActivityHolder(this, 3);
		this.wire(R.id.btnSyncTools, new MainActivityFooterSupplier(sync, 0));
		this.wire(R.id.btnSyncShortcut, new MainActivityFooterSupplier(sync, 1));
		MainActivityHolder uhf = new MainActivityHolder(this, 4);
		this.wire(R.id.btnUhfTools, new MainActivityMenuSupplier(uhf, 0));
		this.wire(R.id.btnUhfShortcut, new MainActivityMenuSupplier(uhf, 1));
		MainActivityHolder print = new MainActivityHolder(this, 5);
		this.wire(R.id.btnPrintTools, new MainActivityPanelSupplier(print, 0));
		this.wire(R.id.btnPrintShortcut, new MainActivityPanelSupplier(print, 1));
		MainActivityHolder special = new MainActivityHolder(this, 1);
		this.wire(R.id.btnSpecialTools, new MainActivityStateSupplier(special, 0));
		this.wire(R.id.btnSpecialShortcut, new MainActivityStateSupplier(special, 1));
		this.wire(R.id.btnSettings, new MainActivityHolder(this, 0));
		this.wire(R.id.btnExit, new MainActivityHolder(this, 2));

		// An expired trial gets the expired dialog, which leads to the licence screen. In multi-user
		// mode somebody logs in before the home screen is used.
		if (LicenseGate.INSTANCE.canStartActivity(this) && GlobalState.INSTANCE.getMultiUserMode()
				&& !UserManager.INSTANCE.isLoggedIn()) {
			this.promptLogin();
		}
	}

	/** User name and PIN, asked again until UserManager accepts them (an active user only). */
	private void promptLogin() {
		EditText user = new EditText(this);
		user.setHint("User name");
		EditText pin = new EditText(this);
		pin.setHint("PIN");
		pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(48, 24, 48, 16);
		container.addView(user);
		container.addView(pin);
		new AlertDialog.Builder(this, R.style.Theme_EndPoint_Dialog).setTitle("Log In")
				.setMessage("Multi-user mode: enter your user name and PIN.")
				.setView(container)
				.setCancelable(false)
				.setPositiveButton("Log In", (d, w) -> {
					if (UserManager.INSTANCE.login(this, user.getText().toString(), pin.getText().toString()) == null) {
						Toast.makeText(this, "Wrong user name or PIN", Toast.LENGTH_SHORT).show();
						this.promptLogin();
					}
				})
				.setNegativeButton("Exit", (d, w) -> this.finishAffinity())
				.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.showLicenceBanner();
		// Rights and shortcuts may have changed in the settings meanwhile.
		this.showTile(R.id.btnInventoryTools, R.id.btnInventoryShortcut, UserRights.Category.INVENTORY);
		this.showTile(R.id.btnSyncTools, R.id.btnSyncShortcut, UserRights.Category.SYNC);
		this.showTile(R.id.btnUhfTools, R.id.btnUhfShortcut, UserRights.Category.UHF);
		this.showTile(R.id.btnPrintTools, R.id.btnPrintShortcut, UserRights.Category.PRINT);
		this.showTile(R.id.btnSpecialTools, R.id.btnSpecialShortcut, UserRights.Category.SPECIAL);
		// Another screen may have powered the reader off.
		RFID_POWER.execute(MainActivity::powerUpRfidOnResume);
	}

	/**
	 * One banner per licence status, none when ACTIVE. Read again on every resume, so a key
	 * activated from a banner hides it on return.
	 */
	private void showLicenceBanner() {
		LicenseManager.Status status = LicenseManager.INSTANCE.checkStatus(this);
		this.showBanner(R.id.tvBannerLimited, status == LicenseManager.Status.LIMITED);
		this.showBanner(R.id.tvBannerTrial, status == LicenseManager.Status.TRIAL
				|| status == LicenseManager.Status.TRIAL_EXPIRING);
		this.showBanner(R.id.tvBannerExpiringSoon, status == LicenseManager.Status.EXPIRING_SOON);
		this.showBanner(R.id.tvBannerBlocked, status == LicenseManager.Status.BLOCKED);
		this.showBanner(R.id.tvBannerTrialExpired, status == LicenseManager.Status.TRIAL_EXPIRED);
	}

	private void showBanner(int viewId, boolean shown) {
		this.findViewById(viewId).setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	private void wire(int viewId, Function0 action) {
		this.findViewById(viewId).setOnClickListener(new ToolsClickListener(1, action));
	}

	/**
	 * A hub tile shows when the user's rights allow its category; its shortcut names the category's
	 * favourite function and shows when the rights allow that function too.
	 */
	private void showTile(int tileId, int shortcutId, UserRights.Category category) {
		boolean shown = UserRights.INSTANCE.isCategoryVisible(this, category);
		this.findViewById(tileId).setVisibility(shown ? View.VISIBLE : View.GONE);
		UserRights.Feature favourite = TileFavourites.INSTANCE.get(this, category);
		Button shortcut = this.findViewById(shortcutId);
		shortcut.setText("\u2605 " + favourite.getDisplayName());
		shortcut.setVisibility(shown && UserRights.INSTANCE.isVisible(this, favourite) ? View.VISIBLE : View.GONE);
	}

	private void openLicense() {
		this.startActivity(new Intent(this, LicenseActivity.class));
	}

	// ── Licence banners (MainActivityClickListener) ───────────────────────────

	public static void openLicenseFromLimitedBanner(MainActivity activity, View view) {
		activity.openLicense();
	}

	public static void openLicenseFromTrialBanner(MainActivity activity, View view) {
		activity.openLicense();
	}

	public static void openLicenseFromExpiringSoonBanner(MainActivity activity, View view) {
		activity.openLicense();
	}

	public static void openLicenseFromBlockedBanner(MainActivity activity, View view) {
		activity.openLicense();
	}

	public static void openLicenseFromTrialExpiredBanner(MainActivity activity, View view) {
		activity.openLicense();
	}

	// ── Tile actions (MainActivityHolder) ─────────────────────────────────────

	public static kotlin.Unit openInventoryTools(MainActivity activity) {
		activity.startActivity(new Intent(activity, InventoryToolsActivity.class));
		return kotlin.Unit.INSTANCE;
	}

	public static kotlin.Unit openSpecialTools(MainActivity activity) {
		activity.startActivity(new Intent(activity, SpecialToolsActivity.class));
		return kotlin.Unit.INSTANCE;
	}

	public static kotlin.Unit openUhfTools(MainActivity activity) {
		activity.startActivity(new Intent(activity, UhfToolsActivity.class));
		return kotlin.Unit.INSTANCE;
	}

	public static kotlin.Unit openSyncTools(MainActivity activity) {
		activity.startActivity(new Intent(activity, SyncToolsActivity.class));
		return kotlin.Unit.INSTANCE;
	}

	public static kotlin.Unit openPrintTools(MainActivity activity) {
		activity.startActivity(new Intent(activity, PrintToolsActivity.class));
		return kotlin.Unit.INSTANCE;
	}

	/** The settings sit behind the password screen; a dialog asks first. */
	public static kotlin.Unit openSettings(MainActivity activity) {
		new AlertDialog.Builder(activity, R.style.Theme_EndPoint_Dialog).setTitle("Settings")
				.setMessage("The settings are protected by a password. Open them?")
				.setPositiveButton("Open", new MainDialogListener(activity, 1))
				.setNegativeButton("Cancel", null).show();
		return kotlin.Unit.INSTANCE;
	}

	public static kotlin.Unit confirmExitFromTile(MainActivity activity) {
		new AlertDialog.Builder(activity, R.style.Theme_EndPoint_Dialog).setTitle("Exit")
				.setMessage("Close " + GlobalState.APP_TITLE + "?")
				.setPositiveButton("Exit", new MainDialogListener(activity, 0))
				.setNegativeButton("Cancel", null).show();
		return kotlin.Unit.INSTANCE;
	}

	// ── Hub tiles (MainActivity*Supplier): primary opens the hub, secondary its favourite ─────

	public static Object runPrimaryHeaderAction(MainActivityHolder holder) {
		return holder.invoke();
	}

	public static Object runSecondaryHeaderAction(MainActivityHolder holder) {
		return launchFavourite(holder.activity, UserRights.Category.INVENTORY);
	}

	public static Object runPrimaryFooterAction(MainActivityHolder holder) {
		return holder.invoke();
	}

	public static Object runSecondaryFooterAction(MainActivityHolder holder) {
		return launchFavourite(holder.activity, UserRights.Category.SYNC);
	}

	public static Object runPrimaryMenuAction(MainActivityHolder holder) {
		return holder.invoke();
	}

	public static Object runSecondaryMenuAction(MainActivityHolder holder) {
		return launchFavourite(holder.activity, UserRights.Category.UHF);
	}

	public static Object runPrimaryPanelAction(MainActivityHolder holder) {
		return holder.invoke();
	}

	public static Object runSecondaryPanelAction(MainActivityHolder holder) {
		return launchFavourite(holder.activity, UserRights.Category.PRINT);
	}

	public static Object runPrimaryStateAction(MainActivityHolder holder) {
		return holder.invoke();
	}

	public static Object runSecondaryStateAction(MainActivityHolder holder) {
		return launchFavourite(holder.activity, UserRights.Category.SPECIAL);
	}

	private static kotlin.Unit launchFavourite(MainActivity activity, UserRights.Category category) {
		FeatureLauncher.INSTANCE.launch(activity, TileFavourites.INSTANCE.get(activity, category));
		return kotlin.Unit.INSTANCE;
	}

	// ── Dialog buttons (MainDialogListener) ───────────────────────────────────

	public static void onExitConfirmed(MainActivity activity, DialogInterface dialog, int which) {
		activity.finishAffinity();
	}

	public static void onOpenSettingsConfirmed(MainActivity activity, DialogInterface dialog, int which) {
		// PasswordActivity sets passwordOK once the password is accepted; until the app restarts the
		// menu then opens without asking again.
		boolean passwordOK = GlobalState.INSTANCE.getConfig().getPasswordOK();
		activity.startActivity(new Intent(activity, passwordOK ? SettingsMenuActivity.class : PasswordActivity.class));
	}

	// ── Reader power-up (the runnables StartupTask names) ─────────────────────

	public static void powerUpRfidOnCreate() {
		RfidManager.INSTANCE.powerOn();
	}

	public static void powerUpRfidOnResume() {
		RfidManager.INSTANCE.powerOn();
	}

	/** Tile click through ToolsClickListener (selector 1): runs the tile's action. */
	public static void invokeOnClick(Function0 action, View view) {
		action.invoke();
	}
}
