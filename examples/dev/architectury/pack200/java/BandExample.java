package dev.architectury.pack200.java;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Example: writes the integers given as arguments as a population-coded band,
 * favouring the values that occur more than once, and reads them back.
 */
public class BandExample {
    public static void main(String[] args) {
        int[] band = Arrays.stream(args).mapToInt(Integer::parseInt).toArray();
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (int value : band) {
            counts.merge(value, 1, Integer::sum);
        }
        int[] favoured = counts.entrySet().stream().filter(e -> e.getValue() > 1).mapToInt(Map.Entry::getKey).toArray();
        if (favoured.length == 0) {
            favoured = new int[] {band[0]};
        }
        int[] values = new int[favoured.length + 1]; // slot 0 stays empty
        System.arraycopy(favoured, 0, values, 1, favoured.length);

        // F and U take the default SIGNED5, T is implied by TDefL 11 (L = 252)
        CodingTree signed5 = new CodingTree(5, 64, 1, 0);
        byte[] specifier = {(byte) (141 + 1 + 2 + 4 * 11)};
        IntBandCoder writer = new IntBandCoder();
        writer.headCoder = signed5;
        writer.tailCoder = signed5;
        writer.setValuesAll(values);
        writer.setIndex(252);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(out, band, 0, band.length);

        ValueCoder[] reader = new ValueCoder[1];
        IntBandCoder.decodeBand(1, (short) 0, (short) -1, specifier, 0, signed5, reader);
        int[] read = new int[band.length];
        reader[0].read(new ByteArrayInputStream(out.toByteArray()), read, 0, read.length);
        System.out.println("values read: " + Arrays.toString(read));
        System.out.println("bytes used: " + out.size());
        System.out.println("coder: " + reader[0]);
    }
}
