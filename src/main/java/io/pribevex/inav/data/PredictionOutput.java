/*
 * Carries a prediction response: a list of candidate locations with confidences, plus a flag,
 * false unless set, that marks when the caller must supply input at user level.
 */
package io.pribevex.inav.data;

import java.util.List;

public class PredictionOutput {

	public static final String LOC_ID_FOR_USER_INPUT = "USER_INPUT_LOC";
	
	private List<ResultDisValue> resultDisValueList;
	private boolean requiresUserLevelInput = false;

	public List<ResultDisValue> getResultDisValueList() {
		return resultDisValueList;
	}

	public void setResultDisValueList(List<ResultDisValue> resultDisValueList) {
		this.resultDisValueList = resultDisValueList;
	}

	public boolean isRequiresUserLevelInput() {
		return requiresUserLevelInput;
	}

	public void setRequiresUserLevelInput(boolean requiresUserLevelInput) {
		this.requiresUserLevelInput = requiresUserLevelInput;
	}

}
