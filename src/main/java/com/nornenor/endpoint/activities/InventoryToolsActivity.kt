package com.nornenor.endpoint.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.nornenor.endpoint.advanced.R
import com.nornenor.endpoint.common.FeatureLauncher
import com.nornenor.endpoint.common.UserRights

/**
 * Inventory Tools - Launcher screen for all inventory activities
 * Provides access to various inventory operations including:
 * - Stock Take
 * - Receiving
 * - Put Away
 * - Pick
 * - Returns
 * - Dispatch
 * - Transfer Out
 * - Transfer In
 */
class InventoryToolsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_tools)


        // Wire each tile to its action. A tile the user's rights do not permit is hidden.
        wire(R.id.btnStockTake, UserRights.Feature.INV_STOCK_TAKE, { launchStockTake() })
        wire(R.id.btnReceiving, UserRights.Feature.INV_RECEIVING, { launchReceiving() })
        wire(R.id.btnPutAway, UserRights.Feature.INV_PUT_AWAY, { launchPutaway() })
        wire(R.id.btnPick, UserRights.Feature.INV_PICK, { launchPick() })
        wire(R.id.btnReturns, UserRights.Feature.INV_RETURNS, { launchReturns() })
        wire(R.id.btnDispatch, UserRights.Feature.INV_DISPATCH, { launchDispatch() })
        wire(R.id.btnTransferOut, UserRights.Feature.INV_TRANSFER_OUT, { launchTransferOut() })
        wire(R.id.btnTransferIn, UserRights.Feature.INV_TRANSFER_IN, { launchTransferIn() })

        // Back button
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
    }

    /** Attach the click action to the button only if the user's rights permit; hide it otherwise. */
    private fun wire(buttonId: Int, rights: UserRights.Feature, action: () -> Unit) {
        val button = findViewById<Button>(buttonId)
        // A hidden tile gets no click listener, so an action the rights refuse cannot be started
        // from this screen.
        if (!UserRights.isVisible(this, rights)) {
            button.visibility = View.GONE
        } else {
            button.setOnClickListener { action.invoke() }
        }
    }

    fun launchStockTake() {
        launchActivity("StockTake")
    }

    fun launchTransferOut() {
        launchActivity("TransferOUT")
    }

    fun launchPutaway() {
        launchActivity("Putaway", forceBatchMode = true)
    }

    fun launchDispatch() {
        launchActivity("Dispatch")
    }

    fun launchReceiving() {
        launchActivity("Receiving")
    }

    fun launchPick() {
        launchActivity("Pick")
    }

    fun launchTransferIn() {
        launchActivity("TransferIN")
    }

    fun launchReturns() {
        launchActivity("Returns")
    }

    /**
     * Every tile opens the same DataEntryActivity, and only the "activity" extra tells the actions
     * apart. The names are sent exactly as written, including case such as "TransferOUT".
     */
    private fun launchActivity(activityName: String, forceBatchMode: Boolean = false) {
        // Device flags and config are read when a tile is tapped, not when the screen is created.
        // Putaway always runs in batch mode; every other action follows the configured setting.
        // For example, with config batchMode false, Pick gets false but Putaway still gets true.
        startActivity(FeatureLauncher.dataEntry(this, activityName, forceBatchMode))
    }

    companion object {
        /** Tile click through ToolsClickListener (selector 0): runs the tile's action. */
        @JvmStatic
        fun runWireAction(action: () -> Any?, view: View) {
            action.invoke()
        }
    }
}
