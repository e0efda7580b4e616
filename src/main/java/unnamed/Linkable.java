package unnamed;

/** Something that can stand in a linked list. */
public interface Linkable {
}
