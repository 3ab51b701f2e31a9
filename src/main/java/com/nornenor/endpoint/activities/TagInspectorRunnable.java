package com.nornenor.endpoint.activities;

public final class TagInspectorRunnable implements Runnable {
    public final int id;
    public final TagInspectorActivity activity;
    public final String text;

    public TagInspectorRunnable(TagInspectorActivity tagInspectorActivity, String string, int n) {
        this.id = n;
        this.activity = tagInspectorActivity;
        this.text = string;
    }

    /**
     * Shortcut for id 1, the tag-read path. The text is fixed when the runnable is built.
     */
    public TagInspectorRunnable(TagInspectorActivity tagInspectorActivity, String string) {
        this.id = 1;
        this.text = string;
        this.activity = tagInspectorActivity;
    }

    @Override
    public final void run() {
        // Id 0 shows the EPC, 1 reads the tag's banks, and other ids show the tag count and last EPC.
        switch (this.id) {
            default: {
                this.activity.showTagStats(this.text);
                return;
            }
            case 1: {
                this.activity.readTagBanks(this.text);
                return;
            }
            case 0: 
        }
        this.activity.showEpcDetails(this.text);
    }
}
