package com.nornenor.endpoint.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function0;

import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.AuditLogger;
import com.nornenor.endpoint.common.CsvHelper;
import com.nornenor.endpoint.common.FileHelper;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.LicenseGate;
import com.nornenor.endpoint.common.LicenseManager;
import com.nornenor.endpoint.common.RfidManager;
import com.nornenor.endpoint.common.SoundManager;
import com.nornenor.endpoint.common.UserManager;
import com.nornenor.endpoint.common.UserRights;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Home screen, reached from the splash or the licence screen: a banner for the licence status,
 * tiles to the tool hubs, settings and exit. It also does the app's start-up work.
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

		((TextView) this.findViewById(R.id.tvMainTitle)).setText(GlobalState.APP_TITLE + " v" + GlobalState.VERSION);

		// Each banner opens the licence screen; which one shows is decided in onResume.
		this.findViewById(R.id.tvBannerLimited).setOnClickListener(new MainActivityClickListener(this, 0));
		this.findViewById(R.id.tvBannerTrial).setOnClickListener(new MainActivityClickListener(this, 1));
		this.findViewById(R.id.tvBannerExpiringSoon).setOnClickListener(new MainActivityClickListener(this, 2));
		this.findViewById(R.id.tvBannerBlocked).setOnClickListener(new MainActivityClickListener(this, 3));
		this.findViewById(R.id.tvBannerTrialExpired).setOnClickListener(new MainActivityClickListener(this, 4));

		// Tiles whose hubs build so far; UHF Tools follows with its hub.
		this.findViewById(R.id.btnInventoryTools).setOnClickListener(v -> openInventoryTools(this));
		this.findViewById(R.id.btnSpecialTools).setOnClickListener(v -> openSpecialTools(this));
		this.findViewById(R.id.btnSyncTools).setOnClickListener(v -> openSyncTools(this));
		this.findViewById(R.id.btnPrintTools).setOnClickListener(v -> openPrintTools(this));
		this.findViewById(R.id.btnSettings).setOnClickListener(v -> openSettings(this));
		this.findViewById(R.id.btnExit).setOnClickListener(v -> confirmExitFromTile(this));

		// An expired trial gets the expired dialog, which leads to the licence screen.
		LicenseGate.INSTANCE.canStartActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.showLicenceBanner();
		// The user's rights may have changed in the settings meanwhile.
		this.showTile(R.id.btnInventoryTools, UserRights.Category.INVENTORY);
		this.showTile(R.id.btnSpecialTools, UserRights.Category.SPECIAL);
		this.showTile(R.id.btnSyncTools, UserRights.Category.SYNC);
		this.showTile(R.id.btnPrintTools, UserRights.Category.PRINT);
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

	/** A hub tile shows when the user's rights allow its category. */
	private void showTile(int tileId, UserRights.Category category) {
		boolean shown = UserRights.INSTANCE.isCategoryVisible(this, category);
		this.findViewById(tileId).setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	private void openLicense() {
		this.startActivity(new Intent(this, LicenseActivity.class));
	}

	// ── Licence banners (MainActivityClickListener) ───────────────────────────

	public static void openLicenseFromBanner30(MainActivity activity, View view) {
		activity.openLicense();
	}

	public static void openLicenseFromBanner32(MainActivity activity, View view) {
		activity.openLicense();
	}

	public static void openLicenseFromBanner34(MainActivity activity, View view) {
		activity.openLicense();
	}

	public static void openLicenseFromBanner36(MainActivity activity, View view) {
		activity.openLicense();
	}

	public static void openLicenseFromBanner38(MainActivity activity, View view) {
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

	// ── Dialog buttons (MainDialogListener) ───────────────────────────────────

	public static void onExitConfirmed(MainActivity activity, DialogInterface dialog, int which) {
		activity.finishAffinity();
	}

	public static void onOpenSettingsConfirmed(MainActivity activity, DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, PasswordActivity.class));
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
