/*
 * Carries one string into a TagInspectorActivity action that runs later as a Runnable, with the id
 * choosing which action receives it.
 */
package com.nornenor.endpoint.activities;

public final class TagInspectorRunnable implements Runnable {
    public final int id;
    public final TagInspectorActivity activity;
    /**
     * Captured at construction, so run uses this value rather than a current one.
     */
    public final String text;

    public TagInspectorRunnable(TagInspectorActivity activity, String text, int id) {
        this.id = id;
        this.activity = activity;
        this.text = text;
    }

    /**
     * The two-argument form fixes id 1, so the string goes to readTagBanks.
     */
    public TagInspectorRunnable(TagInspectorActivity activity, String text) {
        this.id = 1;
        this.text = text;
        this.activity = activity;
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
