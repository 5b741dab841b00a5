/*
 * Keeps a 52-card deck in one int array, split into a dealt front and an undealt back with pile[0]
 * as the boundary. Dealing, whether random (dealRandom), targeted (take) or rank-biased
 * (pickCard), swaps the chosen card into slot 1 + pile[0] and advances the boundary; remove
 * reverses this. Cards are numbered 0 to 51, and ranks come from Cards.rankOf. Every method except
 * create and randomBelow is static synchronized on the CardPile class, so calls from different
 * threads run one at a time.
 */
package unnamed;

/**
 * Deck helpers. Element 0 holds the number of cards already dealt; the 52
 * cards follow, the dealt ones first.
 */
public final class CardPile {
  public static final int[] create() {
    int[] cards = new int[53];
    cards[0] = 0;

    for (int i = 0; i < 52; i++) {
      cards[1 + i] = i;
    }

    return cards;
  }

  public static final synchronized void clear(int[] pile) {
    pile[0] = 0;
  }

  /**
   * Fisher–Yates: slot i swaps with a random slot from i to 51, and then every card counts as
   * undealt again.
   */
  public static final synchronized void shuffle(int[] pile) {
    for (int i = 0; i < 52; i++) {
      int j = i + randomBelow(52 - i);
      int card = pile[1 + j];
      pile[1 + j] = pile[1 + i];
      pile[1 + i] = card;
    }

    pile[0] = 0;
  }

  public static final synchronized int draw(int[] pile) {
    return dealRandom(pile);
  }

  /**
   * Returns the card's position counted from slot 1, searching only the undealt part; a dealt card
   * gives -1.
   */
  public static final synchronized int indexOf(int[] pile, int card) {
    int i = pile[0];

    while ((i < 52) && (card != pile[1 + i])) {
      i++;
    }

    return i < 52 ? i : -1;
  }

  private static final synchronized int indexOfDealt(int[] pile, int card) {
    int i = 0;

    while ((i < pile[0]) && (card != pile[1 + i])) {
      i++;
    }

    // Searches only the dealt part; a card not yet dealt yields -1.
    return i < pile[0] ? i : -1;
  }

  /**
   * Marks every card held in a CardStack as dealt; take skips cards that are already dealt.
   */
  public static final synchronized void addAll(int[] pile, int[] cards) {
    for (int i = 1; i <= CardStack.size(cards); i++) {
      take(pile, cards[i]);
    }
  }

  /**
   * Returns card even when it was not found undealt, and in that case the pile is unchanged.
   */
  public static final synchronized int take(int[] pile, int card) {
    int i = indexOf(pile, card);

    if (i != -1) {
      int found = pile[1 + i];
      pile[1 + i] = pile[1 + pile[0]];
      pile[1 + pile[0]] = found;
      pile[0]++;
    }

    return card;
  }

  /**
   * Needs at least one undealt card: with pile[0] at 52, randomBelow(0) throws ArithmeticException
   * from its modulo.
   */
  public static final synchronized int dealRandom(int[] pile) {
    int i = pile[0] + randomBelow(52 - pile[0]);
    int card = pile[1 + i];
    pile[1 + i] = pile[1 + pile[0]];
    pile[1 + pile[0]] = card;
    pile[0]++;

    return card;
  }

  /**
   * Starts at a random undealt slot and walks forward, wrapping from the end back to the first
   * undealt slot, so each undealt card is checked once. Mode 0 first looks for ranks 9 to 12 (or a
   * pairing with otherCard), mode 1 goes straight to the looser search, and any other mode deals
   * at random; otherCard -1 means there is none.
   */
  public static final synchronized int pickCard(int[] pile, int mode, int otherCard) {
    int i = pile[0] + randomBelow(52 - pile[0]);

    switch (mode) {
    case 0:
      if (otherCard == -1) {
        int j = i;

        do {
          int rank = Cards.rankOf(pile[1 + j]);

          if ((9 <= rank) && (rank <= 12)) {
            return take(pile, pile[1 + j]);
          }

          if (++j >= 52) {
            j = pile[0];
          }
        } while (j != i);
      } else {
        int otherRank = Cards.rankOf(otherCard);
        int j = i;

        do {
          int rank = Cards.rankOf(pile[1 + j]);

          // Matches the other card's rank when rank 9 or above, or pairs rank 12 with rank 10 or
          // above either way.
          if (((rank == otherRank) && (rank >= 9))
              || ((rank == 12) && (otherRank >= 10))
              || ((otherRank == 12) && (rank >= 10))) {
            return take(pile, pile[1 + j]);
          }

          if (++j >= 52) {
            j = pile[0];
          }
        } while (j != i);
      }
      break;
    case 1:
      break;
    default:
      return dealRandom(pile);
    }

    // Modes 0 and 1 end up here; mode 0 only after its narrower search failed
    if (otherCard == -1) {
      int j = i;

      do {
        if (8 <= Cards.rankOf(pile[1 + j])) {
          return take(pile, pile[1 + j]);
        }

        if (++j >= 52) {
          j = pile[0];
        }
      } while (j != i);
    } else {
      int j = i;
      int otherRank = Cards.rankOf(otherCard);

      do {
        int rank = Cards.rankOf(pile[1 + j]);

        // Once the other card's rank is 8 or above every card matches, so the first card visited
        // is taken.
        if (((rank == otherRank) && (rank >= 5))
            || (8 <= rank)
            || (8 <= otherRank)) {
          return take(pile, pile[1 + j]);
        }

        if (++j >= 52) {
          j = pile[0];
        }
      } while (j != i);
    }

    // Reached only if no undealt card passes the test; falls back to a plain random deal.
    return dealRandom(pile);
  }

  /**
   * Undoes a deal: the card is swapped into the last dealt slot and the boundary moves back over
   * it, so it becomes the first undealt card.
   */
  public static final synchronized void remove(int[] pile, int card) {
    int i = indexOfDealt(pile, card);

    if (i != -1) {
      pile[0]--;
      int removed = pile[1 + i];
      pile[1 + i] = pile[1 + pile[0]];
      pile[1 + pile[0]] = removed;
    }
  }

  public static final synchronized int size(int[] pile) {
    return pile[0];
  }

  /**
   * idx counts from 0 at slot 1; positions below size(pile) hold dealt cards.
   */
  public static final synchronized int cardAt(int[] pile, int idx) {
    return pile[1 + idx];
  }

  private static int randomBelow(int max) {
    return RecordStorage.randomBelow(max);
  }
}
