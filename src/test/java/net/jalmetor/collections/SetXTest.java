/*
 * Checks that SetX.create keeps first-insertion order and drops duplicates, that a set copied from
 * an immutable list can still be changed, and that the no-argument set accepts adds while emptySet
 * is empty.
 */
package net.jalmetor.collections;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class SetXTest {
    @Test
    public void setsKeepInsertionOrderAndCopiesAreMutable() {
        Set<String> set = SetX.create("c", "a", "b", "a");
        assertEquals(List.of("c", "a", "b"), new ArrayList<String>(set));

        List<String> source = List.of("x", "y");
        Set<String> copy = SetX.create(source);
        assertTrue(copy.remove("x"));
        assertEquals(Set.of("y"), copy);

        Set<Integer> empty = SetX.create();
        empty.add(1);
        assertTrue(SetX.emptySet().isEmpty());
    }
}
