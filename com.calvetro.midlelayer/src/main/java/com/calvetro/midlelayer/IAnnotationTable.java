/*
 * A table of annotations that can be asked to redraw.
 */
package com.calvetro.midlelayer;

public interface IAnnotationTable {

	void refresh();

}
