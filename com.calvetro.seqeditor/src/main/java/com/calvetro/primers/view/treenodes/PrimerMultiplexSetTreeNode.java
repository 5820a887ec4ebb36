/*
 * Builds a tree node for one multiplex result set. Its children are one primer-pair node per
 * target entry in the set's pair map. Each child's name and id combine the map key with this
 * node's id.
 */
package com.calvetro.primers.view.treenodes;

import com.calvetro.primer3.primer.MultiplexSet;
import com.calvetro.primer3.primer.PrimerPair;
import com.calvetro.primers.view.IPrimerTreeViewerNode;

import java.util.Map;

class PrimerMultiplexSetTreeNode extends PrimerTreeNode<MultiplexSet> {

    public PrimerMultiplexSetTreeNode(MultiplexSet elem) {
        super(elem);
    }

    @Override
    public IPrimerTreeViewerNode[] getChildren() {
        if (children == null) {
            if (element instanceof MultiplexSet) {
                MultiplexSet mSet = element;
                int i = 0;
                // The array is sized by getNTargets() but filled from the pair map, so the two
                // counts are expected to match.
                IPrimerTreeViewerNode[] nodes = new IPrimerTreeViewerNode[mSet.getNTargets()];
                for (Map.Entry<String, PrimerPair> tPair : mSet.getPairs().entrySet()) {
                    IPrimerTreeViewerNode childNode = new PrimerPairTreeNode(tPair.getValue());
                    // The parent's id is read here and baked into the cached children, so setId
                    // must come before the first getChildren call. For example, key "A" under "S1"
                    // gives the id "A_S1".
                    childNode.setDisplayName("PCR Product " + tPair.getKey() + " " + this.id);
                    childNode.setParent(this);
                    childNode.setId(tPair.getKey() + "_" + this.id);
                    nodes[i] = childNode;
                    i++;
                }
                children = nodes;
            }
            return children;
        }
        return children;
    }

    @Override
    public boolean hasChildren() {
        // Reports children only when the pair map exists and holds at least one entry.
        if (element.getPairs() != null && element.getPairs().size() > 0)
            return true;
        return false;
    }
}
