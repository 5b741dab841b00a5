/*
 * Rates a two-card hand against the board cards in integer points. Rank matches with the board,
 * four of a suit, and runs of ranks that use a hand card each add a fixed weight, and the sum is
 * scaled down by the number of unseen cards. Ranks 0 to 12 and suits 0 to 3 come from Cards.rankOf
 * and Cards.suitOf.
 */
package unnamed;

public final class HandScorer {
  public static final int score(int card1, int card2, int[] board) {
    int[] cards = CardStack.create();
    int score = 0;
    int highRank = 0;
    // Holds the last board rank seen twice, or -1 if the board has no pair; highRank starts at 0
    // even for an empty board.
    int pairRank = -1;
    int boardCount = board[0];
    int[] suitCnt = new int[4];
    int[] rankCnt = new int[13];

    CardStack.push(cards, card1);
    CardStack.push(cards, card2);

    // Board cards beyond what fits in 7 slots with the two cards are dropped silently.
    for (int i = 0; i < board[0]; i++) {
      CardStack.push(cards, board[i + 1]);
    }

    // Counts only the board cards, slots 3 onward; the two hand cards are left out of rankCnt and
    // suitCnt.
    for (int i = 2; i < cards[0]; i++) {
      int rank;
      if ((rank = Cards.rankOf(cards[i + 1])) > highRank) {
        highRank = rank;
      }

      rankCnt[rank]++;

      if (rankCnt[rank] > 1) {
        pairRank = rank;
      }

      suitCnt[Cards.suitOf(cards[i + 1])]++;
    }

    // Unpaired hand cards score each on its own against the board.
    if (Cards.rankOf(cards[1]) != Cards.rankOf(cards[2])) {
      for (int i = 0; i < 2; i++) {
        int other = i == 0 ? 1 : 0;
        int rank;

        if ((rank = Cards.rankOf(cards[i + 1])) > highRank) {
          score += 2763;
        } else if ((highRank > Cards.rankOf(cards[other + 1]))
            && (highRank > rank)
            && (rankCnt[Cards.rankOf(cards[other + 1])] > 0)
            && (rankCnt[rank] == 0)) {
          score += 2916;
        } else if ((rank < highRank) && rankCnt[rank] == 0) {
          score += 1842;
        } else if ((rankCnt[rank] == 1) && (pairRank < rank)) {
          // rankCnt[rank] is 1 here, so this always adds 1944.
          score += 972 * (3 - rankCnt[rank]);
        } else if ((rankCnt[rank] == 2) && (pairRank == rank)) {
          score += 2916 * (boardCount - 2);
        }
      }
    } else {
      // A hand pair whose rank is also on the board scores only when the board is unpaired; a pair
      // not on the board gets 2026, plus a bonus when it outranks every board card on an unpaired
      // board.
      if (rankCnt[Cards.rankOf(cards[1])] != 0) {
        if (pairRank == -1) {
          score += 2763 * (boardCount - 1);
        }
      } else {
        score += 2026;

        if ((highRank < Cards.rankOf(cards[1])) && (pairRank == -1)) {
          score += 768 * boardCount;
        }
      }
    }

    int[] handSuitCnt = new int[] {0, 0, 0, 0};
    int[] handSuitHigh = new int[4];

    for (int i = 0; i < 2; i++) {
      handSuitCnt[Cards.suitOf(cards[i + 1])]++;
      // When both hand cards share a suit, the second card's rank overwrites the first.
      handSuitHigh[Cards.suitOf(cards[i + 1])] = Cards.rankOf(cards[i + 1]);
    }

    for (int i = 0; i < 4; i++) {
      // Four of a suit across board and hand. With one hand card it scores by that card's rank, so
      // rank 12 gives (512 + 6144 / 13) * 9 = 984 * 9 = 8856; with two hand cards it scores a flat
      // 9216.
      if (suitCnt[i] + handSuitCnt[i] == 4) {
        if (handSuitCnt[i] == 1) {
          score += (512 + (512 * handSuitHigh[i]) / 13) * 9;
        } else if (handSuitCnt[i] == 2) {
          score += 9216;
        }
      }
    }

    // straightLen counts the current run of ranks held, and the Wild counters count a run that
    // allows one missing rank inside it; the connection counters count ranks in those runs
    // supplied only by the hand.
    int straightLen = 0;
    int straightLenWild = 0;
    int connectionLen = 0;
    int connectionLenWild = 0;
    int firstHoleRank = Cards.rankOf(cards[1]);
    int secondHoleRank = Cards.rankOf(cards[2]);

    // Seeds the counters for rank 12 so a run can continue from rank 12 into rank 0.
    if (rankCnt[12] != 0) {
      straightLen++;
    } else if ((firstHoleRank != 12) && (secondHoleRank != 12)) {
      straightLenWild = 1;
    } else {
      straightLen++;
      connectionLen++;
    }

    for (int i = 0; i < 13; i++) {
      if (rankCnt[i] != 0) {
        straightLen++;
        straightLenWild++;
      } else if ((firstHoleRank == i) || (secondHoleRank == i)) {
        straightLen++;
        straightLenWild++;
        connectionLen++;
        connectionLenWild++;
      } else {
        // At each missing rank, a gapped run of five or more that includes a hand-only rank
        // scores. The next gapped run then starts from the run just closed plus this gap.
        if ((straightLenWild >= 5) && (connectionLenWild != 0)) {
          if (connectionLenWild == 1) {
            score += 2864;
          } else {
            score += 4096;
          }
        }

        if (i == 12) {
          straightLenWild = straightLen;
          connectionLenWild = connectionLen;
        } else {
          straightLenWild = straightLen + 1;
          connectionLenWild = connectionLen;
        }

        straightLen = 0;
        connectionLen = 0;
      }
    }

    // Scores the run still open when the loop ends at rank 12.
    if ((straightLenWild >= 5) && (connectionLenWild != 0)) {
      if (connectionLenWild == 1) {
        score += 2864;
      } else {
        score += 4096;
      }
    }

    // Divides by unseen cards: with 5 board cards, 7 cards are known and the score is over 43.
    return score / (50 - cards[0]);
  }
}
