package unnamed;

/** The priorities that PriorityMapping maps to ints. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
