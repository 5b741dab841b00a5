/*
 * Creates, copies, pushes onto and pops from fixed eight-slot card lists; pop on an empty list
 * does nothing.
 */
package unnamed;

/**
 * Small card list helpers. Element 0 holds the count; at most 7 cards fit.
 */
public final class CardStack {
  public static final int[] create() {
    int[] stack = new int[8];
    stack[0] = 0;
    return stack;
  }

  public static final int[] copy(int[] src) {
    int[] dst = new int[8];
    dst[0] = src[0];

    for (int i = 1; i <= dst[0]; i++) {
      dst[i] = src[i];
    }

    return dst;
  }

  public static final int size(int[] stack) {
    return stack[0];
  }

  public static final void pop(int[] stack) {
    if (stack[0] > 0) {
      stack[0]--;
    }
  }

  /**
   * Returns false, leaving the list unchanged, when it is full or card is -1.
   */
  public static final boolean push(int[] stack, int card) {
    if (stack[0] != 7) {
      if (card == -1) {
        return false;
      }

      stack[0]++;
      stack[stack[0]] = card;
      return true;
    }

    return false;
  }
}
