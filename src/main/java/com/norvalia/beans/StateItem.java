/*
 * Holds one state of the local state table, with its id and name.
 */
package com.norvalia.beans;

/** A state of the local state table. */
public class StateItem {

    /**
     * DbConstants.insertStates stores this id in the table's MemberId column.
     */
    private int stateId;
    private String stateName = "";

    public int getStateId() { return stateId; }
    public void setStateId(int stateId) { this.stateId = stateId; }
    public String getStateName() { return stateName; }
    public void setStateName(String stateName) { this.stateName = stateName; }
}
