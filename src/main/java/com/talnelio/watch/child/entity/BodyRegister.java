/*
 * Adds no fields, so it carries only BodySimple's status and msg.
 */
package com.talnelio.watch.child.entity;

/**
 * Reply to registering an account.
 */
public class BodyRegister extends BodySimple {

	private static final long serialVersionUID = 1L;

}
