/*
 * Holds fixed channel tables keyed by a standard number from 0 to 8 and a region number. Every
 * getter builds a new ArrayList of Channel records on each call, so a caller can change its list
 * without affecting the list from any other call. getChannelsByStandard returns an eight-entry
 * list of alternate channels. getChannelsByStandardAndRegion returns a longer list that starts
 * with a "---" placeholder and gains entries as the region number drops from 1 to 0.
 * indexOfFrequency turns a frequency back into a position in such a list, and
 * getSpacingForStandard gives a per-standard step value.
 */
package com.elralor.octomodulator.octomodulator;

import java.util.ArrayList;

public class ChannelTable {

    /**
     * Nine names at positions 0 to 8, the same range of standard numbers that the three switch
     * methods below handle explicitly.
     */
    static final String[] standardNames = {"PAL B/G", "B AUST.", "PAL I", "K1 DOM-TOM", "NTSC M-N", "SECAM L", "D OIRT", "D-K PAL", "NTSC M-N CATV"};

    /**
     * One table row. Every label in these tables is exactly three characters, padded with leading
     * spaces where needed, for example "  7", " 06" or "C21". The band string is free text and is
     * never checked by this class.
     */
    public static class Channel {
        String band;
        String label;
        /**
         * Compared by exact int equality in indexOfFrequency. Within each table no two rows share
         * a value, so a frequency identifies a row even where labels repeat. The value 0 appears
         * only in the "---" placeholder rows.
         */
        int frequency;

        /**
         * The arguments come in the order label, band, frequency, which differs from the field
         * order above. Every table call passes the label first, as in new Channel("C21", "UHF",
         * 1885).
         */
        public Channel(String l, String b, int f) {
            label = l;
            band = b;
            frequency = f;
        }
    }

    /**
     * Linear scan that returns the position of the first row whose frequency equals the argument.
     * Each table's frequencies rise from row to row, so the first match is also the only one. For
     * example, getCChannels(2) holds "---" at 0, C4 to C9 at 1 to 6, C21 at 7 and C22 at 8, so
     * 1949 gives 9. Every frequency in the eight-entry list for a standard also appears in that
     * standard's full list, so such a lookup lands on a real row at index 1 or higher.
     */
    public static int indexOfFrequency(ArrayList<ChannelTable.Channel> channels,int frequency){
        // Calls size() and get(i) on every pass; for an ArrayList both take constant time, so the
        // cost grows with the list length.
        for(int i=0;i< channels.size();i++){
            if(frequency==channels.get(i).frequency){
                return i;
            }
        }
        // A miss and a match on row 0 return the same value, so callers cannot tell them apart. In
        // the region-aware lists, row 0 is the "---" placeholder. In the eight-entry lists it is a
        // real channel, so a missing 1950 in getDefaultChannels comes back as the "C21" row. An
        // empty list also yields 0, and get(0) on it throws IndexOutOfBoundsException.
        return 0;//Si no se encuentra devuelve el primer elemento.
    }

