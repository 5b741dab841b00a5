/*
 * Packs a rank 0–12 and suit 0–3 into rank*4 + suit, giving -1 when out of range, and splits it
 * back.
 */
package unnamed;

public final class Cards {
    public static final int cardIndex(int rank, int suit) {
        return (0 <= rank && rank < 13 && 0 <= suit && suit < 4) ? (rank * 4 + suit) : -1;
    }

    public static final int rankOf(int card) {
        return card / 4;
    }

    public static final int suitOf(int card) {
        return card % 4;
    }
}
