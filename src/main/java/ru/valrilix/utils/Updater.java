/*
 * Runs one-time migrations of stored settings into newer keys. updateNotifySettings copies the old
 * single notification switch into four separate switches and skips the work once the vibration key
 * holds a value. updateGroupsSettings gives each terminal group a three-way display state, built
 * from the group's old on/off value and the old hide-empty flag, but only while the marker state
 * still reads -1. Both methods read and write only through Safe, GroupsSettingsElement and
 * ToggleButtonCellData, and each checks its marker before writing anything.
 */
package ru.valrilix.utils;

import ru.valrilix.data.celladapters.GroupsSettingsElement;
import ru.valrilix.data.celladapters.ToggleButtonCellData;

public class Updater {
	public static void updateNotifySettings() {
		// The vibration key is the marker: if any value is already stored under it, the method
		// returns at once and the four stored notification choices are left untouched.
		if (Safe.hasObject(Safe.KEY_NOTIFY_VIBRO))
			return;
		// An absent old switch counts as enabled, so a fresh install gets all four notification
		// kinds turned on. The same value is also written back under the old key, so the old key
		// and the new ones agree after the split.
		boolean value = Safe.getBoolean(Safe.KEY_NOTIFY_ENABLED, true);
		Safe.setTemp(Safe.KEY_NOTIFY_ENABLED, value);
		Safe.setTemp(Safe.KEY_NOTIFY_LIGHT, value);
		Safe.setTemp(Safe.KEY_NOTIFY_VIBRO, value);
		Safe.setTemp(Safe.KEY_NOTIFY_SOUND, value);
	}

	public static void updateGroupsSettings() {
		// Hidden terminals have no old on/off value to copy, so an unset state simply becomes
		// HIDE. It is checked on its own and does not depend on the block below.
		if (ToggleButtonCellData.getState(GroupsSettingsElement.GSE_HIDDEN_TERMINALS) == -1)
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_HIDDEN_TERMINALS, ToggleButtonCellData.HIDE);
		// Only this state is checked, so all the states below are filled together on the first
		// run. A group disabled in the old settings gets HIDE. An enabled one gets HIDE_EMPTY when
		// the old hide-empty setting is on, otherwise SHOW.
		if (ToggleButtonCellData.getState(GroupsSettingsElement.GSE_ALL_TERMINALS) == -1) {
			// Read once and shared by every group below. A missing old flag counts as off, and
			// each group's old value defaults to true, so an untouched install ends with every
			// listed group set to SHOW.
			boolean hideEmpty = GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_HIDE_EMPTY, false);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_ALL_TERMINALS, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_ALL_TERMINALS, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_CASHIN_ERRORS, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_CASHIN_ERRORS, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_CASHIN_FILL, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_CASHIN_FILL, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_ERRORS, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_ERRORS, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_HDDERRORS, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_HDDERRORS, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_NO_PAYMENTS, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_NO_PAYMENTS, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_NO_SIGNAL_LONG_TIME, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_NO_SIGNAL_LONG_TIME, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_PAPEROUT, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_PAPEROUT, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_PRINTER_ERRORS, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_PRINTER_ERRORS, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_STOPPED, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_STOPPED, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_UNWORKING, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_UNWORKING, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_WARNING, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_WARNING, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
			ToggleButtonCellData.setState(GroupsSettingsElement.GSE_WORKING, GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_WORKING, true) ? (hideEmpty ? ToggleButtonCellData.HIDE_EMPTY : ToggleButtonCellData.SHOW) : ToggleButtonCellData.HIDE);
		}
	}
}
