/*
 * Holds read-only lookup data as static members of one final class: a long list of small int
 * position constants, then int arrays of 32-bit id values, with no methods and no logic. Every
 * array lists distinct values in strictly ascending order, and every value lies in the 0x0101xxxx
 * or 0x7f04xxxx range, so within an array all 0x0101 values come first. The position constants run
 * from 0 to 61 and the code ties none of them to a particular array, so a position only means
 * something against the array it is used with. The static initializer builds each array once, when
 * the class is first initialized.
 */
package app.res.ids;

/**
 * Declared final with no constructor of its own, so Java supplies a public no-argument one.
 * Callers reach every member statically, as ResourceIds.indexD or ResourceIds.themeAttrIds, and an
 * instance would carry no state.
 */
public final class ResourceIds {

    /**
     * Each index field is a constant variable because it is static, final and set from a literal,
     * so javac copies the value into every class that reads it. After changing a value here, every
     * caller must be recompiled or it keeps the old number. Values repeat freely: indexD, indexL2,
     * indexM and indexM1, among others, all hold 0, so a number alone cannot tell which field
     * produced it.
     */
    public static final int indexD = 0;
    public static final int indexE = 1;
    public static final int indexF = 2;
    public static final int indexG = 3;
    public static final int indexH = 4;
    public static final int indexI = 5;
    public static final int indexJ = 6;
    /**
     * indexK0 and indexK1 both hold 22, just as indexJ0 and indexJ1 both hold 21 further down.
     * They are separate constants, so editing one leaves the other unchanged.
     */
    public static final int indexK0 = 22;
    public static final int indexK1 = 22;
    public static final int indexK4 = 7;
    /**
     * The fields ending in 5 form one run that is spread through the source out of order. indexa5
     * to indexj5 give 7 to 16, indexk5 to indexz5 give 17 to 32, indexA5 to indexJ5 give 33 to 42,
     * and indexK5 to indexZ5 plus indexa6 give 43 to 61. Adding a name to this run means checking
     * all four blocks for a clash.
     */
    public static final int indexK5 = 43;
    public static final int indexL0 = 23;
    public static final int indexL2 = 0;
    public static final int indexL4 = 8;
    public static final int indexL5 = 44;
    public static final int indexM = 0;
    public static final int indexM0 = 24;
    public static final int indexM1 = 0;
    public static final int indexM2 = 1;
    public static final int indexM4 = 9;
    public static final int indexM5 = 45;
    public static final int indexN = 1;
    public static final int indexN0 = 25;
    public static final int indexN2 = 2;
    public static final int indexN4 = 10;
    public static final int indexN5 = 46;
    public static final int indexO = 2;
    public static final int indexO0 = 26;
    public static final int indexO1 = 0;
    public static final int indexO2 = 3;
    public static final int indexO3 = 0;
    public static final int indexO4 = 12;
    public static final int indexO5 = 47;
    public static final int indexP = 3;
    public static final int indexP0 = 27;
    public static final int indexP1 = 1;
    public static final int indexP2 = 4;
    public static final int indexP3 = 1;
    public static final int indexP4 = 14;
    public static final int indexP5 = 48;
    public static final int indexQ = 4;
    public static final int indexQ0 = 28;
    public static final int indexQ2 = 5;
    public static final int indexQ3 = 2;
    public static final int indexQ5 = 49;
    public static final int indexR = 5;
    public static final int indexR0 = 29;
    public static final int indexR2 = 6;
    public static final int indexR3 = 3;
    public static final int indexR4 = 0;
    public static final int indexR5 = 50;
    public static final int indexS = 6;
    public static final int indexS0 = 30;
    public static final int indexS2 = 7;
    public static final int indexS3 = 4;
    public static final int indexS5 = 51;
    public static final int indexT = 7;
    public static final int indexT0 = 31;
    public static final int indexT1 = 0;
    public static final int indexT2 = 8;
    public static final int indexT3 = 5;
    public static final int indexT4 = 0;
    /**
     * The run steps from indexS5 at 51 to indexT5 at 54, and no field in the class holds 52 or 53.
     * Past this point a name's place in the alphabet does not give its value: indexT5 is 54, not
     * 52.
     */
    public static final int indexT5 = 54;
    public static final int indexU = 8;
    public static final int indexU0 = 32;
    public static final int indexU1 = 1;
    public static final int indexU2 = 9;
    public static final int indexU3 = 6;
    public static final int indexU4 = 1;
    public static final int indexU5 = 55;
    public static final int indexV = 9;
    public static final int indexV0 = 33;
    public static final int indexV1 = 2;
    public static final int indexV3 = 7;
    public static final int indexV4 = 2;
    public static final int indexV5 = 56;
    public static final int indexW = 10;
    public static final int indexW0 = 34;
    public static final int indexW4 = 3;
    public static final int indexW5 = 57;
    public static final int indexX = 11;
    public static final int indexX0 = 35;
    public static final int indexX2 = 0;
    public static final int indexX4 = 4;
    public static final int indexX5 = 58;
    public static final int indexY0 = 36;
    public static final int indexY2 = 1;
    public static final int indexY4 = 5;
    public static final int indexY5 = 59;
    public static final int indexZ = 0;
    /**
     * indexZ0 holds 38 after indexY0 at 36, and 37 is held only by indexE5, so the 0-suffixed
     * sequence passes over it.
     */
    public static final int indexZ0 = 38;
    public static final int indexZ4 = 6;
    public static final int indexZ5 = 60;
    public static final int indexa0 = 1;
    public static final int indexa1 = 39;
    public static final int indexa3 = 0;
    public static final int indexa5 = 7;
    /**
     * indexa6 holds 61, the largest value of any index field; the smallest is 0. Every index field
     * is therefore a valid position in an array of at least 62 entries. In the 29-entry
     * themeAttrIds, any value from 29 up would throw ArrayIndexOutOfBoundsException.
     */
    public static final int indexa6 = 61;
    public static final int indexb0 = 2;
    public static final int indexb1 = 40;
    public static final int indexb3 = 1;
    public static final int indexb5 = 8;
    public static final int indexc0 = 3;
    public static final int indexc5 = 9;
    public static final int indexc6 = 0;
    public static final int indexd0 = 4;
    public static final int indexd1 = 0;
    public static final int indexd3 = 0;
    public static final int indexd4 = 0;
    public static final int indexd5 = 10;
    public static final int indexd6 = 1;
    public static final int indexe0 = 5;
    public static final int indexe1 = 1;
    public static final int indexe3 = 1;
    public static final int indexe4 = 1;
    public static final int indexe5 = 11;
    public static final int indexe6 = 2;
    public static final int indexf0 = 6;
    public static final int indexf1 = 2;
    public static final int indexf2 = 0;
    public static final int indexf4 = 2;
    public static final int indexf5 = 12;
    public static final int indexg0 = 7;
    public static final int indexg1 = 3;
    public static final int indexg3 = 0;
    public static final int indexg4 = 3;
    public static final int indexg5 = 13;
    public static final int indexh0 = 8;
    public static final int indexh1 = 4;
    public static final int indexh2 = 0;
    public static final int indexh3 = 1;
    public static final int indexh4 = 4;
    public static final int indexh5 = 14;
    public static final int indexi0 = 9;
    public static final int indexi1 = 5;
    public static final int indexi2 = 1;
    public static final int indexi4 = 5;
    public static final int indexi5 = 15;
    public static final int indexj0 = 10;
    public static final int indexj1 = 6;
    public static final int indexj2 = 2;
    public static final int indexj3 = 0;
    public static final int indexj4 = 6;
    public static final int indexj5 = 16;
    public static final int indexk5 = 17;
    public static final int indexl5 = 18;
    public static final int indexm5 = 19;
    public static final int indexn5 = 20;
    public static final int indexo5 = 21;
    public static final int indexp5 = 22;
    public static final int indexq5 = 23;
    public static final int indexr5 = 24;
    public static final int indexs5 = 25;
    public static final int indext5 = 26;
    public static final int indexu5 = 27;
    public static final int indexv5 = 28;
    public static final int indexw5 = 29;
    public static final int indexx5 = 30;
    public static final int indexy5 = 31;
    public static final int indexz5 = 32;
    public static final int indexA0 = 12;
    public static final int indexA1 = 4;
    public static final int indexA3 = 0;
    public static final int indexA4 = 23;
    public static final int indexA5 = 33;
    public static final int indexB0 = 13;
    public static final int indexB1 = 5;
    public static final int indexB3 = 1;
    public static final int indexB4 = 24;
    public static final int indexB5 = 34;
    public static final int indexC0 = 14;
    public static final int indexC1 = 6;
    public static final int indexC2 = 1;
    public static final int indexC3 = 2;
    public static final int indexC5 = 35;
    public static final int indexD0 = 15;
    public static final int indexD1 = 7;
    public static final int indexD2 = 2;
    public static final int indexD3 = 3;
    public static final int indexD4 = 0;
    public static final int indexD5 = 36;
    public static final int indexE0 = 16;
    /**
     * indexE1 holds 14 right after indexD1 at 7. The 1-suffixed names from indexA1 run 4 to 7,
     * then 14 to 18, and then indexJ1 and indexK1 jump to 21 and 22.
     */
    public static final int indexE1 = 14;
    public static final int indexE2 = 3;
    public static final int indexE3 = 4;
    public static final int indexE4 = 1;
    public static final int indexE5 = 37;
    public static final int indexF0 = 17;
    public static final int indexF1 = 15;
    public static final int indexF2 = 4;
    public static final int indexF3 = 5;
    public static final int indexF4 = 2;
    public static final int indexF5 = 38;
    public static final int indexG0 = 18;
    public static final int indexG1 = 16;
    public static final int indexG2 = 5;
    public static final int indexG3 = 6;
    public static final int indexG4 = 3;
    public static final int indexG5 = 39;
    public static final int indexH0 = 19;
    public static final int indexH1 = 17;
    public static final int indexH2 = 6;
    public static final int indexH3 = 7;
    public static final int indexH4 = 4;
    public static final int indexH5 = 40;
    public static final int indexI0 = 20;
    public static final int indexI1 = 18;
    public static final int indexI2 = 7;
    public static final int indexI3 = 8;
    public static final int indexI4 = 5;
    public static final int indexI5 = 41;
    public static final int indexJ0 = 21;
    public static final int indexJ1 = 21;
    public static final int indexJ2 = 8;
    public static final int indexJ3 = 9;
    public static final int indexJ4 = 6;
    public static final int indexJ5 = 42;
    public static final int indexk0 = 11;
    public static final int indexk2 = 3;
    public static final int indexk3 = 1;
    public static final int indexk4 = 7;
    /**
     * indexl through indexs count 0 to 7 in letter order, while indexv and indexw start again at 0
     * and 1. These single-letter fields therefore share values with indexD through indexJ, which
     * also start at 0.
     */
    public static final int indexl = 0;
    public static final int indexl2 = 4;
    public static final int indexl3 = 2;
    public static final int indexl4 = 8;
    public static final int indexm = 1;
    public static final int indexm2 = 5;
    public static final int indexm4 = 9;
    public static final int indexn = 2;
    public static final int indexn2 = 6;
    public static final int indexn4 = 10;
    public static final int indexo = 3;
    /**
     * indexo0 through indexz0 count 0 to 11, while indexa0 through indexk0 count 1 to 11. For
     * example, indexz0 and indexk0 both hold 11, and indexp0 and indexa0 both hold 1.
     */
    public static final int indexo0 = 0;
    public static final int indexo2 = 7;
    public static final int indexo4 = 11;
    public static final int indexp = 4;
    public static final int indexp0 = 1;
    public static final int indexp2 = 8;
    public static final int indexp4 = 12;
    public static final int indexq = 5;
    public static final int indexq0 = 2;
    public static final int indexq2 = 9;
    public static final int indexq4 = 13;
    public static final int indexr = 6;
    public static final int indexr0 = 3;
    public static final int indexr2 = 10;
    public static final int indexr4 = 14;
    public static final int indexs = 7;
    public static final int indexs0 = 4;
    public static final int indexs2 = 11;
    public static final int indexs4 = 15;
    public static final int indext0 = 5;
    public static final int indext1 = 0;
    public static final int indext2 = 12;
    public static final int indext4 = 16;
    public static final int indexu0 = 6;
    public static final int indexu1 = 1;
    public static final int indexu2 = 13;
    public static final int indexu4 = 17;
    public static final int indexv = 0;
    public static final int indexv0 = 7;
    public static final int indexv2 = 14;
    public static final int indexv4 = 18;
    public static final int indexw = 1;
    public static final int indexw0 = 8;
    public static final int indexw1 = 0;
    public static final int indexw2 = 15;
    public static final int indexw4 = 19;
    public static final int indexx0 = 9;
    public static final int indexx1 = 1;
    public static final int indexx2 = 16;
    public static final int indexx3 = 0;
    public static final int indexx4 = 20;
    public static final int indexy0 = 10;
    public static final int indexy1 = 2;
    /**
     * The 2-suffixed names from indexk2 count 3 to 16 up to indexx2, then jump to 19 and 20 for
     * indexy2 and indexz2.
     */
    public static final int indexy2 = 19;
    public static final int indexy4 = 21;
    public static final int indexz0 = 11;
    public static final int indexz1 = 3;
    public static final int indexz2 = 20;
    public static final int indexz4 = 22;
    /**
     * Holds 29 ids in strictly ascending order, so valid positions are 0 to 28. Every value is
     * below 0x80000000, so this order is also plain signed-int order, and
     * java.util.Arrays.binarySearch can locate a value in it. Inserting an id moves every later id
     * up one position.
     */
    public static final int[] themeAttrIds = new int[]{
        0x7f040047, 0x7f04004f, 0x7f040050, 0x7f0400ed, 0x7f0400ee, 0x7f0400ef, 0x7f0400f0, 0x7f0400f1,
        0x7f0400f2, 0x7f04012d, 0x7f040140, 0x7f040141, 0x7f040156, 0x7f0401a9, 0x7f0401af, 0x7f0401b7,
        0x7f0401b8, 0x7f0401bb, 0x7f0401c8, 0x7f0401d8, 0x7f04023f, 0x7f04027f, 0x7f0402a2, 0x7f0402b7,
        0x7f0402b8, 0x7f04031d, 0x7f040320, 0x7f040383, 0x7f04038d
    };
    /**
     * A one-element array whose value, 0x010100b3, also opens attrIdsP1 and attrIdsA2 at position
     * 0. Each is a separate array object, so the value is shared but no reference is.
     */
    public static final int[] platformAttrIdsB = new int[]{
        0x010100b3
    };
    /**
     * Its single value, 0x0101013f, is also position 0 of attrIdsM0 and position 3 of attrIdsG6,
     * so one id takes a different position in each array that holds it.
     */
    public static final int[] platformAttrIdsC = new int[]{
        0x0101013f
    };
    /**
     * Has length 0, so a loop over it runs no times, and reading any position, even 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] emptyIds = new int[]{};
    /**
     * Shares five ids with themeAttrIds but at other positions: 0x7f0401a9 is at position 3 here
     * and at 13 there. A position taken from one array must not be used to read the other.
     */
    public static final int[] attrIdsE = new int[]{
        0x7f040047, 0x7f04004f, 0x7f0400c0, 0x7f0401a9, 0x7f040320, 0x7f04038d
    };
    public static final int[] attrIdsF = new int[]{
        0x7f040171, 0x7f0401c9
    };
    /**
     * Follows the class-wide layout: its one 0x0101 value, 0x010100f2, sits at position 0 ahead of
     * the seven 0x7f04 values, as ascending order requires.
     */
    public static final int[] attrIdsG = new int[]{
        0x010100f2, 0x7f040082, 0x7f040083, 0x7f040234, 0x7f040235, 0x7f04027c, 0x7f0402f5, 0x7f0402fa
    };
    /**
     * attrIdsX3 further down holds the same six values in the same order. The two are distinct
     * objects, so == between them is false while java.util.Arrays.equals returns true.
     */
    public static final int[] attrIdsH = new int[]{
        0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c, 0x0101030d
    };
    public static final int[] attrIdsI = new int[]{
        0x010100d0, 0x01010199
    };
    /**
     * 0x01010199 is position 0 here, position 1 in attrIdsI and the only entry of attrIdsY3b.
     */
    public static final int[] attrIdsJ = new int[]{
        0x01010199, 0x01010449, 0x0101044a, 0x0101044b
    };
    public static final int[] attrIdsK = new int[]{
        0x010100d4, 0x0101048f, 0x01010540, 0x7f040156, 0x7f040172, 0x7f04022c, 0x7f04022d, 0x7f040316
    };
    public static final int[] attrIdsT = new int[]{
        0x7f040310, 0x7f040311, 0x7f040313, 0x7f040314
    };
    public static final int[] attrIdsU = new int[]{
        0x7f04022a, 0x7f04022b
    };
    public static final int[] attrIdsX = new int[]{
        0x01010119, 0x7f040308, 0x7f040381, 0x7f040382
    };
    public static final int[] attrIdsY = new int[]{
        0x01010142, 0x7f04037e, 0x7f04037f, 0x7f040380
    };
    public static final int[] attrIdsZ = new int[]{
        0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 0x01010170, 0x01010392, 0x01010393
    };
    /**
     * Has 21 entries, at positions 0 to 20. Its first id, 0x01010034, also opens attrIdsZ,
     * attrIdsN0, attrIdsI3, attrIdsB6 and attrIdsG6.
     */
    public static final int[] attrIdsLargeA = new int[]{
        0x01010034, 0x7f040041, 0x7f040042, 0x7f040043, 0x7f040044, 0x7f040045, 0x7f040145, 0x7f040146,
        0x7f040147, 0x7f040148, 0x7f04014a, 0x7f04014b, 0x7f04014c, 0x7f04014d, 0x7f040194, 0x7f040197,
        0x7f04019f, 0x7f0401ed, 0x7f04022e, 0x7f04034c, 0x7f040368
    };
    /**
     * The largest array, with 125 entries at positions 0 to 124, so every index field from 0 to 61
     * fits within it. Its first two values are its only 0x0101 ids.
     */
    public static final int[] attrIdsLargeB = new int[]{
        0x01010057, 0x010100ae, 0x7f040005, 0x7f040006, 0x7f040007, 0x7f040008, 0x7f040009, 0x7f04000a,
        0x7f04000b, 0x7f04000c, 0x7f04000d, 0x7f04000e, 0x7f04000f, 0x7f040010, 0x7f040011, 0x7f040013,
        0x7f040014, 0x7f040015, 0x7f040016, 0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a, 0x7f04001b,
        0x7f04001c, 0x7f04001d, 0x7f04001e, 0x7f04001f, 0x7f040020, 0x7f040021, 0x7f040022, 0x7f040023,
        0x7f040029, 0x7f040031, 0x7f040032, 0x7f040033, 0x7f040034, 0x7f040040, 0x7f04006a, 0x7f04007b,
        0x7f04007c, 0x7f04007d, 0x7f04007e, 0x7f04007f, 0x7f040085, 0x7f040086, 0x7f040093, 0x7f04009a,
        0x7f0400c6, 0x7f0400c7, 0x7f0400c8, 0x7f0400c9, 0x7f0400ca, 0x7f0400cb, 0x7f0400cc, 0x7f0400d3,
        0x7f0400d4, 0x7f0400db, 0x7f0400f9, 0x7f040137, 0x7f04013c, 0x7f04013d, 0x7f040142, 0x7f040144,
        0x7f04014f, 0x7f040150, 0x7f040152, 0x7f040153, 0x7f040155, 0x7f0401b7, 0x7f0401c7, 0x7f040230,
        0x7f040231, 0x7f040232, 0x7f040233, 0x7f040236, 0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a,
        0x7f04023b, 0x7f04023c, 0x7f04023d, 0x7f04023e, 0x7f04028f, 0x7f040290, 0x7f040291, 0x7f0402a1,
        0x7f0402a3, 0x7f0402bb, 0x7f0402bd, 0x7f0402be, 0x7f0402bf, 0x7f0402dc, 0x7f0402df, 0x7f0402e1,
        0x7f0402e2, 0x7f040305, 0x7f040306, 0x7f04032d, 0x7f040357, 0x7f040359, 0x7f04035a, 0x7f04035b,
        0x7f04035d, 0x7f04035e, 0x7f04035f, 0x7f040360, 0x7f040363, 0x7f040364, 0x7f04038f, 0x7f040390,
        0x7f040391, 0x7f040392, 0x7f0403aa, 0x7f0403ad, 0x7f0403ae, 0x7f0403af, 0x7f0403b0, 0x7f0403b1,
        0x7f0403b2, 0x7f0403b3, 0x7f0403b4, 0x7f0403b5, 0x7f0403b6
    };
    /**
     * Despite the near-identical names, attrIdsC2 and attrIdsC2b further down have no id in
     * common.
     */
    public static final int[] attrIdsC2 = new int[]{
        0x7f040048, 0x7f040053, 0x7f040055, 0x7f0401b9, 0x7f040257, 0x7f040282, 0x7f0403a8
    };
    /**
     * Its last three ids, at positions 8, 9 and 10, make up all of attrIdsY1, where they sit at 0,
     * 1 and 2. The same id is therefore read at position 8 here and at 0 there.
     */
    public static final int[] attrIdsLargeK = new int[]{
        0x7f040051, 0x7f040156, 0x7f04017e, 0x7f04017f, 0x7f040180, 0x7f040181, 0x7f040182, 0x7f0401b0,
        0x7f040289, 0x7f04028b, 0x7f04028c
    };
    public static final int[] attrIdsLargeL = new int[]{
        0x7f040051, 0x7f040156, 0x7f0401d0, 0x7f0401d3, 0x7f0401d5, 0x7f0401d6, 0x7f0401d9, 0x7f0401e5,
        0x7f0401e6, 0x7f0401e7, 0x7f0401ec, 0x7f04026d
    };
    public static final int[] attrIdsLargeY = new int[]{
        0x01010440, 0x7f040051, 0x7f04005d, 0x7f04005e, 0x7f04005f, 0x7f040060, 0x7f040061, 0x7f040063,
        0x7f040064, 0x7f040065, 0x7f0401a4, 0x7f0402e9, 0x7f0402ec
    };
    public static final int[] attrIdsL0 = new int[]{
        0x7f040038
    };
    public static final int[] attrIdsM0 = new int[]{
        0x0101013f, 0x01010140, 0x7f040089, 0x7f04008a, 0x7f04008b, 0x7f04008d, 0x7f04008e, 0x7f04008f,
        0x7f0400f3, 0x7f0400f4, 0x7f0400f5, 0x7f0400f6, 0x7f0400f7
    };
    /**
     * Has 41 entries, at positions 0 to 40. Six 0x0101 ids lead at positions 0 to 5, so the first
     * 0x7f04 id, 0x7f040096, is at position 6.
     */
    public static final int[] attrIdsN0 = new int[]{
        0x01010034, 0x01010098, 0x010100ab, 0x0101011f, 0x0101014f, 0x010101e5, 0x7f040096, 0x7f040097,
        0x7f040098, 0x7f040099, 0x7f04009b, 0x7f04009c, 0x7f04009d, 0x7f04009f, 0x7f0400a0, 0x7f0400a1,
        0x7f0400a2, 0x7f0400a3, 0x7f0400a4, 0x7f0400a5, 0x7f0400aa, 0x7f0400ab, 0x7f0400ac, 0x7f0400ae,
        0x7f0400b9, 0x7f0400ba, 0x7f0400bb, 0x7f0400bc, 0x7f0400bd, 0x7f0400be, 0x7f0400bf, 0x7f040167,
        0x7f0401ae, 0x7f0401bc, 0x7f0401c1, 0x7f0402c7, 0x7f0402e9, 0x7f0402ec, 0x7f0402f2, 0x7f040365,
        0x7f040369
    };
    public static final int[] attrIdsC1 = new int[]{
        0x7f040095, 0x7f0400a6, 0x7f0400a7, 0x7f0400a8, 0x7f0402e3, 0x7f0402fb, 0x7f0402fd
    };
    public static final int[] attrIdsK1 = new int[]{
        0x7f0400c3, 0x7f0400c4, 0x7f0400f8, 0x7f040173, 0x7f040174, 0x7f040175, 0x7f040176, 0x7f040177,
        0x7f040178, 0x7f040179, 0x7f04025a, 0x7f0402d2, 0x7f0402d4, 0x7f040317, 0x7f040383, 0x7f040384,
        0x7f04038e
    };
    public static final int[] attrIdsL1 = new int[]{
        0x7f0401f3, 0x7f0401f4
    };
    public static final int[] attrIdsM1 = new int[]{
        0x010101a5, 0x0101031f, 0x7f040039
    };
    public static final int[] attrIdsN1 = new int[]{
        0x01010107, 0x7f040080, 0x7f040087, 0x7f040088
    };
    public static final int[] attrIdsO1 = new int[]{
        0x7f0401e9, 0x7f040315
    };
    public static final int[] attrIdsP1 = new int[]{
        0x010100b3, 0x7f0401f0, 0x7f0401f1, 0x7f0401f2, 0x7f04021e, 0x7f040227, 0x7f040228
    };
    public static final int[] attrIdsQ1 = new int[]{
        0x7f04003e, 0x7f04003f, 0x7f040057, 0x7f0400c5, 0x7f040149, 0x7f0401a3, 0x7f040304, 0x7f04036c
    };
    public static final int[] attrIdsR1 = new int[]{
        0x7f040156, 0x7f04017a, 0x7f0401ae, 0x7f0402f2, 0x7f0402f8
    };
    public static final int[] attrIdsS1 = new int[]{
        0x7f04005b, 0x7f04005c
    };
    /**
     * Has 23 entries. Its first id, 0x0101000e, also opens attrIdsS4 and is at position 0 of
     * attrIdsM3 and position 1 of attrIdsN3.
     */
    public static final int[] attrIdsV1 = new int[]{
        0x0101000e, 0x7f040051, 0x7f040052, 0x7f040067, 0x7f040156, 0x7f040167, 0x7f040183, 0x7f040184,
        0x7f040185, 0x7f040186, 0x7f040187, 0x7f040188, 0x7f040189, 0x7f04018a, 0x7f0401ae, 0x7f0401ba,
        0x7f040259, 0x7f0402b3, 0x7f0402c7, 0x7f0402e9, 0x7f0402ec, 0x7f0402f2, 0x7f0403a1
    };
    /**
     * Its one value, 0x7f04005b, is position 0 of attrIdsS1. The two arrays are separate objects.
     */
    public static final int[] attrIdsLargeL1 = new int[]{
        0x7f04005b
    };
    public static final int[] attrIdsN1b = new int[]{
        0x7f0401e1, 0x7f04022f
    };
    public static final int[] attrIdsQ1b = new int[]{
        0x7f040198, 0x7f040199, 0x7f04019a, 0x7f04019b, 0x7f04019c, 0x7f04019d
    };
    /**
     * Has ten entries, with five 0x0101 ids first. 0x7f04019f at position 7 also appears in
     * attrIdsLargeA and attrIdsLargeC4.
     */
    public static final int[] attrIdsR1b = new int[]{
        0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f040196, 0x7f04019e, 0x7f04019f,
        0x7f0401a0, 0x7f04039e
    };
    public static final int[] attrIdsS1b = new int[]{
        0x01010109, 0x01010200, 0x7f0401a1
    };
    public static final int[] attrIdsW1 = new int[]{
        0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
        0x01010510, 0x01010511, 0x01010512, 0x01010513
    };
    public static final int[] attrIdsX1 = new int[]{
        0x010101a5, 0x01010514
    };
    public static final int[] attrIdsY1 = new int[]{
        0x7f040289, 0x7f04028b, 0x7f04028c
    };
    public static final int[] attrIdsZ1 = new int[]{
        0x010100af, 0x010100c4, 0x01010126, 0x01010127, 0x01010128, 0x7f040141, 0x7f040143, 0x7f04025c,
        0x7f0402f0
    };
    public static final int[] attrIdsA2 = new int[]{
        0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
    };
    public static final int[] attrIdsB2 = new int[]{
        0x010102ac, 0x010102ad
    };
    public static final int[] attrIdsC2b = new int[]{
        0x7f04004a, 0x7f04004b, 0x7f04004c, 0x7f04004d
    };
    public static final int[] attrIdsD2 = new int[]{
        0x7f040241, 0x7f040242, 0x7f040243, 0x7f040244, 0x7f040245
    };
    public static final int[] attrIdsE2 = new int[]{
        0x01010220
    };
    /**
     * Has 21 entries. 0x7f040156 at position 9 here is position 12 of themeAttrIds and position 1
     * of attrIdsLargeK.
     */
    public static final int[] attrIdsG2 = new int[]{
        0x010100d4, 0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x010101e5, 0x7f040051, 0x7f040052,
        0x7f040101, 0x7f040156, 0x7f0401bb, 0x7f0401bd, 0x7f0401be, 0x7f0401bf, 0x7f0401c2, 0x7f0401c3,
        0x7f0402c7, 0x7f0402e9, 0x7f0402ec, 0x7f040319, 0x7f04031a
    };
    public static final int[] attrIdsLargeA2 = new int[]{
        0x7f040094, 0x7f0402e3, 0x7f0402fd
    };
    public static final int[] attrIdsB2b = new int[]{
        0x0101020d, 0x7f04012e, 0x7f04012f, 0x7f040130, 0x7f040131, 0x7f0402bc, 0x7f0403b7, 0x7f0403b8,
        0x7f0403b9
    };
    public static final int[] attrIdsK2 = new int[]{
        0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x7f0401d1, 0x7f0401da, 0x7f0401db, 0x7f0401e2,
        0x7f0401e3, 0x7f0401e7
    };
    public static final int[] attrIdsV2 = new int[]{
        0x010101e5, 0x7f04008c, 0x7f040096, 0x7f040098, 0x7f0402c7, 0x7f0402e9, 0x7f0402ec, 0x7f040312,
        0x7f040319, 0x7f04031a
    };
    /**
     * attrIdsZ2 just below holds the identical pair. 0x7f0403a2 is also the single entry of
     * attrIdsA4.
     */
    public static final int[] attrIdsW2 = new int[]{
        0x7f040087, 0x7f0403a2
    };
    public static final int[] attrIdsZ2 = new int[]{
        0x7f040087, 0x7f0403a2
    };
    /**
     * These two ids are also positions 0 and 1 of attrIdsK3, which adds 0x7f040319 and 0x7f04031a
     * after them. All four also appear in attrIdsV2, at positions 5, 6, 8 and 9.
     */
    public static final int[] attrIdsC3 = new int[]{
        0x7f0402e9, 0x7f0402ec
    };
    public static final int[] attrIdsF3 = new int[]{
        0x0101057f, 0x7f04022e
    };
    /**
     * attrIdsI3 is attrIdsF3 with 0x01010034 placed first, which moves each shared id up one
     * position: 0x7f04022e is at 1 in attrIdsF3 and at 2 here.
     */
    public static final int[] attrIdsI3 = new int[]{
        0x01010034, 0x0101057f, 0x7f04022e
    };
    public static final int[] attrIdsM3 = new int[]{
        0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0
    };
    /**
     * Has 23 entries. It shares its leading 0x0101 ids with attrIdsM3 at other positions, because
     * it has extra ids in between: 0x010101df is at position 4 in attrIdsM3 and at 6 here.
     */
    public static final int[] attrIdsN3 = new int[]{
        0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df, 0x010101e1,
        0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 0x0101026f, 0x7f040012, 0x7f040024, 0x7f040026,
        0x7f04003a, 0x7f0400ec, 0x7f0401c2, 0x7f0401c3, 0x7f040283, 0x7f0402ef, 0x7f040394
    };
    public static final int[] attrIdsO3 = new int[]{
        0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e, 0x0101012f, 0x01010130, 0x01010131, 0x7f0402b1,
        0x7f04031b
    };
    public static final int[] attrIdsP3 = new int[]{
        0x010100d4, 0x010100dd, 0x0101011f, 0x7f040156, 0x7f0401a8, 0x7f0401d0, 0x7f0401d2, 0x7f0401d4,
        0x7f0401d5, 0x7f0401d6, 0x7f0401d7, 0x7f0401da, 0x7f0401db, 0x7f0401dc, 0x7f0401dd, 0x7f0401de,
        0x7f0401df, 0x7f0401e0, 0x7f0401e4, 0x7f0401e7, 0x7f04026d
    };
    public static final int[] attrIdsQ3 = new int[]{
        0x01010176, 0x010102c9, 0x7f040286
    };
    public static final int[] attrIdsR3 = new int[]{
        0x7f04030f
    };
    public static final int[] attrIdsS3 = new int[]{
        0x7f0403a6
    };
    public static final int[] attrIdsT3 = new int[]{
        0x7f040288, 0x7f04028e
    };
    public static final int[] attrIdsU3 = new int[]{
        0x010100c4, 0x010100eb, 0x010100f1, 0x7f04018e, 0x7f04018f, 0x7f040190, 0x7f040191, 0x7f040192,
        0x7f0401ef, 0x7f0402c5, 0x7f040303, 0x7f040309
    };
    public static final int[] attrIdsV3 = new int[]{
        0x7f0401cb
    };
    public static final int[] attrIdsW3 = new int[]{
        0x7f040062
    };
    /**
     * Has 17 entries. 0x01010220 at position 2 is the single id of attrIdsE2.
     */
    public static final int[] attrIdsY3 = new int[]{
        0x010100da, 0x0101011f, 0x01010220, 0x01010264, 0x7f0400b9, 0x7f0400e8, 0x7f040133, 0x7f0401a5,
        0x7f0401c4, 0x7f0401ee, 0x7f0402b9, 0x7f0402ba, 0x7f0402da, 0x7f0402db, 0x7f04031c, 0x7f040324,
        0x7f0403ab
    };
    public static final int[] attrIdsZ3 = new int[]{
        0x7f0400fc, 0x7f0400fd, 0x7f0400fe, 0x7f0400ff, 0x7f040100, 0x7f040102, 0x7f040103, 0x7f040104,
        0x7f040105, 0x7f040106
    };
    public static final int[] attrIdsK3 = new int[]{
        0x7f0402e9, 0x7f0402ec, 0x7f040319, 0x7f04031a
    };
    public static final int[] attrIdsL3 = new int[]{
        0x01010024, 0x01010146, 0x010102de, 0x010102df, 0x7f0401a6, 0x7f0401a7, 0x7f0401ea, 0x7f0401eb,
        0x7f04036d, 0x7f04036f, 0x7f040372, 0x7f04037b, 0x7f04037c, 0x7f04037d, 0x7f040397, 0x7f040398,
        0x7f040399, 0x7f04039a
    };
    public static final int[] attrIdsM3b = new int[]{
        0x7f040300, 0x7f040301, 0x7f040302
    };
    public static final int[] attrIdsN3b = new int[]{
        0x0101011f, 0x7f040025, 0x7f04003c, 0x7f04004e, 0x7f040051, 0x7f040052, 0x7f040156, 0x7f040255
    };
    public static final int[] attrIdsW3b = new int[]{
        0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 0x7f0402a2
    };
    public static final int[] attrIdsX3 = new int[]{
        0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c, 0x0101030d
    };
    public static final int[] attrIdsY3b = new int[]{
        0x01010199
    };
    public static final int[] attrIdsZ3b = new int[]{
        0x01010124, 0x01010125, 0x01010142, 0x7f0402f4, 0x7f040307, 0x7f040329, 0x7f04032a, 0x7f04032e,
        0x7f040378, 0x7f040379, 0x7f04037a, 0x7f040396, 0x7f04039b, 0x7f04039c
    };
    public static final int[] attrIdsA4 = new int[]{
        0x7f0403a2
    };
    public static final int[] attrIdsB4 = new int[]{
        0x01010002, 0x010100f2, 0x0101014f
    };
    /**
     * Has 25 entries, running from 0x7f040331 to 0x7f04034a in steps of one, except that the run
     * has no 0x7f040347. From 0x7f040348 on, each id sits one position earlier than its offset
     * from 0x7f040331; for example, 0x7f040348 has offset 23 and is at position 22.
     */
    public static final int[] attrIdsC4 = new int[]{
        0x7f040331, 0x7f040332, 0x7f040333, 0x7f040334, 0x7f040335, 0x7f040336, 0x7f040337, 0x7f040338,
        0x7f040339, 0x7f04033a, 0x7f04033b, 0x7f04033c, 0x7f04033d, 0x7f04033e, 0x7f04033f, 0x7f040340,
        0x7f040341, 0x7f040342, 0x7f040343, 0x7f040344, 0x7f040345, 0x7f040346, 0x7f040348, 0x7f040349,
        0x7f04034a
    };
    /**
     * Has 16 entries: twelve 0x0101 ids at positions 0 to 11, then four 0x7f04 ids, all of which
     * also appear in attrIdsLargeA.
     */
    public static final int[] attrIdsLargeC4 = new int[]{
        0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
        0x01010163, 0x01010164, 0x010103ac, 0x01010585, 0x7f040197, 0x7f04019f, 0x7f04034c, 0x7f040368
    };
    public static final int[] attrIdsQ4 = new int[]{
        0x7f040366
    };
    /**
     * Has 62 entries, at positions 0 to 61. The largest index value in the class, 61, reads its
     * last id, 0x7f040323, and any larger position would throw.
     */
    public static final int[] attrIdsS4 = new int[]{
        0x0101000e, 0x0101009a, 0x01010150, 0x7f04006f, 0x7f040070, 0x7f040071, 0x7f040072, 0x7f040073,
        0x7f040074, 0x7f040075, 0x7f040076, 0x7f040077, 0x7f040078, 0x7f040079, 0x7f040107, 0x7f040108,
        0x7f040109, 0x7f04010a, 0x7f04010b, 0x7f04010c, 0x7f04015f, 0x7f040160, 0x7f040161, 0x7f040162,
        0x7f040163, 0x7f040164, 0x7f04016a, 0x7f04016b, 0x7f04016c, 0x7f04016d, 0x7f04016e, 0x7f04016f,
        0x7f040170, 0x7f0401aa, 0x7f0401ab, 0x7f0401ac, 0x7f0401ad, 0x7f0401b3, 0x7f0401b4, 0x7f0401b5,
        0x7f0401b6, 0x7f040292, 0x7f040293, 0x7f040294, 0x7f040295, 0x7f040296, 0x7f04029a, 0x7f04029b,
        0x7f04029c, 0x7f0402ae, 0x7f0402af, 0x7f0402b0, 0x7f0402e9, 0x7f0402ec, 0x7f04030a, 0x7f04030b,
        0x7f04030c, 0x7f04030d, 0x7f04030e, 0x7f040321, 0x7f040322, 0x7f040323
    };
    public static final int[] attrIdsB6 = new int[]{
        0x01010034, 0x7f040165, 0x7f040166
    };
    /**
     * Has 30 entries. Positions 5 to 10 hold 0x7f0400ed through 0x7f0400f2, the same six ids that
     * sit at positions 3 to 8 of themeAttrIds.
     */
    public static final int[] attrIdsF6 = new int[]{
        0x010100af, 0x01010140, 0x7f040081, 0x7f0400c1, 0x7f0400c2, 0x7f0400ed, 0x7f0400ee, 0x7f0400ef,
        0x7f0400f0, 0x7f0400f1, 0x7f0400f2, 0x7f04023f, 0x7f040240, 0x7f040256, 0x7f04026d, 0x7f04027d,
        0x7f04027e, 0x7f0402a2, 0x7f04031d, 0x7f04031e, 0x7f04031f, 0x7f040383, 0x7f040385, 0x7f040386,
        0x7f040387, 0x7f040388, 0x7f040389, 0x7f04038a, 0x7f04038b, 0x7f04038c
    };
    public static final int[] attrIdsG6 = new int[]{
        0x01010034, 0x010100d5, 0x010100f6, 0x0101013f, 0x01010140, 0x0101014f, 0x7f040051
    };
    /**
     * Opens with 0x01010000, the smallest id in any array here, which ascending order puts at
     * position 0.
     */
    public static final int[] attrIdsH6 = new int[]{
        0x01010000, 0x010100da, 0x7f04028a, 0x7f04028d, 0x7f04036a
    };
    public static final int[] attrIdsI6 = new int[]{
        0x010100d4, 0x7f040051, 0x7f040052
    };
    /**
     * Its only id, 0x010100c4, is also position 1 of attrIdsZ1 and position 0 of attrIdsU3.
     */
    public static final int[] attrIdsJ6 = new int[]{
        0x010100c4
    };
    /**
     * 0x010100d0 at position 0 here is position 1 in attrIdsM3, position 2 in attrIdsN3 and
     * position 0 in attrIdsI.
     */
    public static final int[] attrIdsK6 = new int[]{
        0x010100d0, 0x010100f2, 0x010100f3
    };

}
