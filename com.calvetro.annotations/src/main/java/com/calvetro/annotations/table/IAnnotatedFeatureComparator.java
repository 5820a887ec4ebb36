package com.calvetro.annotations.table;

import com.calvetro.midlelayer.IAnnotatedFeature;

import java.util.Comparator;

import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;

/**
 * Comparator implementation implements the comparison of the IAnnotatedFeature objects in the table.
 * Null attribute values sort first; the order is reversed for a descending sort direction.
 */

public class IAnnotatedFeatureComparator implements Comparator<IAnnotatedFeature>
{

    /*
     * This variable is the key of the attribute of the IAnnotatedFeature object.
     */
    String attName;
    /*
     * Direction of the sort.
     */
    SortDirectionEnum sortDirection;

    /**
     * sortDirection must not be null, because compare calls equals on it.
     */
    public IAnnotatedFeatureComparator(String attName, SortDirectionEnum sortDirection) {
        this.attName = attName;
        this.sortDirection = sortDirection;
    }

    /**
     * This method is used to compare two IAnnotatedFeature objects.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public int compare(IAnnotatedFeature o1, IAnnotatedFeature o2)
    {
        Comparable compareObject1 = null;
        Comparable compareObject2 = null;

        // Attribute values must be Comparable, otherwise the cast throws ClassCastException.
        // Values of different types may also throw in compareTo.
        compareObject1 = (Comparable) o1.getAttribute(attName);
        compareObject2 = (Comparable) o2.getAttribute(attName);

        @SuppressWarnings("unchecked")
        int result = 0;
        // In ascending order a null value sorts before a non-null one, so null vs 5 gives -1. Two
        // nulls are equal.
        if (compareObject1 == null)
        {
            if (compareObject2 != null)
                result = -1;
            else
                result = 0;
        }
        else
        {
            if (compareObject2 != null)
                result = compareObject1.compareTo(compareObject2);
            else
                result = 1;
        }
        // Only DESC flips the sign, which turns -1 into 1 and so puts nulls last. Any other
        // direction keeps ascending order.
        if (sortDirection.equals(SortDirectionEnum.DESC))
            result = result * -1;
        return result;
    }
}
