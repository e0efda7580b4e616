/*
 * Exercises PackedCollection, which records elements at byte offsets in a data array, as two-byte
 * slots (encodeAt) or one-byte slots (addMarked). Each entry's encodedIndex is twice its offset,
 * plus one for a one-byte slot. The tests cover iteration order, copying, writing encoded numbers
 * into the slots, refusing overlaps, and clearing.
 */
package dev.architectury.pack200.java;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PackedCollectionTest {
    private final Element a = new Element(), b = new Element(), c = new Element(),
            d = new Element(), e = new Element();
    private final List<Element> all = List.of(a, b, c, d, e);
    /**
     * Each element encodes to 10 plus its place in all, so a writes 10 and e writes 14.
     */
    private final Encoder numbers = (k1, k2, x) -> 10 + all.indexOf(x);

    /** a@2 and c@600 and d@40000 in two-byte slots, b@6 and e@40002 in one-byte
     *  slots; the links b to c and c to d are too far for their slots. */
    private PackedCollection sample() {
        Object coll = PackedCollection.encodeAt(null, 2, a);
        ((PackedCollection) coll).addMarked(6, b);
        coll = PackedCollection.encodeAt(coll, 600, c);
        coll = PackedCollection.encodeAt(coll, 40000, d);
        ((PackedCollection) coll).addMarked(40002, e);
        return (PackedCollection) coll;
    }

    private static List<Object> entries(PackedCollection coll) {
        List<Object> list = new ArrayList<>();
        coll.iterator().forEachRemaining(list::add);
        return list;
    }

    @Test
    void iteratesEntriesInOrder() {
        PackedCollection coll = sample();
        // b at 6 in a one-byte slot gives 6 * 2 + 1 = 13; c at 600 gives 1200.
        List<Object> expected = List.of(new Entry(4, a), new Entry(13, b), new Entry(1200, c),
                new Entry(80000, d), new Entry(80005, e));
        assertEquals(expected, entries(coll));
        Entry x = (Entry) entries(coll).get(2);
        assertEquals(1200, x.encodedIndex);
        assertEquals(600, x.offset());
        assertEquals(0, x.which());
        x = (Entry) entries(coll).get(4);
        assertEquals(40002, x.offset());
        assertEquals(1, x.which());
        List<Object> bag = new ArrayList<>();
        PackedCollection.copyElements(coll, bag);
        assertEquals(all, bag);

        // Assigning data, copying with addAll and then assigning null all leave the entries
        // unchanged.
        PackedCollection.assignData(coll, new byte[40003]);
        assertEquals(expected, entries(coll));
        PackedCollection copy = new PackedCollection();
        copy.addAll(coll);
        assertEquals(expected, entries(copy));
        PackedCollection.assignData(coll, null);
        assertEquals(expected, entries(coll));
    }

    @Test
    void writeEntryWritesEachNumberIntoItsSlot() {
        PackedCollection coll = sample();
        byte[] data = new byte[40003];
        PackedCollection.assignData(coll, data);
        // Two-byte values go high byte first, so a's 10 lands at 3 with 2 left zero; the
        // collection is empty afterwards.
        PackedCollection.writeEntry(1, PackedCollection.finish(coll), 'x', 'y', data, numbers);
        byte[] expected = new byte[40003];
        expected[3] = 10;
        expected[6] = 11;
        expected[601] = 12;
        expected[40001] = 13;
        expected[40002] = 14;
        assertArrayEquals(expected, data);
        assertEquals(0, coll.size());
    }

    @Test
    void writeEntryWritesALoneElementAtOffsetZero() {
        Object coll = PackedCollection.encodeAt(null, 0, a);
        // At offset 0 with no collection yet, encodeAt returns the element itself rather than a
        // collection, and writeEntry accepts it.
        assertSame(a, coll);
        byte[] data = new byte[3];
        PackedCollection.writeEntry(0, coll, 'x', 'y', data, (k1, k2, x) -> x == a ? 0x0102 : 0);
        assertArrayEquals(new byte[] { 1, 2, 0 }, data);
    }

    @Test
    void overlappingEntryIsRefused() {
        Object coll = PackedCollection.encodeAt(null, 4, a);
        Object first = coll;
        IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class,
                () -> PackedCollection.encodeAt(first, 5, b));
        // a's two-byte slot covers 4 and 5, so a slot at 5 overlaps; the message is the offset
        // followed by the collection's text.
        assertEquals("5" + coll, thrown.getMessage());

        ((PackedCollection) coll).addMarked(6, c);
        thrown = assertThrows(IllegalArgumentException.class,
                () -> PackedCollection.encodeAt(first, 6, d));
        assertEquals("6" + coll, thrown.getMessage());
        // Offset 7 is clear of c's one-byte slot at 6, giving index 7 * 2 = 14.
        PackedCollection.encodeAt(coll, 7, d);
        assertEquals(List.of(new Entry(8, a), new Entry(13, c), new Entry(14, d)),
                entries((PackedCollection) coll));
    }

    @Test
    void clearZeroesTheSlotsAndFinishDropsAnEmptyCollection() {
        PackedCollection coll = sample();
        byte[] data = new byte[40003];
        PackedCollection.assignData(coll, data);
        coll.clear();
        // The data stays all zero and the collection empty; finish gives null for an empty
        // collection.
        assertArrayEquals(new byte[40003], data);
        assertEquals(List.of(), entries(coll));
        assertNull(PackedCollection.finish(coll));
    }
}
