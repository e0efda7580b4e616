package unnamed;

/** List node that carries a value. */
public class ValueNode extends ListNode {
    public ValueNode(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    private final Object value;
}
