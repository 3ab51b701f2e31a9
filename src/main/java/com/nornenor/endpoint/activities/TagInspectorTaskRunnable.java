/*
 * Turns three TagInspectorActivity static actions into Runnables selected by id: 0 performs the
 * tag operation, 1 writes the tag, and any other id shows the tag menu.
 */
package com.nornenor.endpoint.activities;

public final class TagInspectorTaskRunnable implements Runnable {
    public final int id;
    public final TagInspectorActivity activity;

    public TagInspectorTaskRunnable(TagInspectorActivity tagInspectorActivity, int n) {
        this.id = n;
        this.activity = tagInspectorActivity;
    }

    @Override
    public final void run() {
        switch (this.id) {
            default: {
                TagInspectorActivity.showTagMenu(this.activity);
                return;
            }
            case 1: {
                TagInspectorActivity.writeTag(this.activity);
                return;
            }
            // Id 0 leaves the switch to reach performTag below.
            case 0: 
        }
        TagInspectorActivity.performTag(this.activity);
    }
}
