package com.calvetro.primer3;

/**
 * Kind of oligo in a primer3 result: left (forward) primer, right (reverse) primer or internal
 * oligo (probe).
 */
public enum OligoType {
	OT_LEFT, OT_RIGHT, OT_INTL
}
