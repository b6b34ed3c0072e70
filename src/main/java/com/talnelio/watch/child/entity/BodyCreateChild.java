/*
 * Adds one Child, in the field children, to the status and msg inherited from BodySimple, read and
 * written through plain accessors.
 */
package com.talnelio.watch.child.entity;

/**
 * Reply to binding a watch. children is the child bound, filled only on success.
 */
public class BodyCreateChild extends BodySimple {

	private static final long serialVersionUID = 1L;
	private Child children;

	public Child getChildren() {
		return children;
	}

	public void setChildren(Child children) {
		this.children = children;
	}

}
