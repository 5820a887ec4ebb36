/*
 * Marker interface; on a plain save, SaveAnnotationSetJob writes models carrying it as GFF.
 */
package com.calvetro.midlelayer;

public interface IGFF3Model {

}
