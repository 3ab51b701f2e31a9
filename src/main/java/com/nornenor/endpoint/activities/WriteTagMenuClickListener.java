/*
 * Turns each write-tag menu button into one click listener that forwards the clicked view to a
 * static access method on WriteTagMenuActivity, with the id stored at construction choosing which
 * method. Each access method receives the activity as its first argument and the view as its
 * second.
 */
package com.nornenor.endpoint.activities;

import android.view.View;

/**
 * Handles the write-tag menu buttons by id, in the order WriteTagMenuActivity wires them: 0 write
 * EPC, 1 user area, 2 lock/unlock, 3 detect, 4 associate, 5 find, 6 inspect, 7 lookup audit.
 */
public final class WriteTagMenuClickListener implements View.OnClickListener {
    /**
     * Values outside 0 to 7, such as 8 or -1, reach the back handler in the default branch.
     */
    public final int id;
    public final WriteTagMenuActivity activity;

    public WriteTagMenuClickListener(WriteTagMenuActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            default: {
                WriteTagMenuActivity.accessOnBackClicked(this.activity, view);
                return;
            }
            case 7: {
                WriteTagMenuActivity.accessOpenLookupAudit(this.activity, view);
                return;
            }
            case 6: {
                WriteTagMenuActivity.accessOpenTagInspector(this.activity, view);
                return;
            }
            case 5: {
                WriteTagMenuActivity.accessOpenTagFinderSelect(this.activity, view);
                return;
            }
            case 4: {
                WriteTagMenuActivity.accessOpenAssociate(this.activity, view);
                return;
            }
            case 3: {
                WriteTagMenuActivity.accessOpenDetectTag(this.activity, view);
                return;
            }
            case 2: {
                WriteTagMenuActivity.accessOpenWriteLock(this.activity, view);
                return;
            }
            case 1: {
                WriteTagMenuActivity.accessOpenWriteUserArea(this.activity, view);
                return;
            }
            // Case 0 has no statements, so control leaves the switch and reaches the write EPC
            // call after it.
            case 0: 
        }
        WriteTagMenuActivity.accessOpenWriteTagWrite(this.activity, view);
    }
}
