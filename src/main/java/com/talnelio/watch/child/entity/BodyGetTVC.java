/*
 * Adds no fields, so it carries only BodySimple's status and msg.
 */
package com.talnelio.watch.child.entity;

/**
 * Reply to asking for a validation code for a watch. The code itself goes to the watch.
 */
public class BodyGetTVC extends BodySimple {

	private static final long serialVersionUID = 1L;

}
