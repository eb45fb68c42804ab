package unnamed;

import android.util.SparseArray;

import java.util.HashMap;

/** Maps Priority values to ints and back. */
public abstract class PriorityMapping {
    final static public SparseArray<Priority> valueByPriority = new SparseArray<>();
    final static public HashMap<Priority, Integer> priorityByValue = new HashMap<>();

    static {
        // if we add a new Priority value, add it here
        priorityByValue.put(Priority.DEFAULT, 0);
        priorityByValue.put(Priority.VERY_LOW, 1);
        priorityByValue.put(Priority.HIGHEST, 2);

        // populate the reverse lookup
        for (final Priority priority: priorityByValue.keySet()) {
            // HashMap order is not fixed, so keys may arrive out of order; values must stay unique
            // or one Priority is lost here.
            valueByPriority.append(priorityByValue.get(priority), priority);
        }
    }

    static public int toValue(Priority priority) {
        final Integer value = priorityByValue.get(priority);
        if (value != null) {
            return value;
        } else {
            // An unmapped Priority is reported and maps to 0, the same value as DEFAULT.
            Checks.report(priority,"PriorityMapping is missing known Priority value ");
            return 0;
        }
    }

    static public Priority fromValue(int value) {
        Priority priority = valueByPriority.get(value);
        if (priority != null) {
            return priority;
        } else {
            // If Errors.error returns, the caller gets null for an unknown value.
            Errors.error("Unknown Priority for value ".concat(String.valueOf(value)));
            return null;
        }
    }
}
