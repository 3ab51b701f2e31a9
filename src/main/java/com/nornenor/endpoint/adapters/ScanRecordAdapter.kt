/*
 * Shows ScanRecord rows in a RecyclerView with item, quantity, count, serial and bins, plus a
 * status cell and a row tint picked from each record's error, slip and count state. The adapter
 * keeps the list it is given and edits it directly through addOrUpdate, clear and updateAll, each
 * of which calls the matching notify method so rows redraw. A click reports the bound record and
 * the row's current position to onRowClick, if one is given.
 */
package com.nornenor.endpoint.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.model.ScanRecord

class ScanRecordAdapter(
    private val records: MutableList<ScanRecord>,
    private val onRowClick: ((ScanRecord, Int) -> Unit)? = null
) : RecyclerView.Adapter<ScanRecordAdapter.ViewHolder>() {

    /** Blind stocktake: slip rows show what was counted, not what was expected. */
    var blind = false

    /**
     * Looks up the seven text views once per inflated row, so binding only sets values.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvItem:    TextView = view.findViewById(R.id.tvItem)
        val tvQty:     TextView = view.findViewById(R.id.tvQty)
        val tvCnt:     TextView = view.findViewById(R.id.tvCnt)
        val tvSerial:  TextView = view.findViewById(R.id.tvSerial)
        val tvBinCurrent:   TextView = view.findViewById(R.id.tvBinCurrent)
        val tvBinTo:   TextView = view.findViewById(R.id.tvBinTo)
        val tvCheck:   TextView = view.findViewById(R.id.tvCheck)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_scan_record, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val r = records[position]
        holder.tvItem.text = r.itemCode
        // Blind slip rows hide the quantity, and a count of zero or less shows blank instead of a
        // number.
        holder.tvQty.text  = if (blind && r.fromSlip) "" else r.quantity.toString()
        holder.tvCnt.text  = if (r.count > 0) r.count.toString() else ""
        holder.tvSerial.text = r.serial
        holder.tvBinCurrent.text = r.binCurrent
        holder.tvBinTo.text = r.binTo

        // Status tint + check icon - Slip Checker logic takes priority
        when {
            r.hasError -> {
                holder.tvCheck.text = "ERR"
                holder.tvCheck.setTextColor(Color.parseColor("#991B1B"))
                holder.itemView.setBackgroundColor(Color.parseColor("#FEE2E2"))
            }
            // Blind slip rows get no status at all, only the alternating white and grey stripe.
            blind && r.fromSlip -> {
                holder.tvCheck.text = ""
                holder.tvCheck.setTextColor(0)
                holder.itemView.setBackgroundColor(Color.parseColor(if (position % 2 == 0) "#FFFFFF" else "#F8FAFC"))
            }
            // Slip rows with an expectedQty of zero or less skip progress and fall through to the
            // checks below.
            r.fromSlip && r.expectedQty > 0 -> {
                // Slip Checker mode: show progress X/Y
                val scanned = r.count
                val expected = r.expectedQty
                when {
                    scanned == 0 -> {
                        holder.tvCheck.text = "⏳"
                        holder.tvCheck.setTextColor(Color.parseColor("#94A3B8"))
                        holder.itemView.setBackgroundColor(
                            if (position % 2 == 0) Color.parseColor("#FFFFFF") else Color.parseColor("#F8FAFC")
                        )
                    }
                    // For example, 3 scanned of 5 expected shows 3/5 in amber.
                    scanned < expected -> {
                        holder.tvCheck.text = "$scanned/$expected"
                        holder.tvCheck.setTextColor(Color.parseColor("#92400E"))
                        holder.itemView.setBackgroundColor(Color.parseColor("#FEF3C7"))
                    }
                    scanned == expected -> {
                        holder.tvCheck.text = "✓"
                        holder.tvCheck.setTextColor(Color.parseColor("#22C55E"))
                        holder.itemView.setBackgroundColor(
                            if (position % 2 == 0) Color.parseColor("#ECFDF5") else Color.parseColor("#F0FDF4")
                        )
                    }
                    else -> {
                        // For example, 7 scanned of 5 expected shows ⚠ +2.
                        holder.tvCheck.text = "⚠ +${scanned - expected}"
                        holder.tvCheck.setTextColor(Color.parseColor("#92400E"))
                        holder.itemView.setBackgroundColor(Color.parseColor("#FEF3C7"))
                    }
                }
            }
            !r.wasOnSlip -> {
                // Not in slip at all!
                holder.tvCheck.text = "✗"
                holder.tvCheck.setTextColor(Color.parseColor("#B45309"))
                holder.itemView.setBackgroundColor(Color.parseColor("#FEF3C7"))
            }
            r.count > r.quantity -> {
                holder.tvCheck.text = "OVER"
                holder.tvCheck.setTextColor(Color.parseColor("#92400E"))
                holder.itemView.setBackgroundColor(Color.parseColor("#FEF3C7"))
            }
            // The quantity > 0 test leaves a row with both values at zero blank rather than
            // ticked.
            r.count == r.quantity && r.quantity > 0 -> {
                holder.tvCheck.text = "✓"
                holder.tvCheck.setTextColor(Color.parseColor("#22C55E"))
                holder.itemView.setBackgroundColor(
                    if (position % 2 == 0) Color.parseColor("#ECFDF5") else Color.parseColor("#F0FDF4")
                )
            }
            else -> {
                holder.tvCheck.text = ""
                // Colour 0 is fully transparent, which clears any text colour left from a previous
                // bind.
                holder.tvCheck.setTextColor(0)
                holder.itemView.setBackgroundColor(
                    if (position % 2 == 0) Color.parseColor("#FFFFFF") else Color.parseColor("#F8FAFC")
                )
            }
        }

        // The listener is replaced on every bind and pairs the record captured at bind with the
        // position at click time, which can be RecyclerView.NO_POSITION if the row is gone.
        holder.itemView.setOnClickListener {
            onRowClick?.invoke(r, holder.adapterPosition)
        }
    }

    override fun getItemCount() = records.size

    /**
     * A row is identified by itemCode plus serial: the first row with that pair is replaced in
     * place, and a new pair is inserted at index 0, shifting the other rows down.
     */
    fun addOrUpdate(record: ScanRecord) {
        val existingIndex = records.indexOfFirst {
            it.itemCode == record.itemCode && it.serial == record.serial
        }
        if (existingIndex >= 0) {
            records[existingIndex] = record
            notifyItemChanged(existingIndex)
        } else {
            records.add(0, record)
            notifyItemInserted(0)
        }
    }

    fun clear() {
        records.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so callers cannot change the adapter's list.
     */
    fun getAll(): List<ScanRecord> = records.toList()

    fun totalCount(): Int = records.sumOf { it.count }

    fun totalItems(): Int = records.size

    fun updateAll(newList: List<ScanRecord>) {
        records.clear()
        records.addAll(newList)
        notifyDataSetChanged()
    }
}