    /**
     * Eight rows for standard 7, taking every second row of getDsChannels from DS 13 at 1885 up to
     * Z 40 at 2333. That gives a step of 64, twice the full table's step of 32. There is no
     * placeholder row, and the region has no effect.
     */
    public static ArrayList<Channel> getDsZChannels() {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel(" 13", "DS", 1885));
        ret.add(new Channel(" 15", "DS", 1949));
        ret.add(new Channel(" 17", "DS", 2013));
        ret.add(new Channel(" 19", "DS", 2077));
        ret.add(new Channel(" 21", "DS", 2141));
        ret.add(new Channel(" 23", "DS", 2205));
        // The Z rows carry on the same 64 step from DS 23 at 2205: 2205 + 64 = 2269, then 2333.
        ret.add(new Channel(" 38", "Z", 2269));
        ret.add(new Channel(" 40", "Z", 2333));
        return ret;
    }

    /**
     * Full table for standard 7. Region 0 keeps all three tiers, region 1 keeps the base and the
     * first extra tier, and any other value, including negatives and 2 or more, keeps only the
     * base. That gives 45, 57 or 66 rows. Apart from the placeholder, the frequencies rise through
     * every block even though the labels jump around.
     */
    public static ArrayList<Channel> getDsChannels(int regionType) {
        ArrayList<Channel> ret = new ArrayList<>();
        // The placeholder row with frequency 0 always sits at index 0 of the region-aware tables.
        // indexOfFrequency returns it on a miss.
        ret.add(new Channel("---", "---", 0));
        ret.add(new Channel(" 06", "DS", 673));
        ret.add(new Channel(" 07", "DS", 705));
        ret.add(new Channel(" 08", "DS", 737));
        ret.add(new Channel(" 09", "DS", 769));
        ret.add(new Channel(" 10", "DS", 801));
        ret.add(new Channel(" 11", "DS", 833));
        ret.add(new Channel(" 12", "DS", 865));
        // A second 32-step run, 1213 to 1469, for labels 71 to 79. It sits between the run for 06
        // to 12, which ends at 865, and the run that starts at 1885.
        ret.add(new Channel(" 71", "DS", 1213));
        ret.add(new Channel(" 72", "DS", 1245));
        ret.add(new Channel(" 73", "DS", 1277));
        ret.add(new Channel(" 74", "DS", 1309));
        ret.add(new Channel(" 75", "DS", 1341));
        ret.add(new Channel(" 76", "DS", 1373));
        ret.add(new Channel(" 77", "DS", 1405));
        ret.add(new Channel(" 78", "DS", 1437));
        ret.add(new Channel(" 79", "DS", 1469));
        // The labels drop back to 13 here while the frequencies keep climbing, so the row order
        // follows frequency and not label.
        ret.add(new Channel(" 13", "DS", 1885));
        ret.add(new Channel(" 14", "DS", 1917));
        ret.add(new Channel(" 15", "DS", 1949));
        ret.add(new Channel(" 16", "DS", 1981));
        ret.add(new Channel(" 17", "DS", 2013));
        ret.add(new Channel(" 18", "DS", 2045));
        ret.add(new Channel(" 19", "DS", 2077));
        ret.add(new Channel(" 20", "DS", 2109));
        ret.add(new Channel(" 21", "DS", 2141));
        ret.add(new Channel(" 22", "DS", 2173));
        ret.add(new Channel(" 23", "DS", 2205));
        ret.add(new Channel(" 24", "DS", 2237));
        // The Z rows fill the 32 steps between DS 24 at 2237 and DS 25 at 2429. Labels 38 to 42
        // therefore appear twice in this table, once as Z here and once as DS in the region-1 tier
        // at 2845 to 2973. Only the frequency tells them apart.
        ret.add(new Channel(" 38", "Z", 2269));
        ret.add(new Channel(" 39", "Z", 2301));
        ret.add(new Channel(" 40", "Z", 2333));
        ret.add(new Channel(" 41", "Z", 2365));
        ret.add(new Channel(" 42", "Z", 2397));
        // The DS labels start again at 25, exactly one step above Z 42: 2397 + 32 = 2429.
        ret.add(new Channel(" 25", "DS", 2429));
        ret.add(new Channel(" 26", "DS", 2461));
        ret.add(new Channel(" 27", "DS", 2493));
        ret.add(new Channel(" 28", "DS", 2525));
        ret.add(new Channel(" 29", "DS", 2557));
        ret.add(new Channel(" 30", "DS", 2589));
        ret.add(new Channel(" 31", "DS", 2621));
        ret.add(new Channel(" 32", "DS", 2653));
        ret.add(new Channel(" 33", "DS", 2685));
        ret.add(new Channel(" 34", "DS", 2717));
        ret.add(new Channel(" 35", "DS", 2749));
        // Region 0 also passes this check, so the tiers stack: both regions 0 and 1 get these 12
        // rows, which end at 3133.
        if (regionType == 1 || regionType == 0) {
            ret.add(new Channel(" 36", "DS", 2781));
            ret.add(new Channel(" 37", "DS", 2813));
            ret.add(new Channel(" 38", "DS", 2845));
            ret.add(new Channel(" 39", "DS", 2877));
            ret.add(new Channel(" 40", "DS", 2909));
            ret.add(new Channel(" 41", "DS", 2941));
            ret.add(new Channel(" 42", "DS", 2973));
            ret.add(new Channel(" 43", "DS", 3005));
            ret.add(new Channel(" 44", "DS", 3037));
            ret.add(new Channel(" 45", "DS", 3069));
            ret.add(new Channel(" 46", "DS", 3101));
            ret.add(new Channel(" 47", "DS", 3133));
        }
        // Only region 0 adds these 9 rows, which end at 3421. Because this block runs after the
        // one above, the list stays in ascending order.
        if (regionType == 0) {
            ret.add(new Channel(" 48", "DS", 3165));
            ret.add(new Channel(" 49", "DS", 3197));
            ret.add(new Channel(" 50", "DS", 3229));
            ret.add(new Channel(" 51", "DS", 3261));
            ret.add(new Channel(" 52", "DS", 3293));
            ret.add(new Channel(" 53", "DS", 3325));
            ret.add(new Channel(" 54", "DS", 3357));
            ret.add(new Channel(" 55", "DS", 3389));
            ret.add(new Channel(" 56", "DS", 3421));
        }
        return ret;
    }

    /**
     * Eight odd UHF channels, 21 to 35, for standard 6. They are every second row of
     * getVhfUhfChannels, with a step of 64 from 1885 to 2333.
     */
    public static ArrayList<Channel> getUhfOddLowChannels() {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel(" 21", "UHF", 1885));
        ret.add(new Channel(" 23", "UHF", 1949));
        ret.add(new Channel(" 25", "UHF", 2013));
        ret.add(new Channel(" 27", "UHF", 2077));
        ret.add(new Channel(" 29", "UHF", 2141));
        ret.add(new Channel(" 31", "UHF", 2205));
        ret.add(new Channel(" 33", "UHF", 2269));
        ret.add(new Channel(" 35", "UHF", 2333));
        return ret;
    }

    /**
     * Full table for standard 6: the placeholder, seven VHF rows from 701 to 893, then UHF 21
     * onward in steps of 32. Region 0 gives 57 rows, region 1 gives 48, and any other value gives
     * 36.
     */
    public static ArrayList<Channel> getVhfUhfChannels(int regionType) {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("---", "---", 0));
        ret.add(new Channel(" 06", "VHF", 701));
        ret.add(new Channel(" 07", "VHF", 733));
        ret.add(new Channel(" 08", "VHF", 765));
        ret.add(new Channel(" 09", "VHF", 797));
        ret.add(new Channel(" 10", "VHF", 829));
        ret.add(new Channel(" 11", "VHF", 861));
        ret.add(new Channel(" 12", "VHF", 893));
        // The UHF part jumps from 893 to 1885, and each later label adds 32. For example, channel
        // 30 is 1885 + 9 × 32 = 2173.
        ret.add(new Channel(" 21", "UHF", 1885));
        ret.add(new Channel(" 22", "UHF", 1917));
        ret.add(new Channel(" 23", "UHF", 1949));
        ret.add(new Channel(" 24", "UHF", 1981));
        ret.add(new Channel(" 25", "UHF", 2013));
        ret.add(new Channel(" 26", "UHF", 2045));
        ret.add(new Channel(" 27", "UHF", 2077));
        ret.add(new Channel(" 28", "UHF", 2109));
        ret.add(new Channel(" 29", "UHF", 2141));
        ret.add(new Channel(" 30", "UHF", 2173));
        ret.add(new Channel(" 31", "UHF", 2205));
        ret.add(new Channel(" 32", "UHF", 2237));
        ret.add(new Channel(" 33", "UHF", 2269));
        ret.add(new Channel(" 34", "UHF", 2301));
        ret.add(new Channel(" 35", "UHF", 2333));
        ret.add(new Channel(" 36", "UHF", 2365));
        ret.add(new Channel(" 37", "UHF", 2397));
        ret.add(new Channel(" 38", "UHF", 2429));
        ret.add(new Channel(" 39", "UHF", 2461));
        ret.add(new Channel(" 40", "UHF", 2493));
        ret.add(new Channel(" 41", "UHF", 2525));
        ret.add(new Channel(" 42", "UHF", 2557));
        ret.add(new Channel(" 43", "UHF", 2589));
        ret.add(new Channel(" 44", "UHF", 2621));
        ret.add(new Channel(" 45", "UHF", 2653));
        ret.add(new Channel(" 46", "UHF", 2685));
        ret.add(new Channel(" 47", "UHF", 2717));
        ret.add(new Channel(" 48", "UHF", 2749));
        // This tier extends UHF to 60 at 3133 for regions 0 and 1.
        if (regionType == 1 || regionType == 0) {
            ret.add(new Channel(" 49", "UHF", 2781));
            ret.add(new Channel(" 50", "UHF", 2813));
            ret.add(new Channel(" 51", "UHF", 2845));
            ret.add(new Channel(" 52", "UHF", 2877));
            ret.add(new Channel(" 53", "UHF", 2909));
            ret.add(new Channel(" 54", "UHF", 2941));
            ret.add(new Channel(" 55", "UHF", 2973));
            ret.add(new Channel(" 56", "UHF", 3005));
            ret.add(new Channel(" 57", "UHF", 3037));
            ret.add(new Channel(" 58", "UHF", 3069));
            ret.add(new Channel(" 59", "UHF", 3101));
            ret.add(new Channel(" 60", "UHF", 3133));
        }
        // This tier extends UHF to 69 at 3421 for region 0 only.
        if (regionType == 0) {
            ret.add(new Channel(" 61", "UHF", 3165));
            ret.add(new Channel(" 62", "UHF", 3197));
            ret.add(new Channel(" 63", "UHF", 3229));
            ret.add(new Channel(" 64", "UHF", 3261));
            ret.add(new Channel(" 65", "UHF", 3293));
            ret.add(new Channel(" 66", "UHF", 3325));
            ret.add(new Channel(" 67", "UHF", 3357));
            ret.add(new Channel(" 68", "UHF", 3389));
            ret.add(new Channel(" 69", "UHF", 3421));
        }
        return ret;
    }

    /**
     * The same eight rows as getDefaultChannels, getUhfCChannelsRegionB and
     * getUhfCChannelsRegionC: odd C21 to C35 from 1885 to 2333. This one serves standard 3, and
     * its rows match the odd C rows of getCChannels.
     */
    public static ArrayList<Channel> getUhfCChannelsOnly() {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("C21", "UHF", 1885));
        ret.add(new Channel("C23", "UHF", 1949));
        ret.add(new Channel("C25", "UHF", 2013));
        ret.add(new Channel("C27", "UHF", 2077));
        ret.add(new Channel("C29", "UHF", 2141));
        ret.add(new Channel("C31", "UHF", 2205));
        ret.add(new Channel("C33", "UHF", 2269));
        ret.add(new Channel("C35", "UHF", 2333));
        return ret;
    }

    /**
     * Full table for standard 3: the placeholder, C4 to C9 from 701 to 861, then C21 onward in
     * steps of 32. Region 0 gives 56 rows, region 1 gives 47, and any other value gives 35.
     */
    public static ArrayList<Channel> getCChannels(int regionType) {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("---", "---", 0));
        ret.add(new Channel(" C4", "VHF", 701));
        ret.add(new Channel(" C5", "VHF", 733));
        ret.add(new Channel(" C6", "VHF", 765));
        ret.add(new Channel(" C7", "VHF", 797));
        ret.add(new Channel(" C8", "VHF", 829));
        ret.add(new Channel(" C9", "VHF", 861));
        ret.add(new Channel("C21", "UHF", 1885));
        ret.add(new Channel("C22", "UHF", 1917));
        ret.add(new Channel("C23", "UHF", 1949));
        ret.add(new Channel("C24", "UHF", 1981));
        ret.add(new Channel("C25", "UHF", 2013));
        ret.add(new Channel("C26", "UHF", 2045));
        ret.add(new Channel("C27", "UHF", 2077));
        ret.add(new Channel("C28", "UHF", 2109));
        ret.add(new Channel("C29", "UHF", 2141));
        ret.add(new Channel("C30", "UHF", 2173));
        ret.add(new Channel("C31", "UHF", 2205));
        ret.add(new Channel("C32", "UHF", 2237));
        ret.add(new Channel("C33", "UHF", 2269));
        ret.add(new Channel("C34", "UHF", 2301));
        ret.add(new Channel("C35", "UHF", 2333));
        ret.add(new Channel("C36", "UHF", 2365));
        ret.add(new Channel("C37", "UHF", 2397));
        ret.add(new Channel("C38", "UHF", 2429));
        ret.add(new Channel("C39", "UHF", 2461));
        ret.add(new Channel("C40", "UHF", 2493));
        ret.add(new Channel("C41", "UHF", 2525));
        ret.add(new Channel("C42", "UHF", 2557));
        ret.add(new Channel("C43", "UHF", 2589));
        ret.add(new Channel("C44", "UHF", 2621));
        ret.add(new Channel("C45", "UHF", 2653));
        ret.add(new Channel("C46", "UHF", 2685));
        ret.add(new Channel("C47", "UHF", 2717));
        ret.add(new Channel("C48", "UHF", 2749));
        // Regions 0 and 1 gain C49 to C60, which end at 3133.
        if (regionType == 1 || regionType == 0) {
            ret.add(new Channel("C49", "UHF", 2781));
            ret.add(new Channel("C50", "UHF", 2813));
            ret.add(new Channel("C51", "UHF", 2845));
            ret.add(new Channel("C52", "UHF", 2877));
            ret.add(new Channel("C53", "UHF", 2909));
            ret.add(new Channel("C54", "UHF", 2941));
            ret.add(new Channel("C55", "UHF", 2973));
            ret.add(new Channel("C56", "UHF", 3005));
            ret.add(new Channel("C57", "UHF", 3037));
            ret.add(new Channel("C58", "UHF", 3069));
            ret.add(new Channel("C59", "UHF", 3101));
            ret.add(new Channel("C60", "UHF", 3133));
        }
        // Region 0 alone gains C61 to C69, which end at 3421.
        if (regionType == 0) {
            ret.add(new Channel("C61", "UHF", 3165));
            ret.add(new Channel("C62", "UHF", 3197));
            ret.add(new Channel("C63", "UHF", 3229));
            ret.add(new Channel("C64", "UHF", 3261));
            ret.add(new Channel("C65", "UHF", 3293));
            ret.add(new Channel("C66", "UHF", 3325));
            ret.add(new Channel("C67", "UHF", 3357));
            ret.add(new Channel("C68", "UHF", 3389));
            ret.add(new Channel("C69", "UHF", 3421));

        }
        return ret;
    }
    /**
     * Eight odd CATV channels, 65 to 79, for standard 8. Their step is 48, twice the 24 step of
     * getCatvFullChannels, where 65 is also at 1877 and 67 at 1925.
     */
    public static ArrayList<Channel> getCatvChannels() {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel(" 65", "CATV", 1877));
        ret.add(new Channel(" 67", "CATV", 1925));
        ret.add(new Channel(" 69", "CATV", 1973));
        ret.add(new Channel(" 71", "CATV", 2021));
        ret.add(new Channel(" 73", "CATV", 2069));
        ret.add(new Channel(" 75", "CATV", 2117));
        ret.add(new Channel(" 77", "CATV", 2165));
        ret.add(new Channel(" 79", "CATV", 2213));
        return ret;
    }

    /**
     * Full table for standard 8, with a step of 24 throughout each run. Region 0 gives 84 rows,
     * region 1 gives 71, and any other value gives 55. The tiers here hold 16 and 13 rows, unlike
     * the 12 and 9 rows of the 32-step tables.
     */
    public static ArrayList<Channel> getCatvFullChannels(int regionType) {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("---", "---", 0));
        ret.add(new Channel(" 17", "CATV", 557));
        ret.add(new Channel(" 18", "CATV", 581));
        ret.add(new Channel(" 19", "CATV", 605));
        ret.add(new Channel(" 20", "CATV", 629));
        ret.add(new Channel(" 21", "CATV", 653));
        ret.add(new Channel(" 22", "CATV", 677));
        // The labels fall from 22 back to 7 while the frequency keeps its 24 step: 677 + 24 = 701.
        ret.add(new Channel("  7", "CATV", 701));
        ret.add(new Channel("  8", "CATV", 725));
        ret.add(new Channel("  9", "CATV", 749));
        ret.add(new Channel(" 10", "CATV", 773));
        ret.add(new Channel(" 11", "CATV", 797));
        ret.add(new Channel(" 12", "CATV", 821));
        ret.add(new Channel(" 13", "CATV", 845));
        ret.add(new Channel(" 23", "CATV", 869));
        ret.add(new Channel(" 24", "CATV", 893));
        // After 24 at 893, the next run starts at 1829. That is 56 steps of 24 higher, with no
        // rows in between.
        ret.add(new Channel(" 63", "CATV", 1829));
        ret.add(new Channel(" 64", "CATV", 1853));
        ret.add(new Channel(" 65", "CATV", 1877));
        ret.add(new Channel(" 66", "CATV", 1901));
        ret.add(new Channel(" 67", "CATV", 1925));
        ret.add(new Channel(" 68", "CATV", 1949));
        ret.add(new Channel(" 69", "CATV", 1973));
        ret.add(new Channel(" 70", "CATV", 1997));
        ret.add(new Channel(" 71", "CATV", 2021));
        ret.add(new Channel(" 72", "CATV", 2045));
        ret.add(new Channel(" 73", "CATV", 2069));
        ret.add(new Channel(" 74", "CATV", 2093));
        ret.add(new Channel(" 75", "CATV", 2117));
        ret.add(new Channel(" 76", "CATV", 2141));
        ret.add(new Channel(" 77", "CATV", 2165));
        ret.add(new Channel(" 78", "CATV", 2189));
        ret.add(new Channel(" 79", "CATV", 2213));
        ret.add(new Channel(" 80", "CATV", 2237));
        ret.add(new Channel(" 81", "CATV", 2261));
        ret.add(new Channel(" 82", "CATV", 2285));
        ret.add(new Channel(" 83", "CATV", 2309));
        ret.add(new Channel(" 84", "CATV", 2333));
        ret.add(new Channel(" 85", "CATV", 2357));
        ret.add(new Channel(" 86", "CATV", 2381));
        ret.add(new Channel(" 87", "CATV", 2405));
        ret.add(new Channel(" 88", "CATV", 2429));
        ret.add(new Channel(" 89", "CATV", 2453));
        ret.add(new Channel(" 90", "CATV", 2477));
        ret.add(new Channel(" 91", "CATV", 2501));
        ret.add(new Channel(" 92", "CATV", 2525));
        ret.add(new Channel(" 93", "CATV", 2549));
        ret.add(new Channel(" 94", "CATV", 2573));
        // The labels skip from 94 to 100, but the frequency goes up by only one step: 2573 + 24 =
        // 2597.
        ret.add(new Channel("100", "CATV", 2597));
        ret.add(new Channel("101", "CATV", 2621));
        ret.add(new Channel("102", "CATV", 2645));
        ret.add(new Channel("103", "CATV", 2669));
        ret.add(new Channel("104", "CATV", 2693));
        ret.add(new Channel("105", "CATV", 2717));
        ret.add(new Channel("106", "CATV", 2741));
        // Regions 0 and 1 add 107 to 122, which end at 3125.
        if (regionType == 1 || regionType == 0) {
            ret.add(new Channel("107", "CATV", 2765));
            ret.add(new Channel("108", "CATV", 2789));
            ret.add(new Channel("109", "CATV", 2813));
            ret.add(new Channel("110", "CATV", 2837));
            ret.add(new Channel("111", "CATV", 2861));
            ret.add(new Channel("112", "CATV", 2885));
            ret.add(new Channel("113", "CATV", 2909));
            ret.add(new Channel("114", "CATV", 2933));
            ret.add(new Channel("115", "CATV", 2957));
            ret.add(new Channel("116", "CATV", 2981));
            ret.add(new Channel("117", "CATV", 3005));
            ret.add(new Channel("118", "CATV", 3029));
            ret.add(new Channel("119", "CATV", 3053));
            ret.add(new Channel("120", "CATV", 3077));
            ret.add(new Channel("121", "CATV", 3101));
            ret.add(new Channel("122", "CATV", 3125));
        }
        // Region 0 alone adds 123 to 135, which end at 3437.
        if (regionType == 0) {
            ret.add(new Channel("123", "CATV", 3149));
            ret.add(new Channel("124", "CATV", 3173));
            ret.add(new Channel("125", "CATV", 3197));
            ret.add(new Channel("126", "CATV", 3221));
            ret.add(new Channel("127", "CATV", 3245));
            ret.add(new Channel("128", "CATV", 3269));
            ret.add(new Channel("129", "CATV", 3293));
            ret.add(new Channel("130", "CATV", 3317));
            ret.add(new Channel("131", "CATV", 3341));
            ret.add(new Channel("132", "CATV", 3365));
            ret.add(new Channel("133", "CATV", 3389));
            ret.add(new Channel("134", "CATV", 3413));
            ret.add(new Channel("135", "CATV", 3437));
        }
        return ret;
    }

    /**
     * Eight even UHF channels, 14 to 28, for standard 4. Their step is 48, twice the 24 step of
     * getUhfVhfChannels, which also places 14 at 1885 and 16 at 1933.
     */
    public static ArrayList<Channel> getUhfEvenChannels() {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel(" 14", "UHF", 1885));
        ret.add(new Channel(" 16", "UHF", 1933));
        ret.add(new Channel(" 18", "UHF", 1981));
        ret.add(new Channel(" 20", "UHF", 2029));
        ret.add(new Channel(" 22", "UHF", 2077));
        ret.add(new Channel(" 24", "UHF", 2125));
        ret.add(new Channel(" 26", "UHF", 2173));
        ret.add(new Channel(" 28", "UHF", 2221));
        return ret;
    }

    /**
     * Full table for standard 4, where every run steps by 24, matching the spacing of 12 that
     * getSpacingForStandard gives this standard. Region 0 gives 73 rows, region 1 gives 61, and
     * any other value gives 45.
     */
    public static ArrayList<Channel> getUhfVhfChannels(int regionType) {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("---", "---", 0));
        ret.add(new Channel("  7", "VHF", 701));
        ret.add(new Channel("  8", "VHF", 725));
        ret.add(new Channel("  9", "VHF", 749));
        ret.add(new Channel(" 10", "VHF", 773));
        ret.add(new Channel(" 11", "VHF", 797));
        ret.add(new Channel(" 12", "VHF", 821));
        ret.add(new Channel(" 13", "VHF", 845));
        // UHF starts at 1885 and 50 lands at 1885 + 36 × 24 = 2749, the same top value that many
        // 32-step tables reach at their base tier.
        ret.add(new Channel(" 14", "UHF", 1885));
        ret.add(new Channel(" 15", "UHF", 1909));
        ret.add(new Channel(" 16", "UHF", 1933));
        ret.add(new Channel(" 17", "UHF", 1957));
        ret.add(new Channel(" 18", "UHF", 1981));
        ret.add(new Channel(" 19", "UHF", 2005));
        ret.add(new Channel(" 20", "UHF", 2029));
        ret.add(new Channel(" 21", "UHF", 2053));
        ret.add(new Channel(" 22", "UHF", 2077));
        ret.add(new Channel(" 23", "UHF", 2101));
        ret.add(new Channel(" 24", "UHF", 2125));
        ret.add(new Channel(" 25", "UHF", 2149));
        ret.add(new Channel(" 26", "UHF", 2173));
        ret.add(new Channel(" 27", "UHF", 2197));
        ret.add(new Channel(" 28", "UHF", 2221));
        ret.add(new Channel(" 29", "UHF", 2245));
        ret.add(new Channel(" 30", "UHF", 2269));
        ret.add(new Channel(" 31", "UHF", 2293));
        ret.add(new Channel(" 32", "UHF", 2317));
        ret.add(new Channel(" 33", "UHF", 2341));
        ret.add(new Channel(" 34", "UHF", 2365));
        ret.add(new Channel(" 35", "UHF", 2389));
        ret.add(new Channel(" 36", "UHF", 2413));
        ret.add(new Channel(" 37", "UHF", 2437));
        ret.add(new Channel(" 38", "UHF", 2461));
        ret.add(new Channel(" 39", "UHF", 2485));
        ret.add(new Channel(" 40", "UHF", 2509));
        ret.add(new Channel(" 41", "UHF", 2533));
        ret.add(new Channel(" 42", "UHF", 2557));
        ret.add(new Channel(" 43", "UHF", 2581));
        ret.add(new Channel(" 44", "UHF", 2605));
        ret.add(new Channel(" 45", "UHF", 2629));
        ret.add(new Channel(" 46", "UHF", 2653));
        ret.add(new Channel(" 47", "UHF", 2677));
        ret.add(new Channel(" 48", "UHF", 2701));
        ret.add(new Channel(" 49", "UHF", 2725));
        ret.add(new Channel(" 50", "UHF", 2749));
        // Regions 0 and 1 add 51 to 66: 2749 + 16 × 24 = 3133.
        if (regionType == 1 || regionType == 0) {
            ret.add(new Channel(" 51", "UHF", 2773));
            ret.add(new Channel(" 52", "UHF", 2797));
            ret.add(new Channel(" 53", "UHF", 2821));
            ret.add(new Channel(" 54", "UHF", 2845));
            ret.add(new Channel(" 55", "UHF", 2869));
            ret.add(new Channel(" 56", "UHF", 2893));
            ret.add(new Channel(" 57", "UHF", 2917));
            ret.add(new Channel(" 58", "UHF", 2941));
            ret.add(new Channel(" 59", "UHF", 2965));
            ret.add(new Channel(" 60", "UHF", 2989));
            ret.add(new Channel(" 61", "UHF", 3013));
            ret.add(new Channel(" 62", "UHF", 3037));
            ret.add(new Channel(" 63", "UHF", 3061));
            ret.add(new Channel(" 64", "UHF", 3085));
            ret.add(new Channel(" 65", "UHF", 3109));
            ret.add(new Channel(" 66", "UHF", 3133));
        }
        // Region 0 alone adds 67 to 78: 3133 + 12 × 24 = 3421.
        if (regionType == 0) {
            ret.add(new Channel(" 67", "UHF", 3157));
            ret.add(new Channel(" 68", "UHF", 3181));
            ret.add(new Channel(" 69", "UHF", 3205));
            ret.add(new Channel(" 70", "UHF", 3229));
            ret.add(new Channel(" 71", "UHF", 3253));
            ret.add(new Channel(" 72", "UHF", 3277));
            ret.add(new Channel(" 73", "UHF", 3301));
            ret.add(new Channel(" 74", "UHF", 3325));
            ret.add(new Channel(" 75", "UHF", 3349));
            ret.add(new Channel(" 76", "UHF", 3373));
            ret.add(new Channel(" 77", "UHF", 3397));
            ret.add(new Channel(" 78", "UHF", 3421));
        }
        return ret;
    }

    /**
     * Eight odd UHF channels, 27 to 41, for standard 1. They start at 2081, not 1885, and step by
     * 56, twice the 28 step of getVhfUhfSpecialChannels.
     */
    public static ArrayList<Channel> getUhfOddChannels() {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel(" 27", "UHF", 2081));
        ret.add(new Channel(" 29", "UHF", 2137));
        ret.add(new Channel(" 31", "UHF", 2193));
        ret.add(new Channel(" 33", "UHF", 2249));
        ret.add(new Channel(" 35", "UHF", 2305));
        ret.add(new Channel(" 37", "UHF", 2361));
        ret.add(new Channel(" 39", "UHF", 2417));
        ret.add(new Channel(" 41", "UHF", 2473));
        return ret;
    }

    /**
     * Full table for standard 1, with a 28 step in the UHF part. Region 0 gives 55 rows, region 1
     * gives 50, and any other value gives 36. Its tiers end at 3117 and 3257, not at the 3133 and
     * 3421 of the 32-step tables.
     */
    public static ArrayList<Channel> getVhfUhfSpecialChannels(int regionType) {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("---", "---", 0));
        // The VHF rows are not evenly spaced. 5A at 553 comes 148 below 06, the next rows step by
        // 28 up to 9A at 813, and 10 is only 24 above that.
        ret.add(new Channel(" 5A", "VHF", 553));
        ret.add(new Channel(" 06", "VHF", 701));
        ret.add(new Channel(" 07", "VHF", 729));
        ret.add(new Channel(" 08", "VHF", 757));
        ret.add(new Channel(" 09", "VHF", 785));
        ret.add(new Channel(" 9A", "VHF", 813));
        ret.add(new Channel(" 10", "VHF", 837));
        // Each N row sits just 4 above the plain row of the same number, 837 and 841, then 865 and
        // 869. The frequencies still rise, so indexOfFrequency tells them apart.
        ret.add(new Channel("10N", "VHF", 841));
        ret.add(new Channel(" 11", "VHF", 865));
        ret.add(new Channel("11N", "VHF", 869));
        ret.add(new Channel(" 12", "VHF", 897));
        // UHF starts at label 27 and at 2081. Each later label adds 28, so 50 reaches 2081 + 23 ×
        // 28 = 2725.
        ret.add(new Channel(" 27", "UHF", 2081));
        ret.add(new Channel(" 28", "UHF", 2109));
        ret.add(new Channel(" 29", "UHF", 2137));
        ret.add(new Channel(" 30", "UHF", 2165));
        ret.add(new Channel(" 31", "UHF", 2193));
        ret.add(new Channel(" 32", "UHF", 2221));
        ret.add(new Channel(" 33", "UHF", 2249));
        ret.add(new Channel(" 34", "UHF", 2277));
        ret.add(new Channel(" 35", "UHF", 2305));
        ret.add(new Channel(" 36", "UHF", 2333));
        ret.add(new Channel(" 37", "UHF", 2361));
        ret.add(new Channel(" 38", "UHF", 2389));
        ret.add(new Channel(" 39", "UHF", 2417));
        ret.add(new Channel(" 40", "UHF", 2445));
        ret.add(new Channel(" 41", "UHF", 2473));
        ret.add(new Channel(" 42", "UHF", 2501));
        ret.add(new Channel(" 43", "UHF", 2529));
        ret.add(new Channel(" 44", "UHF", 2557));
        ret.add(new Channel(" 45", "UHF", 2585));
        ret.add(new Channel(" 46", "UHF", 2613));
        ret.add(new Channel(" 47", "UHF", 2641));
        ret.add(new Channel(" 48", "UHF", 2669));
        ret.add(new Channel(" 49", "UHF", 2697));
        ret.add(new Channel(" 50", "UHF", 2725));
        // Regions 0 and 1 add 51 to 64, fourteen rows ending at 3117.
        if (regionType == 1 || regionType == 0) {
            ret.add(new Channel(" 51", "UHF", 2753));
            ret.add(new Channel(" 52", "UHF", 2781));
            ret.add(new Channel(" 53", "UHF", 2809));
            ret.add(new Channel(" 54", "UHF", 2837));
            ret.add(new Channel(" 55", "UHF", 2865));
            ret.add(new Channel(" 56", "UHF", 2893));
            ret.add(new Channel(" 57", "UHF", 2921));
            ret.add(new Channel(" 58", "UHF", 2949));
            ret.add(new Channel(" 59", "UHF", 2977));
            ret.add(new Channel(" 60", "UHF", 3005));
            ret.add(new Channel(" 61", "UHF", 3033));
            ret.add(new Channel(" 62", "UHF", 3061));
            ret.add(new Channel(" 63", "UHF", 3089));
            ret.add(new Channel(" 64", "UHF", 3117));
        }
        // Region 0 alone adds 65 to 69, five rows ending at 3257.
        if (regionType == 0) {
            ret.add(new Channel(" 65", "UHF", 3145));
            ret.add(new Channel(" 66", "UHF", 3173));
            ret.add(new Channel(" 67", "UHF", 3201));
            ret.add(new Channel(" 68", "UHF", 3229));
            ret.add(new Channel(" 69", "UHF", 3257));
        }
        return ret;
    }

    /**
     * Maps a standard number to its eight-entry list of alternate channels, with no placeholder
     * and no region. Every frequency in these lists also appears in the base tier of the table
     * that getChannelsByStandardAndRegion returns for the same number. Changing one table's
     * frequencies without the other breaks that match.
     */
    public static ArrayList<Channel> getChannelsByStandard(int standard) {
        switch (standard) {
            case 0: return getDefaultChannels();
            case 1: return getUhfOddChannels();
            case 2: return getUhfCChannelsRegionB();
            case 3: return getUhfCChannelsOnly();
            case 4: return getUhfEvenChannels();
            case 5: return getUhfCChannelsRegionC();
            case 6: return getUhfOddLowChannels();
            case 7: return getDsZChannels();
            case 8: return getCatvChannels();
            // Negative numbers and numbers above 8 get the standard-0 list, the same as case 0.
            default: return getDefaultChannels();
        }
    }

    /**
     * The eight odd C channels from C21 at 1885 to C35 at 2333, 64 apart. Case 0 and the default
     * above both return this list.
     */
    public static ArrayList<Channel> getDefaultChannels() {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("C21", "UHF", 1885));
        ret.add(new Channel("C23", "UHF", 1949));
        ret.add(new Channel("C25", "UHF", 2013));
        ret.add(new Channel("C27", "UHF", 2077));
        ret.add(new Channel("C29", "UHF", 2141));
        ret.add(new Channel("C31", "UHF", 2205));
        ret.add(new Channel("C33", "UHF", 2269));
        ret.add(new Channel("C35", "UHF", 2333));
        return ret;
    }

    /**
     * Full table for standard 0: the placeholder, S and C bands stepping by 28, a HPB run stepping
     * by 32, and then UHF. Region 0 gives 87 rows, region 1 gives 78, and any other value gives
     * 66.
     */
    public static ArrayList<Channel> getMultiBandChannels(int regionType) {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("---", "---", 0));
        ret.add(new Channel("S01", "MB", 421));
        ret.add(new Channel("S02", "MB", 449));
        ret.add(new Channel("S03", "MB", 477));
        ret.add(new Channel("S04", "MB", 505));
        ret.add(new Channel("S05", "MB", 533));
        ret.add(new Channel("S06", "MB", 561));
        ret.add(new Channel("S07", "MB", 589));
        ret.add(new Channel("S08", "MB", 617));
        ret.add(new Channel("S09", "MB", 645));
        ret.add(new Channel("S10", "MB", 673));
        // The 28 step carries straight on from S10 at 673 to C05 at 701, and later to S11 at 925.
        ret.add(new Channel("C05", "BIII", 701));
        ret.add(new Channel("C06", "BIII", 729));
        ret.add(new Channel("C07", "BIII", 757));
        ret.add(new Channel("C08", "BIII", 785));
        ret.add(new Channel("C09", "BIII", 813));
        ret.add(new Channel("C10", "BIII", 841));
        ret.add(new Channel("C11", "BIII", 869));
        ret.add(new Channel("C12", "BIII", 897));
        // S11 to S14 run from 925 to 1009 in steps of 28.
        ret.add(new Channel("S11", "UB", 925));
        ret.add(new Channel("S12", "UB", 953));
        ret.add(new Channel("S13", "UB", 981));
        ret.add(new Channel("S14", "UB", 1009));
        // The labels go from S14 to S19 and the frequency from 1009 to 1149, exactly five steps of
        // 28. No row holds the values in between, so indexOfFrequency returns 0 for them.
        ret.add(new Channel("S19", "UB", 1149));
        ret.add(new Channel("S20", "UB", 1177));
        // S21 is 36 above S20, and the HPB rows after it step by 32 up to S33 at 1597.
        ret.add(new Channel("S21", "HPB", 1213));
        ret.add(new Channel("S22", "HPB", 1245));
        ret.add(new Channel("S23", "HPB", 1277));
        ret.add(new Channel("S24", "HPB", 1309));
        ret.add(new Channel("S25", "HPB", 1341));
        ret.add(new Channel("S26", "HPB", 1373));
        ret.add(new Channel("S27", "HPB", 1405));
        ret.add(new Channel("S28", "HPB", 1437));
        ret.add(new Channel("S29", "HPB", 1469));
        ret.add(new Channel("S30", "HPB", 1501));
        ret.add(new Channel("S31", "HPB", 1533));
        ret.add(new Channel("S32", "HPB", 1565));
        ret.add(new Channel("S33", "HPB", 1597));
        // UHF starts at 1885 with a step of 32 and reaches C48 at 2749 in the base tier.
        ret.add(new Channel("C21", "UHF", 1885));
        ret.add(new Channel("C22", "UHF", 1917));
        ret.add(new Channel("C23", "UHF", 1949));
        ret.add(new Channel("C24", "UHF", 1981));
        ret.add(new Channel("C25", "UHF", 2013));
        ret.add(new Channel("C26", "UHF", 2045));
        ret.add(new Channel("C27", "UHF", 2077));
        ret.add(new Channel("C28", "UHF", 2109));
        ret.add(new Channel("C29", "UHF", 2141));
        ret.add(new Channel("C30", "UHF", 2173));
        ret.add(new Channel("C31", "UHF", 2205));
        ret.add(new Channel("C32", "UHF", 2237));
        ret.add(new Channel("C33", "UHF", 2269));
        ret.add(new Channel("C34", "UHF", 2301));
        ret.add(new Channel("C35", "UHF", 2333));
        ret.add(new Channel("C36", "UHF", 2365));
        ret.add(new Channel("C37", "UHF", 2397));
        ret.add(new Channel("C38", "UHF", 2429));
        ret.add(new Channel("C39", "UHF", 2461));
        ret.add(new Channel("C40", "UHF", 2493));
        ret.add(new Channel("C41", "UHF", 2525));
        ret.add(new Channel("C42", "UHF", 2557));
        ret.add(new Channel("C43", "UHF", 2589));
        ret.add(new Channel("C44", "UHF", 2621));
        ret.add(new Channel("C45", "UHF", 2653));
        ret.add(new Channel("C46", "UHF", 2685));
        ret.add(new Channel("C47", "UHF", 2717));
        ret.add(new Channel("C48", "UHF", 2749));
        // Regions 0 and 1 add C49 to C60, which end at 3133.
        if (regionType == 1 || regionType == 0) {
            ret.add(new Channel("C49", "UHF", 2781));
            ret.add(new Channel("C50", "UHF", 2813));
            ret.add(new Channel("C51", "UHF", 2845));
            ret.add(new Channel("C52", "UHF", 2877));
            ret.add(new Channel("C53", "UHF", 2909));
            ret.add(new Channel("C54", "UHF", 2941));
            ret.add(new Channel("C55", "UHF", 2973));
            ret.add(new Channel("C56", "UHF", 3005));
            ret.add(new Channel("C57", "UHF", 3037));
            ret.add(new Channel("C58", "UHF", 3069));
            ret.add(new Channel("C59", "UHF", 3101));
            ret.add(new Channel("C60", "UHF", 3133));
        }
        // Region 0 alone adds C61 to C69, which end at 3421.
        if (regionType == 0) {
            ret.add(new Channel("C61", "UHF", 3165));
            ret.add(new Channel("C62", "UHF", 3197));
            ret.add(new Channel("C63", "UHF", 3229));
            ret.add(new Channel("C64", "UHF", 3261));
            ret.add(new Channel("C65", "UHF", 3293));
            ret.add(new Channel("C66", "UHF", 3325));
            ret.add(new Channel("C67", "UHF", 3357));
            ret.add(new Channel("C68", "UHF", 3389));
            ret.add(new Channel("C69", "UHF", 3421));
        }
        return ret;
    }

    /**
     * Returns the same eight rows as getDefaultChannels, for standard 2. They match the odd C rows
     * of getBand3Channels.
     */
    public static ArrayList<Channel> getUhfCChannelsRegionB() {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("C21", "UHF", 1885));
        ret.add(new Channel("C23", "UHF", 1949));
        ret.add(new Channel("C25", "UHF", 2013));
        ret.add(new Channel("C27", "UHF", 2077));
        ret.add(new Channel("C29", "UHF", 2141));
        ret.add(new Channel("C31", "UHF", 2205));
        ret.add(new Channel("C33", "UHF", 2269));
        ret.add(new Channel("C35", "UHF", 2333));
        return ret;
    }

    /**
     * Full table for standard 2: the placeholder, ten rows labelled 4 to 13 stepping by 32 from
     * 701 to 989, then C21 onward. Region 0 gives 60 rows, region 1 gives 51, and any other value
     * gives 39.
     */
    public static ArrayList<Channel> getBand3Channels(int regionType) {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("---", "---", 0));
        ret.add(new Channel("  4", "BIII", 701));
        ret.add(new Channel("  5", "BIII", 733));
        ret.add(new Channel("  6", "BIII", 765));
        ret.add(new Channel("  7", "BIII", 797));
        ret.add(new Channel("  8", "BIII", 829));
        ret.add(new Channel("  9", "BIII", 861));
        ret.add(new Channel(" 10", "BIII", 893));
        // Labels 11 and 12 carry the band "ESP" while their neighbours carry "BIII". The 32 step
        // does not change across them: 893, 925, 957, 989.
        ret.add(new Channel(" 11", "ESP", 925));
        ret.add(new Channel(" 12", "ESP", 957));
        ret.add(new Channel(" 13", "BIII", 989));
        // After 13 at 989, UHF starts again at 1885 and runs in steps of 32 to C48 at 2749.
        ret.add(new Channel("C21", "UHF", 1885));
        ret.add(new Channel("C22", "UHF", 1917));
        ret.add(new Channel("C23", "UHF", 1949));
        ret.add(new Channel("C24", "UHF", 1981));
        ret.add(new Channel("C25", "UHF", 2013));
        ret.add(new Channel("C26", "UHF", 2045));
        ret.add(new Channel("C27", "UHF", 2077));
        ret.add(new Channel("C28", "UHF", 2109));
        ret.add(new Channel("C29", "UHF", 2141));
        ret.add(new Channel("C30", "UHF", 2173));
        ret.add(new Channel("C31", "UHF", 2205));
        ret.add(new Channel("C32", "UHF", 2237));
        ret.add(new Channel("C33", "UHF", 2269));
        ret.add(new Channel("C34", "UHF", 2301));
        ret.add(new Channel("C35", "UHF", 2333));
        ret.add(new Channel("C36", "UHF", 2365));
        ret.add(new Channel("C37", "UHF", 2397));
        ret.add(new Channel("C38", "UHF", 2429));
        ret.add(new Channel("C39", "UHF", 2461));
        ret.add(new Channel("C40", "UHF", 2493));
        ret.add(new Channel("C41", "UHF", 2525));
        ret.add(new Channel("C42", "UHF", 2557));
        ret.add(new Channel("C43", "UHF", 2589));
        ret.add(new Channel("C44", "UHF", 2621));
        ret.add(new Channel("C45", "UHF", 2653));
        ret.add(new Channel("C46", "UHF", 2685));
        ret.add(new Channel("C47", "UHF", 2717));
        ret.add(new Channel("C48", "UHF", 2749));
        // Regions 0 and 1 add C49 to C60, which end at 3133.
        if (regionType == 1 || regionType == 0) {
            ret.add(new Channel("C49", "UHF", 2781));
            ret.add(new Channel("C50", "UHF", 2813));
            ret.add(new Channel("C51", "UHF", 2845));
            ret.add(new Channel("C52", "UHF", 2877));
            ret.add(new Channel("C53", "UHF", 2909));
            ret.add(new Channel("C54", "UHF", 2941));
            ret.add(new Channel("C55", "UHF", 2973));
            ret.add(new Channel("C56", "UHF", 3005));
            ret.add(new Channel("C57", "UHF", 3037));
            ret.add(new Channel("C58", "UHF", 3069));
            ret.add(new Channel("C59", "UHF", 3101));
            ret.add(new Channel("C60", "UHF", 3133));
        }
        // Region 0 alone adds C61 to C69, which end at 3421.
        if (regionType == 0) {
            ret.add(new Channel("C61", "UHF", 3165));
            ret.add(new Channel("C62", "UHF", 3197));
            ret.add(new Channel("C63", "UHF", 3229));
            ret.add(new Channel("C64", "UHF", 3261));
            ret.add(new Channel("C65", "UHF", 3293));
            ret.add(new Channel("C66", "UHF", 3325));
            ret.add(new Channel("C67", "UHF", 3357));
            ret.add(new Channel("C68", "UHF", 3389));
            ret.add(new Channel("C69", "UHF", 3421));
        }
        return ret;
    }

    //Todas las UHF de region c empiezan en 1885
    public static ArrayList<Channel> getUhfCChannelsRegionC() {
        // Returns the same eight odd C rows again, for standard 5. They match the odd C rows of
        // getLChannels.
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("C21", "UHF", 1885));
        ret.add(new Channel("C23", "UHF", 1949));
        ret.add(new Channel("C25", "UHF", 2013));
        ret.add(new Channel("C27", "UHF", 2077));
        ret.add(new Channel("C29", "UHF", 2141));
        ret.add(new Channel("C31", "UHF", 2205));
        ret.add(new Channel("C33", "UHF", 2269));
        ret.add(new Channel("C35", "UHF", 2333));
        return ret;
    }

    /**
     * Full table for standard 5: the placeholder, L05 to L10 stepping by 32 from 704, then C21
     * onward. Region 0 gives 56 rows, region 1 gives 47, and any other value gives 35.
     */
    public static ArrayList<Channel> getLChannels(int regionType) {
        ArrayList<Channel> ret = new ArrayList<>();
        ret.add(new Channel("---", "---", 0));
        // The L run starts at 704, 3 above the 701 used by several other tables, so none of its
        // six values appear in those tables.
        ret.add(new Channel("L05", "VHF", 704));
        ret.add(new Channel("L06", "VHF", 736));
        ret.add(new Channel("L07", "VHF", 768));
        ret.add(new Channel("L08", "VHF", 800));
        ret.add(new Channel("L09", "VHF", 832));
        ret.add(new Channel("L10", "VHF", 864));
        ret.add(new Channel("C21", "UHF", 1885));
        ret.add(new Channel("C22", "UHF", 1917));
        ret.add(new Channel("C23", "UHF", 1949));
        ret.add(new Channel("C24", "UHF", 1981));
        ret.add(new Channel("C25", "UHF", 2013));
        ret.add(new Channel("C26", "UHF", 2045));
        ret.add(new Channel("C27", "UHF", 2077));
        ret.add(new Channel("C28", "UHF", 2109));
        ret.add(new Channel("C29", "UHF", 2141));
        ret.add(new Channel("C30", "UHF", 2173));
        ret.add(new Channel("C31", "UHF", 2205));
        ret.add(new Channel("C32", "UHF", 2237));
        ret.add(new Channel("C33", "UHF", 2269));
        ret.add(new Channel("C34", "UHF", 2301));
        ret.add(new Channel("C35", "UHF", 2333));
        ret.add(new Channel("C36", "UHF", 2365));
        ret.add(new Channel("C37", "UHF", 2397));
        ret.add(new Channel("C38", "UHF", 2429));
        ret.add(new Channel("C39", "UHF", 2461));
        ret.add(new Channel("C40", "UHF", 2493));
        ret.add(new Channel("C41", "UHF", 2525));
        ret.add(new Channel("C42", "UHF", 2557));
        ret.add(new Channel("C43", "UHF", 2589));
        ret.add(new Channel("C44", "UHF", 2621));
        ret.add(new Channel("C45", "UHF", 2653));
        ret.add(new Channel("C46", "UHF", 2685));
        ret.add(new Channel("C47", "UHF", 2717));
        ret.add(new Channel("C48", "UHF", 2749));
        // Regions 0 and 1 add C49 to C60, which end at 3133.
        if (regionType == 1 || regionType == 0) {
            ret.add(new Channel("C49", "UHF", 2781));
            ret.add(new Channel("C50", "UHF", 2813));
            ret.add(new Channel("C51", "UHF", 2845));
            ret.add(new Channel("C52", "UHF", 2877));
            ret.add(new Channel("C53", "UHF", 2909));
            ret.add(new Channel("C54", "UHF", 2941));
            ret.add(new Channel("C55", "UHF", 2973));
            ret.add(new Channel("C56", "UHF", 3005));
            ret.add(new Channel("C57", "UHF", 3037));
            ret.add(new Channel("C58", "UHF", 3069));
            ret.add(new Channel("C59", "UHF", 3101));
            ret.add(new Channel("C60", "UHF", 3133));
        }
        // Region 0 alone adds C61 to C69, which end at 3421.
        if (regionType == 0) {
            ret.add(new Channel("C61", "UHF", 3165));
            ret.add(new Channel("C62", "UHF", 3197));
            ret.add(new Channel("C63", "UHF", 3229));
            ret.add(new Channel("C64", "UHF", 3261));
            ret.add(new Channel("C65", "UHF", 3293));
            ret.add(new Channel("C66", "UHF", 3325));
            ret.add(new Channel("C67", "UHF", 3357));
            ret.add(new Channel("C68", "UHF", 3389));
            ret.add(new Channel("C69", "UHF", 3421));
        }
        return ret;
    }
    //Funcion que devuelve los canales segun el standard y la region
    public static ArrayList<Channel> getChannelsByStandardAndRegion(int standard, int region) {
        // The region number is passed on unchanged to the chosen getter, which applies the tier
        // rule: 0 gives every tier, 1 gives two tiers, and anything else gives the base only.
        switch (standard) {
            case 0: return getMultiBandChannels(region);
            case 1: return getVhfUhfSpecialChannels(region);
            case 2: return getBand3Channels(region);
            case 3: return getCChannels(region);
            case 4: return getUhfVhfChannels(region);
            case 5: return getLChannels(region);
            case 6: return getVhfUhfChannels(region);
            case 7: return getDsChannels(region);
            case 8: return getCatvFullChannels(region);
            // Standards outside 0 to 8 get the standard-0 table, just as in getChannelsByStandard.
            default: return getMultiBandChannels(region);
        }
    }

    public static int getSpacingForStandard(int standard) {//Devuelve el spacing segun el standard seleccionado
        // The returned value is half the gap between adjacent rows of the matching full table in
        // most cases. Standard 4 and 8 tables step by 24 and get 12, and the 32-step tables of
        // standards 2, 3, 5, 6 and 7 get 16. Standard 1's UHF steps by 28 and gets 14.
        switch (standard) {
            case 0:
            // Standard 0 gets 14 as well. That is half the 28 step of its S and C05 to C12 rows,
            // although its C21 onward rows step by 32.
            case 1: return 14;
            case 4:
            case 8: return 12;
            // Every other value gets 16, including standards 2, 3, 5, 6, 7, negatives and numbers
            // above 8.
            default: return 16;
        }
    }
}
