/*
 * Reads an activity name and two device flags from the launching intent, then lists the slip files
 * FileHelper finds for that activity. Picking a row starts DataEntryActivity with the same
 * activity and flags, plus the chosen file path. Row 0 is an added "no slip file" entry, so list
 * positions run one ahead of the files list.
 */
package com.nornenor.endpoint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nornenor.endpoint.advanced.R;
import com.nornenor.endpoint.common.FileHelper;
import com.nornenor.endpoint.model.ActivityType;

import java.io.File;
import java.util.List;

/**
 * Chooser shown before scanning for an activity. Lists the activity's slip
 * files on the device; the first entry scans without a file. Picking a slip
 * file passes its path on to the scan screen.
 */
public final class FileSelectionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_selection);

        final String activity = getIntent().getStringExtra("activity");
        // Without an activity name there are no files to list, so the screen closes before any
        // list or button is wired.
        if (activity == null) { finish(); return; }
        final boolean rfid = getIntent().getBooleanExtra("rfid_device", false);
        // When the extras are absent, two_d_device defaults to true while rfid_device defaults to
        // false.
        final boolean twoDDevice = getIntent().getBooleanExtra("two_d_device", true);

        TextView header = findViewById(R.id.tvSlipHeader);
        if (header != null) header.setText(ActivityType.INSTANCE.displayName(activity) + "  -  Slip File");

        ListView lv = findViewById(R.id.lvFiles);
        List<File> files = FileHelper.INSTANCE.listRefFiles(this, activity);
        java.util.ArrayList<String> items = new java.util.ArrayList<>(files.size());
        for (File f : files) items.add(f.getName());
        final java.util.ArrayList<String> displayNames = new java.util.ArrayList<>(items);
        // Inserting at index 0 moves every file name down one row; the click handler undoes this
        // with position - 1, so position 3 maps to files.get(2).
        displayNames.add(0, "▶ Start scanning — no slip file");
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, displayNames));
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 sends an empty slip_file and batch_mode true; any other row sends that
            // file's absolute path with batch_mode false.
            String slipFile = position == 0 ? "" : files.get(position - 1).getAbsolutePath();
            Intent intent = new Intent(this, DataEntryActivity.class);
            intent.putExtra("activity", activity);
            intent.putExtra("rfid_device", rfid);
            intent.putExtra("two_d_device", twoDDevice);
            intent.putExtra("batch_mode", position == 0);
            intent.putExtra("slip_file", slipFile);
            startActivity(intent);
        });

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());
    }
}
