/*
 * Presents a menu of UHF RFID tools, showing each button only to users whose rights allow the
 * matching feature. onCreate wires every button through wire, which attaches a ToolsClickListener
 * around a UhfToolsSupplier action. The requireUhfFor methods run a hardware check through
 * requireUhf before invoking another supplier, and the open methods start the target activity. The
 * class holds no fields, and each click rebuilds the objects it needs.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.GlobalState;
import com.nornenor.endpoint.common.UserRights;

public final class UhfToolsActivity extends AppCompatActivity {

	/**
	 * Public static forwarders to the private handlers below, so listener and action classes
	 * elsewhere in the package can reach them. Each returns the same constant kotlin.Unit.INSTANCE.
	 */
	public static kotlin.Unit accessRequireUhfForLookupAudit(UhfToolsActivity activity) {
		return requireUhfForLookupAudit(activity);
	}

	/**
	 * Unlike the requireUhf forwarders, the open forwarders start their activity at once, with no
	 * hardware check.
	 */
	public static kotlin.Unit accessOpenLookupAudit(UhfToolsActivity activity) {
		return openLookupAudit(activity);
	}

	public static kotlin.Unit accessRequireUhfForDetectTag(UhfToolsActivity activity) {
		return requireUhfForDetectTag(activity);
	}

	public static kotlin.Unit accessRequireUhfForWriteLock(UhfToolsActivity activity) {
		return requireUhfForWriteLock(activity);
	}

	/**
	 * Lets a caller run an action without knowing its type; the clicked view is accepted but not
	 * used.
	 */
	public static void accessRunAction(Function0 action, View view) {
		runAction(action, view);
	}

	public static kotlin.Unit accessRequireUhfForWriteTag(UhfToolsActivity activity) {
		return requireUhfForWriteTag(activity);
	}

	public static kotlin.Unit accessOpenTagInspector(UhfToolsActivity activity) {
		return openTagInspector(activity);
	}

	public static kotlin.Unit accessRequireUhfForAssociate(UhfToolsActivity activity) {
		return requireUhfForAssociate(activity);
	}

	public static kotlin.Unit accessOpenTagFinderSelect(UhfToolsActivity activity) {
		return openTagFinderSelect(activity);
	}

	/**
	 * Returns nothing, unlike the Unit forwarders, because onBackClicked is void.
	 */
	public static void accessOnBackClicked(UhfToolsActivity activity, View view) {
		onBackClicked(activity, view);
	}

	public static kotlin.Unit accessRequireUhfForUserArea(UhfToolsActivity activity) {
		return requireUhfForUserArea(activity);
	}

	public static kotlin.Unit accessOpenWriteUserArea(UhfToolsActivity activity) {
		return openWriteUserArea(activity);
	}

	public static kotlin.Unit accessOpenWriteTagWrite(UhfToolsActivity activity) {
		return openWriteTagWrite(activity);
	}

	public static kotlin.Unit accessOpenDetectTag(UhfToolsActivity activity) {
		return openDetectTag(activity);
	}

	public static kotlin.Unit accessRequireUhfForInspect(UhfToolsActivity activity) {
		return requireUhfForInspect(activity);
	}

	public static kotlin.Unit accessOpenRfidSettings(UhfToolsActivity activity) {
		return openRfidSettings(activity);
	}

	public static kotlin.Unit accessRequireUhfForFindTag(UhfToolsActivity activity) {
		return requireUhfForFindTag(activity);
	}

	public static kotlin.Unit accessOpenWriteLock(UhfToolsActivity activity) {
		return openWriteLock(activity);
	}

	public static kotlin.Unit accessOpenAssociate(UhfToolsActivity activity) {
		return openAssociate(activity);
	}

	/**
	 * Wraps a new UhfToolsSupplier in the hardware check. The check runs again on every call, so
	 * nothing is remembered between clicks.
	 */
	private static final kotlin.Unit requireUhfForDetectTag(UhfToolsActivity activity) {
		requireUhf(activity, new UhfToolsSupplier(activity, 5));
		return kotlin.Unit.INSTANCE;
	}

	/**
	 * Starts the detection screen with no check of its own; the hardware gate sits in
	 * requireUhfForDetectTag.
	 */
	private static final kotlin.Unit openDetectTag(UhfToolsActivity activity) {
		activity.startActivity(new Intent(activity, DetectTagActivity.class));
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit requireUhfForWriteLock(UhfToolsActivity activity) {
		requireUhf(activity, new UhfToolsSupplier(activity, 0));
		return kotlin.Unit.INSTANCE;
	}

	/**
	 * WriteTagActivity serves four tools here; the "mode" extra, here "lock", is the intent's only
	 * extra and its only difference from the write, associate and user-area intents.
	 */
	private static final kotlin.Unit openWriteLock(UhfToolsActivity activity) {
		Intent intent = new Intent(activity, WriteTagActivity.class);
		intent.putExtra("mode", "lock");
		activity.startActivity(intent);
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit requireUhfForAssociate(UhfToolsActivity activity) {
		requireUhf(activity, new UhfToolsSupplier(activity, 2));
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit openAssociate(UhfToolsActivity activity) {
		Intent intent = new Intent(activity, WriteTagActivity.class);
		intent.putExtra("mode", "associate");
		activity.startActivity(intent);
		return kotlin.Unit.INSTANCE;
	}

	/**
	 * The requireUhfFor methods differ only in the supplier code they pass, from 0 to 8 with 1
	 * skipped, and that code is all that separates them.
	 */
	private static final kotlin.Unit requireUhfForFindTag(UhfToolsActivity activity) {
		requireUhf(activity, new UhfToolsSupplier(activity, 7));
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit openTagFinderSelect(UhfToolsActivity activity) {
		activity.startActivity(new Intent(activity, TagFinderSelectActivity.class));
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit requireUhfForInspect(UhfToolsActivity activity) {
		requireUhf(activity, new UhfToolsSupplier(activity, 8));
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit openTagInspector(UhfToolsActivity activity) {
		activity.startActivity(new Intent(activity, TagInspectorActivity.class));
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit requireUhfForLookupAudit(UhfToolsActivity activity) {
		requireUhf(activity, new UhfToolsSupplier(activity, 6));
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit openLookupAudit(UhfToolsActivity activity) {
		activity.startActivity(new Intent(activity, LookupAuditActivity.class));
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit requireUhfForWriteTag(UhfToolsActivity activity) {
		requireUhf(activity, new UhfToolsSupplier(activity, 3));
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit openWriteTagWrite(UhfToolsActivity activity) {
		Intent intent = new Intent(activity, WriteTagActivity.class);
		intent.putExtra("mode", "write");
		activity.startActivity(intent);
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit requireUhfForUserArea(UhfToolsActivity activity) {
		requireUhf(activity, new UhfToolsSupplier(activity, 4));
		return kotlin.Unit.INSTANCE;
	}

	private static final kotlin.Unit openWriteUserArea(UhfToolsActivity activity) {
		Intent intent = new Intent(activity, WriteTagActivity.class);
		intent.putExtra("mode", "userarea");
		activity.startActivity(intent);
		return kotlin.Unit.INSTANCE;
	}

	/**
	 * RFID settings has no requireUhfFor wrapper in this class, so nothing here gates it on
	 * hardware.
	 */
	private static final kotlin.Unit openRfidSettings(UhfToolsActivity activity) {
		activity.startActivity(new Intent(activity, RfidSettingsActivity.class));
		return kotlin.Unit.INSTANCE;
	}

	/**
	 * The view is ignored, and the click only finishes the activity.
	 */
	private static final void onBackClicked(UhfToolsActivity activity, View view) {
		activity.finish();
	}

	// Runs the action only on devices with a UHF reader, otherwise shows a notice.
	private static final void requireUhf(UhfToolsActivity activity, Function0 action) {
		// isRfidDevice is asked again on each call, so a change in the reported device type takes
		// effect at the next click.
		if (!GlobalState.INSTANCE.isRfidDevice()) {
			// A null positive-button listener leaves the OK button to just dismiss the dialog; the
			// action is never invoked in this branch.
			new AlertDialog.Builder(activity, R.style.Theme_EndPoint_Dialog).setTitle("UHF Tools")
					.setMessage("This device does not have a UHF RFID reader. This function requires UHF hardware.")
					.setPositiveButton("OK", null).show();
			return;
		}
		action.invoke();
	}

	// Hides the button unless the user may use the feature.
	private final void wire(int buttonId, UserRights.Feature feature, Function0 action) {
		// The button is looked up in the content view, so wire must run after setContentView.
		Button button = this.findViewById(buttonId);
		if (!UserRights.INSTANCE.isVisible(this, feature)) {
			// GONE, unlike INVISIBLE, also frees the button's layout space, and no listener is
			// set, so a hidden button cannot fire its action.
			button.setVisibility(View.GONE);
			return;
		}
		// Every button gets a ToolsClickListener with the same fixed code 5; only the action
		// differs.
		button.setOnClickListener(new ToolsClickListener(5, action));
	}

	private static final void runAction(Function0 action, View view) {
		// The view argument is ignored because the action takes no input.
		action.invoke();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView has to come first, since every wire call and the back button look up
		// their views in this layout.
		this.setContentView(R.layout.activity_uhf_tools);
		// Each wire call pairs a button with a rights feature and a supplier code from 9 to 16,
		// with code 1 used for settings.
		this.wire(R.id.btnWriteTag, UserRights.Feature.UHF_WRITE_TAG, new UhfToolsSupplier(this, 9));
		this.wire(R.id.btnWriteUserArea, UserRights.Feature.UHF_WRITE_USER, new UhfToolsSupplier(this, 10));
		this.wire(R.id.btnLockUnlock, UserRights.Feature.UHF_LOCK_UNLOCK, new UhfToolsSupplier(this, 11));
		this.wire(R.id.btnDetect, UserRights.Feature.UHF_DETECT, new UhfToolsSupplier(this, 12));
		this.wire(R.id.btnAssociate, UserRights.Feature.UHF_ASSOCIATE, new UhfToolsSupplier(this, 13));
		this.wire(R.id.btnFindTag, UserRights.Feature.UHF_FIND_TAG, new UhfToolsSupplier(this, 14));
		this.wire(R.id.btnInspectTag, UserRights.Feature.UHF_INSPECT_TAG, new UhfToolsSupplier(this, 15));
		this.wire(R.id.btnLookupAudit, UserRights.Feature.UHF_LOOKUP_AUDIT, new UhfToolsSupplier(this, 16));
		// Settings also goes through wire, so the UHF_SETTINGS right can hide it too.
		this.wire(R.id.btnRfidSettings, UserRights.Feature.UHF_SETTINGS, new UhfToolsSupplier(this, 1));
		// Back is wired directly instead of through wire, so no right can hide it.
		this.findViewById(R.id.btnBack).setOnClickListener(v -> onBackClicked(this, v));
	}
}
