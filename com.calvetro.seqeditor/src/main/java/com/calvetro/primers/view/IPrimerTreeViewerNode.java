package com.calvetro.primers.view;

import com.calvetro.javabiotoolkit.Annotation;

/**
 * A node of the primers tree: a search, a multiplex set, a primer pair or an oligo. The root holds
 * the search (a BasicPrimerFinder); pairs and oligos give themselves as annotations.
 */
public interface IPrimerTreeViewerNode {
	IPrimerTreeViewerNode getTopParent();

	void setElement(Object elem);

	void setDisplayName(String name);

	Object getElement();

	String getDisplayName();

	void setParent(IPrimerTreeViewerNode node);

	IPrimerTreeViewerNode getParent();

	/** The children, or null when there are none yet. */
	IPrimerTreeViewerNode[] getChildren();

	boolean hasChildren();

	/** The node as a feature on its sequence, or null for a search or a set. */
	Annotation toAnnotation();

	void setId(String id);

	String getId();
}
