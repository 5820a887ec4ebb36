/*
 * Builds a tree node for one primer pair. It always reports children: the forward primer, an
 * optional probe, then the reverse primer. It also turns the PCR product the pair spans into a
 * feature on the input sequence. That feature is cached, and its coordinates are computed from the
 * root search's settings.
 */
package com.calvetro.primers.view.treenodes;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.midlelayer.Feature;
import com.calvetro.primer3.primer.PrimerPair;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.SingleplexPrimerSearch;
import com.calvetro.primers.view.IPrimerTreeViewerNode;

class PrimerPairTreeNode extends PrimerTreeNode<PrimerPair> {
    public PrimerPairTreeNode(PrimerPair elem) {
        super(elem);
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    public IPrimerTreeViewerNode[] getChildren() {
        if (children == null) {
            if (element instanceof PrimerPair) {
                PrimerPair pair = element;
                // There are two children, or three when an internal oligo (probe) is present.
                int numOfChildren = 2;
                if (pair.intl != null) {
                    numOfChildren = 3;
                }
                IPrimerTreeViewerNode[] cs = new IPrimerTreeViewerNode[numOfChildren];
                int index = 0;
                // The order is fixed: forward at index 0, then the probe if there is one, then the
                // reverse primer last.
                cs[index] = new PrimerRecordTreeNode(pair.left);
                cs[index].setParent(this);
                cs[index].setDisplayName("Forward Primer (" + new String(pair.left.getOligoSeq()) + ") ");
                cs[index].setId("forward_" + this.id);
                index++;
                if (pair.intl != null) {
                    cs[index] = new PrimerRecordTreeNode(pair.intl);
                    cs[index].setParent(this);
                    cs[index].setDisplayName("Probe (" + new String(pair.intl.getOligoSeq()) + ") ");
                    cs[index].setId("probe_" + this.id);
                    index++;
                }
                cs[index] = new PrimerRecordTreeNode(pair.right);
                cs[index].setElement(pair.right);
                cs[index].setParent(this);
                // The reverse primer is labelled with getOligoRevSeq, while the others use
                // getOligoSeq.
                cs[index].setDisplayName("Reverse Primer (" + new String(pair.right.getOligoRevSeq()) + ") ");
                cs[index].setId("reverse_" + this.id);

                children = cs;
                return cs;
            }
        }
        return children;
    }

    @Override
    public Annotation toAnnotation() {
        if (annotation == null) {
            if (element instanceof PrimerPair) {
                final PrimerPair pair = element;
                // The root node's element must be a BasicPrimerFinder, otherwise this cast throws.
                BasicPrimerFinder finder = (BasicPrimerFinder) getTopParent().getElement();
                String searchSeqID = "";
                // A singleplex search names its product after the search. Otherwise the name comes
                // from the sequence the left primer was designed on.
                if (finder instanceof SingleplexPrimerSearch)
                    searchSeqID = finder.getSearchName();
                else
                    searchSeqID = pair.left.sa.getSequenceName();

                // The record's offset is shifted by the included region start and the first base
                // index. For example, left.start 10, region start 100 and first base 1 give 111.
                int productStart = pair.left.start + pair.left.sa.getIncludedRegionStart() + finder.getGlobalP3Settings().getFirstBaseIndex();
                // The right primer's position is also offset with the left record's included
                // region start.
                int productEnd = pair.right.start + pair.left.sa.getIncludedRegionStart() + finder.getGlobalP3Settings().getFirstBaseIndex();

                String productname = this.displayName;

                // One is added to the end to cover the right primer's final base.
                Feature product = new Feature(
                        finder.getInputSeqName(searchSeqID),
                        productStart,
                        productEnd + 1,
                        false,
                        false);
                product.addAttribute("ID", productname.replace(" ", "_"));
                product.addAttribute("Name", productname);

                // Only pairs under a multiplex set carry the set's id as an attribute.
                if (getParent() instanceof PrimerMultiplexSetTreeNode)
                    product.addAttribute("Multiplex Set", ((PrimerMultiplexSetTreeNode) getParent()).getId());

                product.addAttribute("Score", pair.pair_quality);
                product.addAttribute("Melting TM", String.format("%.2f", pair.product_tm));
                product.setFeatureType("PCR_product");
                // The annealing temperature is 0.3 times the lower primer Tm plus 0.7 times the
                // product Tm, minus 14.9. For example, primers at 60 and 62 with a product at 80
                // give 18 + 56 − 14.9 = 59.10.
                product.addAttribute("Annealing TM", String.format("%.2f", (0.3 * Double.min(pair.left.temp, pair.right.temp) + 0.7 * pair.product_tm) - 14.9));
                annotation = product;
            }
        }
        return annotation;
    }
}
