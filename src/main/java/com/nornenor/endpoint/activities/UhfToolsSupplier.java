/*
 * A Function0 that calls one of seventeen static UhfToolsActivity methods with the held activity
 * and returns that method's result unchanged. Selectors 0 to 8 call methods named accessOpen, and
 * selectors 9 to 16 call methods named accessRequireUhfFor. Several screens appear in both groups,
 * but under different numbers.
 */
package com.nornenor.endpoint.activities;

import kotlin.jvm.functions.Function0;

// Supplier that runs a UhfToolsActivity action; the selector picks the action.
public final class UhfToolsSupplier implements Function0 {
    /**
     * Valid range is 0 to 16. Any value outside 0 to 15 takes the default branch.
     */
    public final int selector;

    public final UhfToolsActivity activity;

    public UhfToolsSupplier(UhfToolsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // The two groups are not in matching order. For example, WriteLock is 0 among the open
        // methods but 11 among the require methods, and LookupAudit is 6 and the default. Adding a
        // case means checking both groups by name rather than by offset.
        switch (this.selector) {
            case 0:
                return UhfToolsActivity.accessOpenWriteLock(this.activity);
            case 1:
                return UhfToolsActivity.accessOpenRfidSettings(this.activity);
            case 2:
                return UhfToolsActivity.accessOpenAssociate(this.activity);
            case 3:
                return UhfToolsActivity.accessOpenWriteTagWrite(this.activity);
            case 4:
                return UhfToolsActivity.accessOpenWriteUserArea(this.activity);
            case 5:
                return UhfToolsActivity.accessOpenDetectTag(this.activity);
            case 6:
                return UhfToolsActivity.accessOpenLookupAudit(this.activity);
            case 7:
                return UhfToolsActivity.accessOpenTagFinderSelect(this.activity);
            case 8:
                return UhfToolsActivity.accessOpenTagInspector(this.activity);
            case 9:
                return UhfToolsActivity.accessRequireUhfForWriteTag(this.activity);
            case 10:
                return UhfToolsActivity.accessRequireUhfForUserArea(this.activity);
            case 11:
                return UhfToolsActivity.accessRequireUhfForWriteLock(this.activity);
            case 12:
                return UhfToolsActivity.accessRequireUhfForDetectTag(this.activity);
            case 13:
                return UhfToolsActivity.accessRequireUhfForAssociate(this.activity);
            case 14:
                return UhfToolsActivity.accessRequireUhfForFindTag(this.activity);
            case 15:
                return UhfToolsActivity.accessRequireUhfForInspect(this.activity);
            default:
                // Reached by selector 16 and by every unmatched value, including negatives.
                return UhfToolsActivity.accessRequireUhfForLookupAudit(this.activity);
        }
    }
}
