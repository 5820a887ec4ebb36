/*
 * Marker interface with no members.
 */
package com.calvetro.midlelayer;

public interface IFeature {
}
