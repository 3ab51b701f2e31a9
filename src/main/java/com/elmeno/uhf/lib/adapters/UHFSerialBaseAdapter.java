package com.elmeno.uhf.lib.adapters;

import com.elmeno.uhf.lib.UHFConstants;

import java.util.List;

/**
 * Base of the adapters of readers wired to a serial port (or reached as a serial port over the
 * network).
 */
public abstract class UHFSerialBaseAdapter extends UHFBaseAdapter {

	/**
	 * Whether a serial UHF module may be looked for on this device: always off a Newland PDA; on
	 * one, only when its module config lists a module.
	 */
	protected boolean detectModuleType() {
		if (!UHFConstants.isNewlandPDA()) {
			return true;
		}
		List<UHFConfigInfo> configs = UHFConstants.getNewlandUHFConfigs();
		return configs != null && !configs.isEmpty();
	}
}
