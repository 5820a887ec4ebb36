/*
 * Provides the shared base for every node in the primer result tree. It holds the wrapped search
 * object, the parent link, the display name, the id, and lazily cached children and annotation.
 * Subclasses decide when to build children and how to make an annotation. Parents assign their
 * children's names, ids and parent links when they create them, and getTopParent walks those links
 * up to the search at the root.
 */
package com.calvetro.primers.view.treenodes;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.primer3.P3RetVal;
import com.calvetro.primer3.primer.PrimerPair;
import com.calvetro.primers.view.IPrimerTreeViewerNode;

public abstract class PrimerTreeNode<T> implements IPrimerTreeViewerNode {
    protected T element;
    protected IPrimerTreeViewerNode parent;
    protected String displayName;
    /**
     * Null means the children have not been built or cached yet. Subclasses fill this on their
     * first successful getChildren call.
     */
    protected IPrimerTreeViewerNode[] children = null;
    /**
     * Null until a subclass's toAnnotation first builds and stores a feature.
     */
    protected Annotation annotation = null;
    protected String id = "";

    public PrimerTreeNode(T elem) {
        this.element = elem;
    }

    @Override
    public IPrimerTreeViewerNode getTopParent() {
        // A node without a parent is the root. Other nodes recurse upward until they reach it.
        if (this.parent == null)
            return this;
        return this.parent.getTopParent();
    }

    @Override
    public void setElement(Object elem) {
        // The cast is unchecked, so an object of the wrong type only fails later, when it is used
        // as T.
        this.element = (T) elem;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public T getElement() {
        return this.element;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public void setParent(IPrimerTreeViewerNode node) {
        this.parent = node;
    }

    @Override
    public IPrimerTreeViewerNode getParent() {
        return parent;
    }

    @Override
    public abstract IPrimerTreeViewerNode[] getChildren();

    /**
     * Makes one pair node per best pair, numbered from 0 as both name and id. For example, two
     * pairs give "PCR Product 0" and "PCR Product 1", with ids "0" and "1".
     */
    protected IPrimerTreeViewerNode[] populateChildFromRetVal(P3RetVal  retValue) {
        IPrimerTreeViewerNode[] nodes = new IPrimerTreeViewerNode[retValue.best_pairs.pairs.size()];
        for (int i = 0; i < retValue.best_pairs.pairs.size(); i++) {
            PrimerPair pair = retValue.best_pairs.pairs.get(i);
            IPrimerTreeViewerNode childNode = new PrimerPairTreeNode(pair);
            childNode.setParent(this);
            childNode.setDisplayName("PCR Product "+i);
            childNode.setId(""+i);
            nodes[i] = childNode;
        }
        return nodes;

    }

    @Override
    public abstract boolean hasChildren();

    @Override
    public Annotation toAnnotation() {
        // The default returns whatever is cached, which stays null unless a subclass builds a
        // feature.
        return annotation;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return this.id;
    }
}
