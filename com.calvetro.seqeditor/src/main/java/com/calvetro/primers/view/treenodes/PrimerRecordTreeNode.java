/*
 * Builds a leaf tree node for a single oligo: a forward primer, a reverse primer or a probe. When
 * asked, it turns the oligo into a feature on the input sequence, caching the result. The oligo
 * type sets the feature's span, its type and its strand. The global settings of the root search
 * choose which self-complementarity attributes are reported.
 */
package com.calvetro.primers.view.treenodes;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.midlelayer.Feature;
import com.calvetro.primer3.OligoType;
import com.calvetro.primer3.primer.PrimerRecord;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.view.IPrimerTreeViewerNode;

class PrimerRecordTreeNode extends PrimerTreeNode<PrimerRecord> {
    public PrimerRecordTreeNode(PrimerRecord elem) {
        super(elem);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public IPrimerTreeViewerNode[] getChildren() {
        // A leaf never builds children, so this returns the field's initial null.
        return children;
    }

    @Override
    public Annotation toAnnotation() {
        if (annotation == null) {
            // The root node's element must be a BasicPrimerFinder, otherwise this cast throws.
            BasicPrimerFinder finder = (BasicPrimerFinder) getTopParent().getElement();
            PrimerRecord rec = element;
            boolean isComplement = false;
            int start = 0;
            int end = 0;
            // The record's offset becomes a sequence coordinate in the same way as in the pair
            // node.
            start = rec.start + rec.sa.getIncludedRegionStart() + finder.getGlobalP3Settings().getFirstBaseIndex();
            if (rec.rec_type == OligoType.OT_LEFT)
                end = start + rec.length;
            // For a reverse primer, the computed position is its last base, so the span is moved
            // back. For example, start 120 and length 20 give start 101 and end 121.
            if (rec.rec_type == OligoType.OT_RIGHT) {
                end = start + 1;
                start = start - rec.length + 1;
            }
            if (rec.rec_type == OligoType.OT_INTL)
                end = start + rec.length;
            // If the oligo type matches none of the three checks, end stays 0.
            Feature annotation = new Feature(finder.getInputSeqName(rec.sa.getSequenceName()), start, end, isComplement, false);
            annotation.addAttribute("ID", this.id);
            annotation.addAttribute("Name", this.displayName);
            annotation.addAttribute("Melting TM", String.format("%.2f", rec.temp));
            annotation.addAttribute("GC Content", rec.gc_content);
            annotation.addAttribute("Score", String.format("%.2f", rec.quality));
            if (rec.rec_type == OligoType.OT_LEFT)
                annotation.setFeatureType("forward_primer");
            if (rec.rec_type == OligoType.OT_RIGHT)
                annotation.setFeatureType("reverse_primer");
            if (rec.rec_type == OligoType.OT_INTL)
                annotation.setFeatureType("probe");
            // Alignment-based scores and thermodynamic values share the self_any and self_end
            // fields. Only the attribute labels change, plus a hairpin value in thermodynamic
            // mode.
            if (!finder.getGlobalP3Settings().isThermodynamicOligoAlignment()) {
                annotation.addAttribute("Self Score", String.format("%.2f", rec.self_any));
                annotation.addAttribute("Self END Score", String.format("%.2f", rec.self_end));
            } else {
                annotation.addAttribute("Self TH", String.format("%.2f", rec.self_any));
                annotation.addAttribute("Self END TH", String.format("%.2f", rec.self_end));
                annotation.addAttribute("Hairpin TH", String.format("%.2f", rec.hairpin_th));
            }
            annotation.addAttribute("End Stability", rec.end_stability);
            // Only reverse primers are marked as lying on the complement strand.
            if (rec.rec_type == OligoType.OT_RIGHT)
                annotation.setComplement(true);
            this.annotation = annotation;
        }
        return this.annotation;
    }
}
