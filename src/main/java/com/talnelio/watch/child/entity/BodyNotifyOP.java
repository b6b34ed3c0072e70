/*
 * Adds one operation string to BodySimple's status and msg. The value is stored as given and is
 * not checked against any set of names.
 */
package com.talnelio.watch.child.entity;

/**
 * Reply to an operation sent to a watch. operation is the one sent: CALLLOC, DIALBACK,
 * CALLPHOTO or CLOSE.
 */
public class BodyNotifyOP extends BodySimple {

	private static final long serialVersionUID = 1L;
	private String operation;

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

}
