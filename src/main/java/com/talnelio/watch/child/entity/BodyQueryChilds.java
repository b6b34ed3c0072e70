/*
 * Adds the list childrens of Child entries to BodySimple's status and msg. The getter hands back
 * the stored list, which may be null.
 */
package com.talnelio.watch.child.entity;

import java.util.List;

/**
 * Reply to querying the children of the account.
 */
public class BodyQueryChilds extends BodySimple {

	private static final long serialVersionUID = 1L;
	private List<Child> childrens;

	public List<Child> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<Child> childrens) {
		this.childrens = childrens;
	}

}
