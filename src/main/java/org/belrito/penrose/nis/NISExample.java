package org.belrito.penrose.nis;

import org.belrito.penrose.mapping.AttributeValues;

/**
 * Arguments: TYPE NAME LINE. Parses one NIS map line and prints its values.
 */
public class NISExample {

    public static void main(String args[]) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: NISExample TYPE NAME LINE");
            System.exit(1);
        }

        NISUtil nisUtil = new NISUtil();

        AttributeValues values = new AttributeValues();
        nisUtil.getValues(args[0], args[1], args[2], values);
        System.out.println(values);
    }
}
