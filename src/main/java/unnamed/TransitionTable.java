/*
 * Holds one constant 7 by 7 integer state transition table shared through an interface; every
 * diagonal entry, row i column i, is 516.
 */
package unnamed;

public interface TransitionTable {
    /**
     * State transition table
     */
    public static final int[][] transitions = {
        { 516, 61, 61, 61, 61, 60, 61 },
        { 515, 516, 54, 54, 54, 515, 515 },
        { 59, 59, 516, 59, 511, 59, 59 },
        { 515, 515, 515, 516, 515, 515, 515 },
        { 56, 56, 56, 56, 516, 56, 56 },
        { 517, 517, 517, 517, 517, 516, 517 },
        { 513, 513, 513, 513, 513, 513, 516 }
    };
}
