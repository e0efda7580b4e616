/*
 * Keeps nodes in insertion order on a ring through the sentinel head; after() maps the sentinel to
 * null, which ends iteration, and removal through the iterator unlinks the node.
 */
package unnamed;

/** Circular list of nodes around a self-linked sentinel. */
class NodeList implements Iterable {
    static int counter = 0;

    private final ListNode head = new ListNode();

    NodeList() {
        head.selfLink();
    }

    void add(ListNode node) {
        head.insertBefore(node);
    }

    private ListNode after(ListNode node) {
        return node.next == head ? null : node.next;
    }

    @Override
    public NodeIterator iterator() {
        return new NodeIterator(this, after(head), node -> after((ListNode) node), node -> ((ListNode) node).unlink());
    }
}
