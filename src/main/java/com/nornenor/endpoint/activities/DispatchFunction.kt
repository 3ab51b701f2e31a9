/*
 * Adapts several unrelated two-argument operations to one function type, choosing one by the kind
 * fixed at construction, with target holding the receiver or captured data that branch casts back.
 * Kinds 0 to 2 forward a record or tag and an int to static handlers on three activities. Kinds 3
 * and 4 find the first match at or after a start index and return its position paired with the
 * match length, or null. Any other kind folds one element into a running count, and returns
 * Int.MIN_VALUE once an element differs from the entry stored under its key.
 */
package com.nornenor.endpoint.activities

import com.nornenor.endpoint.model.ScanRecord
import j3.u_2

// Two-argument callback; kind selects which of the bundled callbacks runs
class DispatchFunction(val target: Any?, val kind: Int) : (Any?, Any?) -> Any? {

    /**
     * No cast is checked against kind, so a target or argument of the wrong type throws
     * ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        return when (kind) {
            0 -> DataEntryActivity.onRecordClicked(target as DataEntryActivity, first as ScanRecord, second as Int)
            1 -> DispatchActivity.onRecordClicked(target as DispatchActivity, first as ScanRecord, second as Int)
            2 -> TagFinderActivity.onTagObserved(target as TagFinderActivity, first as String, second as Int)
            3 -> {
                val delimiters = target as CharArray
                val sequence = first as CharSequence
                val startIndex = second as Int
                // Case-sensitive search for any single delimiter character, so a hit always has
                // length 1; for example, delimiters ',' and ';' in "a;b" from 0 give 1 to 1.
                val index = sequence.indexOfAny(delimiters, startIndex, false)
                if (index < 0) null else index to 1
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                val strings = target as List<String>
                val sequence = first as CharSequence
                val startIndex = second as Int
                // First of the strings found at or after startIndex, with its position
                var found: Pair<Int, String>? = null
                if (strings.size == 1) {
                    val string = strings.single()
                    val index = sequence.indexOf(string, startIndex)
                    if (index >= 0) found = index to string
                } else {
                    // The range includes sequence.length, so an empty string in the list matches
                    // at the very end.
                    val indices = startIndex.coerceAtLeast(0)..sequence.length
                    if (sequence is String) {
                        for (index in indices) {
                            // Strings are tried in list order at each index, so an earlier entry
                            // wins over a longer one; for example, ["ab","abc"] in "xabc" gives 1
                            // to 2.
                            val matchingString = strings.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
                            if (matchingString != null) {
                                found = index to matchingString
                                break
                            }
                        }
                    } else {
                        for (index in indices) {
                            val matchingString = strings.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
                            if (matchingString != null) {
                                found = index to matchingString
                                break
                            }
                        }
                    }
                }
                found?.let { it.first to it.second.length }
            }
            else -> {
                val collector = target as n3.r_2
                var count = first as Int
                val element = second as q2.f
                val key = element.key
                val collectElement = collector.c.get(key)
                // For this key, the element counts only if the walk up its parent chain stops at
                // the stored entry; a walk that stops anywhere else throws.
                if (key === u_2.c) {
                    val collectJob = collectElement as j3.x0_2?
                    // Walk up through scope coroutines to the job the emission came from
                    var emissionParentJob: j3.x0_2? = element as j3.x0_2
                    while (true) {
                        val job = emissionParentJob ?: break
                        if (job === collectJob || job !is o3.r_2) {
                            break
                        }
                        val parentHandle = j3.f1_2.c.get(job) as j3.k_2?
                        emissionParentJob = parentHandle?.parent
                    }
                    if (emissionParentJob !== collectJob) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of ${emissionParentJob}, expected child of ${collectJob}.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        )
                    }
                    if (collectJob != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // A mismatch replaces the running count with Int.MIN_VALUE rather than adding
                    // to it.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                count
            }
        }
    }
}
