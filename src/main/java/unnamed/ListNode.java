package unnamed;

/** Node of a doubly-linked list. */
public class ListNode implements Linkable {
  public void unlink() {
    final boolean wasModified = modified;
    if (prev != null) { prev.next = next; }
    if (next != null) { next.prev = prev; }
    next = prev = null;
    if (BaseException.counter != 0) {
      modified = !wasModified;
    }
  }

  /** Set this node references to itself directly. */
  public void selfLink() { next = prev = this; }

  /** Null checks for the next and previous references. */
  public boolean isLinked() { return (prev != null) && (next != null); }

  public void insertBefore(ListNode node) {
    final boolean wasModified = modified;
    ListNode before = prev;
    node.prev = before;
    node.next = this;
    prev = node;
    if (before != null) {
      before.next = node;
    }
    if (wasModified) {
      BaseException.counter++;
    }
  }

  public ListNode next;

  public ListNode prev;

  public static boolean modified = false;
}
