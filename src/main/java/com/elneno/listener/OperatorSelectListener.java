package com.elneno.listener;

/** Told which operator the user picked from an operator list. */
public interface OperatorSelectListener {

    void onOperatorSelected(String operatorName, String operatorId);
}
