package com.lenovo.lps.sus.beans;

public class UserSettings  {
	public static final int UPDATEACTION_NORMAL = 0;
	public static final int UPDATEACTION_NEWVERPROMPT = 1;

	private int forbidVersionCode = 0;
	/**
	 * Starts at UPDATEACTION_NORMAL until the setter is called.
	 */
	private int mUserUpdateActionType = 0;
	/**
	 * Get forbid update version code.
	 * @return forbid update version code; 0 if none is set.
	 */
	public int getForbidVersionCode() {
		return forbidVersionCode;
	}
	/**
	 * Set forbid update version code.
	 * @param versioncode
	 */
	public void setForbidVersionCode(int versioncode) {
		this.forbidVersionCode = versioncode;
	}
	
	public int getUserUpdateActionTypeValue() {
		return mUserUpdateActionType;
	}
	
	/**
	 * Set action when check app new version.
	 * @param actionType {@link #UPDATEACTION_NORMAL} or {@link #UPDATEACTION_NEWVERPROMPT};
	 * any other value is replaced by {@link #UPDATEACTION_NEWVERPROMPT}.
	 */
	public void setUserUpdateActionType(int actionType) {
		
		// The range check relies on the action constants being the adjacent values 0 and 1. A new
		// action type needs this upper bound moved, or it will be replaced by
		// UPDATEACTION_NEWVERPROMPT.
		if (actionType < UPDATEACTION_NORMAL || actionType > UPDATEACTION_NEWVERPROMPT) {//ignore invalid argurement
			//set default ver
			actionType = UPDATEACTION_NEWVERPROMPT;
		}
		
		this.mUserUpdateActionType = actionType;
	}
	
}
