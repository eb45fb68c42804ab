/*
 * Keeps a two-way table between Priority constants and the ints 0, 1 and 2. The static block fills
 * the HashMap by hand and derives the SparseArray from it, so both directions start out
 * consistent. A lookup that misses reports through Checks or Errors and returns 0 or null.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashMap;

/** Maps Priority values to ints and back. */
public abstract class PriorityMapping {
    final static public SparseArray<Priority> priorityByValue = new SparseArray<>();
    final static public HashMap<Priority, Integer> valueByPriority = new HashMap<>();

    static {
        // if we add a new Priority value, add it here
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        // populate the reverse lookup
        for (final Priority priority: valueByPriority.keySet()) {
            // HashMap iteration order is unspecified, and SparseArray.append falls back to an
            // ordinary insert when a key arrives out of ascending order.
            priorityByValue.append(valueByPriority.get(priority), priority);
        }
    }

    static public int toValue(Priority priority) {
        final Integer value = valueByPriority.get(priority);
        if (value != null) {
            return value;
        } else {
            Checks.report(priority,"PriorityMapping is missing known Priority value ");
            // 0 is also DEFAULT's value, so an unmapped priority encodes the same as DEFAULT.
            return 0;
        }
    }

    static public Priority fromValue(int value) {
        Priority priority = priorityByValue.get(value);
        if (priority != null) {
            return priority;
        } else {
            Errors.error("Unknown Priority for value ".concat(String.valueOf(value)));
            return null;
        }
    }
}
