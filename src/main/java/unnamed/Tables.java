package unnamed;

public final class Tables {
  /**
   * Thirteen entries, one per resource type: how many resources of that type there are.
   */
  public static final int[] resourceCounts =
      new int[] {0, 101, 9, 0, 0, 3, 12, 0, 0, 0, 0, 0, 0};

  /**
   * The flags of every resource, type after type; entries must stay in this order.
   */
  public static final byte[] resourceFlags = new byte[] {0, 2, 6, 6, 68, 68, 6, 6, 6, 68, 68, 68, 68, 100, 100, 100, 100, 100, 100, 100,
      100, 100, 100, 100, 100, 100, 100, 68, 68, 68, 68, 100, 68, 68, 68, 68, 68, 68, 100, 100, 68, 68, 68, 68,
      68, 68, 68, 100, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 100, 100, 100, 100, 100, 100, 100, 100,
      68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68,
      68, 68, 68, 68, 68, 0, 2, 2, 2, 2, 2, 2, 2, 2, 0, 68, 68, 0, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68};

  public static String[] tableNames;
  /**
   * Values at the same index in minStartChips, maxStartChips and tableNames belong together, so
   * all three arrays must keep the same length.
   */
  public static final int[] minStartChips = new int[]{2000, 1700, 2000};
  public static final int[] maxStartChips = new int[]{1250, 2300, 2750};

  public static final void initTableNames() {
    tableNames = new String[]{
        Strings.getText(159),
        Strings.getText(160),
        Strings.getText(161)
    };
  }
}
