/*
 * Checks that NodeList iterates in insertion order and that its iterator's remove unlinks the node
 * last returned.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class NodeListTest {

    private static List<Object> values(NodeList list) {
        List<Object> result = new ArrayList<>();
        for (Object node : list) {
            result.add(((ValueNode) node).getValue());
        }
        return result;
    }

    @Test
    void iteratesInOrderAndRemoveUnlinks() {
        NodeList list = new NodeList();
        list.add(new ValueNode("a"));
        list.add(new ValueNode("b"));
        list.add(new ValueNode("c"));
        assertEquals(List.of("a", "b", "c"), values(list));

        Iterator iterator = list.iterator();
        iterator.next();
        iterator.next();
        // remove drops "b", the node last returned; the next call still yields "c", and a fresh
        // pass sees only "a" and "c".
        iterator.remove();
        assertEquals("c", ((ValueNode) iterator.next()).getValue());
        assertEquals(List.of("a", "c"), values(list));
    }
}
