package unnamed;

public final class Tables2 {
    public static String[] names;
    /**
     * Values at the same index in delays, limits and names belong together, so all three arrays
     * must keep the same length.
     */
    public static final int[] delays = new int[]{2000, 1700, 2000};
    public static final int[] limits = new int[]{1250, 2300, 2750};

    public static final void initNames() {
        names = new String[]{
                Strings.getText(159),
                Strings.getText(160),
                Strings.getText(161)
        };
    }
}
