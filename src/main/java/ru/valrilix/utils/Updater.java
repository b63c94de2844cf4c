package ru.valrilix.utils;

import ru.valrilix.data.celladapters.GroupsSettingsElement;
import ru.valrilix.data.celladapters.ToggleButtonCellData;

public class Updater {
	/**
	 * Runs only once: key_notify_vibro being present means it has already run. The old single
	 * flag, true when absent, is copied to all four settings.
	 */
	public static void updateNotifySettings() {
		if (Safe.hasObject("key_notify_vibro"))
			return;
		boolean value = Safe.getBoolean("key_notify_enabled", true);
		Safe.setTemp("key_notify_enabled", value);
		Safe.setTemp("key_notify_light", value);
		Safe.setTemp("key_notify_vibro", value);
		Safe.setTemp("key_notify_sound", value);
	}

	public static void updateGroupsSettings() {
		// -1 means no state stored yet.
		if (ToggleButtonCellData.getState(24) == -1)
			ToggleButtonCellData.setState(24, 2);
		// Only this state is checked, so all the states below are filled together on the first
		// run. A group disabled in the old settings gets 2. An enabled one gets 1 when the old
		// setting 1 is on, otherwise 0.
		if (ToggleButtonCellData.getState(23) == -1) {
			boolean fullMenu = GroupsSettingsElement.getValue(1, false);
			ToggleButtonCellData.setState(23, GroupsSettingsElement.getValue(23, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(15, GroupsSettingsElement.getValue(15, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(19, GroupsSettingsElement.getValue(19, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(16, GroupsSettingsElement.getValue(16, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(17, GroupsSettingsElement.getValue(17, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(12, GroupsSettingsElement.getValue(12, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(22, GroupsSettingsElement.getValue(22, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(18, GroupsSettingsElement.getValue(18, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(14, GroupsSettingsElement.getValue(14, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(13, GroupsSettingsElement.getValue(13, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(11, GroupsSettingsElement.getValue(11, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(20, GroupsSettingsElement.getValue(20, true) ? (fullMenu ? 1 : 0) : 2);
			ToggleButtonCellData.setState(21, GroupsSettingsElement.getValue(21, true) ? (fullMenu ? 1 : 0) : 2);
		}
	}
}
