/*
 * Shows a write-tag menu whose buttons start the same tool screens that UhfToolsActivity reaches,
 * but this class runs no rights check and no UHF hardware check. onCreate gives each of the nine
 * buttons a WriteTagMenuClickListener with its own code from 0 to 8. The public access methods let
 * other classes in the package reach the private steps, each of which builds an Intent and starts
 * it, while the back step finishes the activity.
 */
package com.nornenor.endpoint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenor.endpoint.advanced.R;

public final class WriteTagMenuActivity extends AppCompatActivity {

	public static void accessOpenWriteLock(WriteTagMenuActivity activity, View view) {
		openWriteLock(activity, view);
	}

	public static void accessOpenAssociate(WriteTagMenuActivity activity, View view) {
		openAssociate(activity, view);
	}

	public static void accessOpenWriteTagWrite(WriteTagMenuActivity activity, View view) {
		openWriteTagWrite(activity, view);
	}

	public static void accessOpenTagFinderSelect(WriteTagMenuActivity activity, View view) {
		openTagFinderSelect(activity, view);
	}

	public static void accessOnBackClicked(WriteTagMenuActivity activity, View view) {
		onBackClicked(activity, view);
	}

	public static void accessOpenTagInspector(WriteTagMenuActivity activity, View view) {
		openTagInspector(activity, view);
	}

	public static void accessOpenWriteUserArea(WriteTagMenuActivity activity, View view) {
		openWriteUserArea(activity, view);
	}

	public static void accessOpenDetectTag(WriteTagMenuActivity activity, View view) {
		openDetectTag(activity, view);
	}

	/**
	 * The write, user-area, lock and associate entries all start WriteTagActivity, and the "mode"
	 * string extra is the only difference between their intents.
	 */
	private static final void openWriteTagWrite(WriteTagMenuActivity activity, View view) {
		Intent intent = new Intent(activity, WriteTagActivity.class);
		intent.putExtra("mode", "write");
		activity.startActivity(intent);
	}

	private static final void openTagInspector(WriteTagMenuActivity activity, View view) {
		activity.startActivity(new Intent(activity, TagInspectorActivity.class));
	}

	private static final void openLookupAudit(WriteTagMenuActivity activity, View view) {
		activity.startActivity(new Intent(activity, LookupAuditActivity.class));
	}

	/**
	 * The view argument is unused here, as in every open step; finishing ends this menu.
	 */
	private static final void onBackClicked(WriteTagMenuActivity activity, View view) {
		activity.finish();
	}

	private static final void openWriteUserArea(WriteTagMenuActivity activity, View view) {
		Intent intent = new Intent(activity, WriteTagActivity.class);
		intent.putExtra("mode", "userarea");
		activity.startActivity(intent);
	}

	private static final void openWriteLock(WriteTagMenuActivity activity, View view) {
		Intent intent = new Intent(activity, WriteTagActivity.class);
		intent.putExtra("mode", "lock");
		activity.startActivity(intent);
	}

	/**
	 * Like the inspector, lookup audit and tag finder entries, detect tag is started with a bare
	 * Intent carrying no extras.
	 */
	private static final void openDetectTag(WriteTagMenuActivity activity, View view) {
		activity.startActivity(new Intent(activity, DetectTagActivity.class));
	}

	private static final void openAssociate(WriteTagMenuActivity activity, View view) {
		Intent intent = new Intent(activity, WriteTagActivity.class);
		intent.putExtra("mode", "associate");
		activity.startActivity(intent);
	}

	private static final void openTagFinderSelect(WriteTagMenuActivity activity, View view) {
		activity.startActivity(new Intent(activity, TagFinderSelectActivity.class));
	}

	/**
	 * Public for the same reason as the forwarders above, while openLookupAudit itself stays
	 * private.
	 */
	public static void accessOpenLookupAudit(WriteTagMenuActivity activity, View view) {
		openLookupAudit(activity, view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, which searches it for each button.
		this.setContentView(R.layout.activity_write_tag_menu);
		// Every button gets a listener unconditionally, none hidden, each with its own code from 0
		// to 8 in the order written here.
		this.findViewById(R.id.btnWriteTag).setOnClickListener(new WriteTagMenuClickListener(this, 0));
		this.findViewById(R.id.btnWriteUserArea).setOnClickListener(new WriteTagMenuClickListener(this, 1));
		this.findViewById(R.id.btnLockUnlock).setOnClickListener(new WriteTagMenuClickListener(this, 2));
		this.findViewById(R.id.btnDetect).setOnClickListener(new WriteTagMenuClickListener(this, 3));
		this.findViewById(R.id.btnAssociate).setOnClickListener(new WriteTagMenuClickListener(this, 4));
		this.findViewById(R.id.btnFindTag).setOnClickListener(new WriteTagMenuClickListener(this, 5));
		this.findViewById(R.id.btnInspectTag).setOnClickListener(new WriteTagMenuClickListener(this, 6));
		this.findViewById(R.id.btnLookupAudit).setOnClickListener(new WriteTagMenuClickListener(this, 7));
		// Back uses the same listener class with code 8, unlike UhfToolsActivity, which wires back
		// with a lambda.
		this.findViewById(R.id.btnBack).setOnClickListener(new WriteTagMenuClickListener(this, 8));
	}
}
