/*
 * Shows the result of a primer search as the root of a tree. A singleplex search gets its children
 * only once it has finished; they are built from the search's best pairs. A multiplex search gets
 * one node per result set. Each of those nodes is a parent to the set's primer pairs.
 */
package com.calvetro.primers.view.treenodes;

import com.calvetro.primer3.primer.MultiplexSet;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.MultiplexPrimerSearch;
import com.calvetro.primers.SingleplexPrimerSearch;
import com.calvetro.primers.view.IPrimerTreeViewerNode;

public class BasicSearchTreeNode extends PrimerTreeNode<BasicPrimerFinder> {

    public BasicSearchTreeNode(BasicPrimerFinder elem) {
        super(elem);
    }

    @Override
    public IPrimerTreeViewerNode[] getChildren() {        //for general search
        // Once the children array is cached, it is returned unchanged, so results that arrive
        // later are not picked up.
        if (children == null) {
            if (element instanceof SingleplexPrimerSearch) {
                SingleplexPrimerSearch singleplexPrimerSearch = (SingleplexPrimerSearch) element;
                // An unfinished singleplex search stores nothing here. The null field is returned,
                // and the next call tries again.
                if (singleplexPrimerSearch.isFinished()) {
                    IPrimerTreeViewerNode[] nodes = populateChildFromRetVal(singleplexPrimerSearch.getRetValue());
                    children = nodes;
                    return nodes;
                }
            }
            if (element instanceof MultiplexPrimerSearch) {
                MultiplexPrimerSearch multiplexPrimerSearch = (MultiplexPrimerSearch) element;
                int i = 0;
                // Three result sets give children named "Multiplex Set 0" to "Multiplex Set 2",
                // with ids S0, S1 and S2.
                IPrimerTreeViewerNode[] nodes = new IPrimerTreeViewerNode[multiplexPrimerSearch.getResultSets().size()];
                for (MultiplexSet set : multiplexPrimerSearch.getResultSets()) {
                    IPrimerTreeViewerNode childNode = new PrimerMultiplexSetTreeNode(set);
                    childNode.setDisplayName("Multiplex Set " + i);
                    childNode.setParent(this);
                    childNode.setId("S" + i);
                    nodes[i] = childNode;
                    i++;
                }
                // While the search is still running, the freshly built array is returned without
                // being cached. Each call then rebuilds it from the current result sets.
                if (!multiplexPrimerSearch.isFinished())
                    return nodes;
                children = nodes;
            }
        }
        return children;
    }

    @Override
    public boolean hasChildren() {
        return element.hasResult();
    }
}
