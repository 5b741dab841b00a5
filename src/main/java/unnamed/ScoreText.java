/*
 * Scores and describes poker hands and compares two-card holdings. A hand is an int array whose
 * element 0 is the card count and whose next elements are card numbers, rank*4 + suit as in Cards.
 * scoreHand fills shared static count arrays and returns category*13^5 plus base-13 tie-break
 * ranks, which describeScore and describeHandShort decode with names from initStrings, so
 * initStrings must run first. buildScoreTable scores the board with pairs of cards added, and
 * equity ranks one pair's entry against the other entries in that table.
 */
package unnamed;

public final class ScoreText {
    /**
     * Scratch pile reused by buildScoreTable and equity; each call rebuilds it before reading it.
     */
    private static int[] deck = CardPile.create();

    private static int wins = 0;

    private static int losses = 0;

    private static int ties = 0;

    /**
     * scoreTable[a][b] is the score of the board plus cards a and b, written to both orders;
     * entries still -1 were not scored in the last build.
     */
    private static int[][] scoreTable = new int[52][52];
    public static final boolean[] rankPresent = new boolean[13];
    public static final byte[] rankCounts = new byte[13];
    /**
     * countHistogram[k] counts ranks seen exactly k times; slot 0 goes negative during counting
     * and is never read.
     */
    public static final byte[] countHistogram = new byte[6];
    /**
     * rankGroups[k] holds the highest and second-highest ranks appearing exactly k times, 13
     * meaning none.
     */
    public static final byte[][] rankGroups = new byte[6][2];
    public static final byte[] suitCounts = new byte[4];
    public static final byte[] straightFlushHigh = new byte[1];
    private static String[] handNames;
    private static String[] rankNames;
    /**
     * Rank 1 to 169 of each starting pair, lower is stronger: the diagonal holds pocket pairs,
     * entries with the first index higher are suited and those with it lower are offsuit, as
     * startingStrength reads them.
     */
    public static final short strengthTable[][] = {{51, 159, 154, 151, 163, 169, 168, 166, 162, 155, 146, 135, 117}, {105, 52, 142, 138, 148, 161, 167, 165, 160, 153, 144, 133, 109}, {97, 84, 50, 127, 136, 145, 156, 164, 158, 152, 143, 132, 104}, {92, 77, 65, 46, 123, 130, 139, 150, 157, 149, 141, 128, 101}, {110, 90, 70, 63, 36, 121, 126, 134, 140, 147, 137, 125, 113}, {120, 103, 85, 67, 56, 29, 114, 119, 124, 129, 131, 122, 102}, {118, 116, 94, 78, 62, 48, 21, 99, 100, 108, 115, 112, 91}, {111, 107, 106, 88, 68, 54, 40, 17, 73, 80, 83, 81, 76}, {98, 96, 95, 93, 74, 57, 38, 23, 10, 47, 49, 45, 42}, {89, 87, 86, 82, 79, 64, 41, 26, 16, 5, 35, 31, 27}, {75, 72, 71, 69, 66, 61, 43, 25, 15, 13, 3, 20, 18}, {59, 60, 58, 55, 53, 44, 37, 22, 14, 9, 7, 2, 11}, {39, 33, 32, 28, 34, 30, 24, 19, 12, 8, 6, 4, 1}};

    public static final int rankHand(int[] hand) {
        return scoreHand(hand);
    }

    public static final String describeHand(int[] hand) {
        return describeScore(scoreHand(hand));
    }

    public static final int[][] buildScoreTable(int[] hand) {
        // Pairs are pushed onto and popped from workingHand, not hand.
        int[] workingHand = CardStack.copy(hand);
        int i = 0;
        int j;
        for (; i < 52; i++) {
            for (j = 0; j < 52; j++) {
                scoreTable[i][j] = -1;
            }
        }
        CardPile.clear(deck);
        CardPile.addAll(deck, hand);
        // The outer index starts at the pile's size; each pair of positions i<j up to 51 is scored
        // once and mirrored into [b][a], and the -1 check skips pairs already set.
        i = CardPile.size(deck);
        for (; i < 52; i++) {
            CardStack.push(workingHand, CardPile.cardAt(deck, i));
            int cardA = CardPile.cardAt(deck, i);
            j = i + 1;
            for (; j < 52; j++) {
                int cardB = CardPile.cardAt(deck, j);
                if (scoreTable[cardA][cardB] == -1) {
                    CardStack.push(workingHand, CardPile.cardAt(deck, j));

                    scoreTable[cardA][cardB] = rankHand(workingHand);
                    scoreTable[cardB][cardA] = scoreTable[cardA][cardB];
                    CardStack.pop(workingHand);
                }
            }
            // Popping cardA after its inner loop returns workingHand to the board's cards before
            // the next i.
            CardStack.pop(workingHand);
        }
        return scoreTable;
    }

    /**
     * Raises the single-pair equity to the power rounds by repeated multiplyFixed, e.g. rounds 3
     * gives single times single times single; rounds of 1 or less returns single unchanged, and a
     * null table falls back to HandScorer.score.
     */
    public static final int combinedEquity(int cardA, int cardB, int[][] table, int[] hand, int rounds) {
        if (table == null) {
            return HandScorer.score(cardA, cardB, TaskQueue.board);
        }
        int single = equity(cardA, cardB, table, hand);
        int combined = single;
        int round = 0;
        while (round < rounds - 1) {
            combined = GameController.multiplyFixed(combined, single);

            round++;
        }
        return combined;
    }

    // Share of the remaining two-card holdings beaten by the given pair, scaled to 1024 (ties count half).
    public static final int equity(int cardA, int cardB, int[][] table, int[] hand) {
        if (table == null) {
            return HandScorer.score(cardA, cardB, TaskQueue.board);
        }
        // The pair's own entry; the loops then compare it with every pair of positions from the
        // pile's size onward.
        int mine = table[cardA][cardB];
        ties = 0;
        losses = 0;
        wins = 0;
        CardPile.clear(deck);
        CardPile.take(deck, cardA);
        CardPile.take(deck, cardB);
        CardPile.addAll(deck, hand);
        int i = CardPile.size(deck);
        for (; i < 52; i++) {
            int otherA = CardPile.cardAt(deck, i);

            int j = i + 1;
            for (; j < 52; j++) {
                int otherB = CardPile.cardAt(deck, j);

                int their = table[otherA][otherB];
                if (mine > their) wins++;
                else if (mine < their) losses++;
                else ties++;
            }
        }
        int total = wins + losses + ties;
        // Shift binds looser than +, so this is (wins + ties/2) * 1024 / total; e.g. 600 wins, 100
        // ties, 290 losses give 650*1024/990 = 672. Integer halving drops an odd tie, and total
        // must be nonzero.
        return (wins + ties / 2 << 10) / total;
    }

    // Finds the highest straight made of cards of the given suit.
    private static boolean detectStraightFlush(int[] hand, byte[] dest, byte suit) {
        boolean[] flags = rankPresent;
        int i = 0;
        for (; i < 13; i++) {
            flags[i] = false;
        }
        i = 0;
        for (; i < hand[0]; i++) {
            if ((hand[i + 1] & 3) == suit) {
                flags[hand[i + 1] >> 2] = true;
            }
        }
        int run = 0;
        // An ace (rank 12) starts the run at 1 so A-2-3-4-5 counts, ending at rank 3; a real run's
        // high is therefore at least 3, which lets 0 mean none found.
        if (flags[12]) {
            run = 1;
        }
        int high = 0;
        for (int rank = 0; rank < 13; rank++) {
            if (flags[rank]) {
                run++;
                if (run >= 5) high = rank;
            } else {
                run = 0;
            }
        }
        if (high == 0) return false;
        else {
            dest[0] = (byte) high;
            return true;
        }
    }


    /**
     * Adds the top kickers ranks present, skipping the two excluded ranks, as base-13 digits with
     * the highest first; e.g. kickers 2 with ranks 12, 9, 5 present and none excluded gives 12*13
     * + 9 = 165, and kickers 0 gives 0.
     */
    private static int sumKickers(byte[] counts, int kickers, byte[] exclude) {
        int result = 0;
        int i = 12;
        for (int count = kickers; count != 0;) {
            while (counts[i] == 0 || i == exclude[0] || i == exclude[1])
                i--;
            count--;
            result += power(13, count) * i;
            i--;
        }
        return result;
    }

    /**
     * Same base-13 sum as sumKickers over the ranks of one suit, highest first; the scan stops
     * once i reaches 0.
     */
    private static int flushKickers(int[] hand, int count, byte suit) {
        boolean[] flags = rankPresent;
        int i = 0;
        for (; i < 13; i++) {
            flags[i] = false;
        }
        i = 0;
        for (; i < hand[0]; i++) {
            if ((hand[i + 1] & 3) == suit) {
                flags[hand[i + 1] >> 2] = true;
            }
        }
        int sum = 0;
        i = 12;
        for (int j = count; j != 0;) {
            while (!flags[i] && --i != 0 && i >= 0)
                ;
            j--;
            sum += power(13, j) * i;
            if (--i != 0 && i >= 0) continue;
            return sum;
        }
        return sum;
    }

    // Score is the hand category times 13^5 plus the tie-breaking ranks in base 13.
    public static final int scoreHand(int[] hand) {
        // Hands of five or more cards weigh five ranks; smaller hands weigh all of them.
        byte kickers = (byte) (hand[0] < 5 ? hand[0] : 5);
        int straight = 0;
        byte straightHigh = 0;
        int flush = 0;
        byte flushSuit = 0;
        int i = 0;
        for (; i < 13; i++) {
            rankCounts[i] = 0;
        }
        i = 0;
        // The update clause sets slot 1 after the body sets slot 0, so all six groups start as 13,
        // 13.
        for (; i <= 5; rankGroups[i][1] = 13, i++) {
            countHistogram[i] = 0;
            rankGroups[i][0] = 13;
        }
        i = 0;
        for (; i < 4; i++) {
            suitCounts[i] = 0;
        }
        i = 0;
        for (; i < hand[0]; i++) {
            byte rank = (byte) (hand[i + 1] >> 2);
            byte suit = (byte) (hand[i + 1] & 3);
            rankCounts[rank]++;
            suitCounts[suit]++;

            // Moves the rank from the count-1 bucket to the count bucket; e.g. its third card does
            // [3]++ and [2]--.
            countHistogram[rankCounts[rank]]++;
            countHistogram[rankCounts[rank] - 1]--;
            if (suitCounts[suit] >= 5) {
                flush = 1;
                flushSuit = suit;
            }
        }
        // An ace also counts below the 2, seeding the run so the wheel finishes at rank 3.
        int run = rankCounts[12] != 0 ? 1 : 0;
        i = 0;
        for (; i < 13; i++) {
            if (rankCounts[i] != 0) {
                run++;
                if (run >= 5) {
                    straight = 1;
                    straightHigh = (byte) i;
                }
            } else {
                run = 0;
            }
            byte count;
            if ((count = rankCounts[i]) == 0) continue;
            // Ranks ascend, so after the loop slot 0 holds the highest rank at that count and slot
            // 1 the next.
            rankGroups[count][1] = rankGroups[count][0];
            rankGroups[count][0] = (byte) i;
        }
        // Seeds the straight-flush high with the plain straight high; detectStraightFlush
        // overwrites it when it finds a suited run.
        straightFlushHigh[0] = straightHigh;
        // Categories are tested from strongest down; each adds tie-break digits below 13^5, so any
        // higher category outscores any lower one.
        if (countHistogram[5] != 0) {
            return 3341637 + rankGroups[5][0];
        } else if (straight != 0 && flush != 0 && detectStraightFlush(hand, straightFlushHigh, flushSuit)) {
            return 2970344 + straightFlushHigh[0];
        } else if (countHistogram[4] != 0) {
            // Clearing the second quad rank lets a second set of four supply the kicker.
            rankGroups[4][1] = 13;
            return 2599051 + rankGroups[4][0] * 13 + sumKickers(rankCounts, 1, rankGroups[4]);
        } else if (countHistogram[3] >= 2) {
            return 2227758 + rankGroups[3][0] * 13 + rankGroups[3][1];
        } else if (countHistogram[3] == 1 && countHistogram[2] != 0) {
            return 2227758 + rankGroups[3][0] * 13 + rankGroups[2][0];
        } else if (flush != 0) {
            return 1856465 + flushKickers(hand, 5, flushSuit);
        } else if (straight != 0) {
            return 1485172 + straightHigh;
        } else if (countHistogram[3] == 1) {
            // Trips rank is the 13^2 digit plus up to two kickers; e.g. trips of rank 5 among five
            // cards: 1113879 + 5*169 + k1*13 + k2.
            return 1113879 + rankGroups[3][0] * 13 * 13 + sumKickers(rankCounts, kickers - 3, rankGroups[3]);
        } else if (countHistogram[2] >= 2) {
            // Only the top two pair ranks are excluded, so a third pair's rank can serve as the
            // kicker.
            return 742586 + rankGroups[2][0] * 13 * 13 + rankGroups[2][1] * 13 + sumKickers(rankCounts, kickers - 4, rankGroups[2]);
        } else if (countHistogram[2] == 1) {
            return 371293 + rankGroups[2][0] * 13 * 13 * 13 + sumKickers(rankCounts, kickers - 2, rankGroups[2]);
        } else {
            // rankGroups[2] is still 13, 13 here, so no rank is excluded.
            return sumKickers(rankCounts, kickers, rankGroups[2]);
        }
    }

    private static int power(int base, int exponent) {
        int result = 1;
        for (; exponent-- > 0;) result *= base;
        return result;
    }

    /**
     * handNames gets eight entries and rankNames thirteen, indexed by category and rank.
     */
    public static final void initStrings() {
        handNames = new String[]{Strings.getText(162), Strings.getText(163), Strings.getText(164), Strings.getText(165),
                Strings.getText(166), Strings.getText(167), Strings.getText(168), Strings.getText(169)};
        rankNames = new String[]{Strings.getText(174), Strings.getText(175), Strings.getText(176), Strings.getText(177),
                Strings.getText(178), Strings.getText(179), Strings.getText(180), Strings.getText(181),
                Strings.getText(182), Strings.getText(183), Strings.getText(184), Strings.getText(185),
                Strings.getText(186)};
    }

    public static final String describeHandShort(int[] hand) {
        int score;
        // The category is score / 13^5; for high card the top rank is the remainder / 13^(n-1),
        // n being the cards counted (at most five: 13^4 = 28561).
        int handType = (score = scoreHand(hand)) / 371293;
        int remainder = score % 371293;
        String result = "";
        switch (handType) {
            case 0: {
                // E.g. five cards with top rank 12: remainder/28561 gives 12; with three cards the
                // divisor is 169.
                int topRank = remainder / power(13, Math.min(hand[0], 5) - 1);
                result = rankNames[topRank] + " " + handNames[0];
                break;
            }
            case 1:
                result = handNames[1];
                break;
            case 2:
                result = handNames[2];
                break;
            case 3:
                result = handNames[3] + " " + Strings.getText(172);
                break;
            case 4:
                result = handNames[4];
                break;
            case 5:
                result = handNames[5];
                break;
            case 6:
                result = handNames[6];
                break;
            case 7:
                result = handNames[7] + " " + Strings.getText(172);
                break;
            case 8:
                // A remainder of 12 is the top straight flush, named by text 170.
                if (remainder == rankNames.length - 1) {
                    result = Strings.getText(170);
                    break;
                }
                result = handNames[4] + " " + handNames[5];
                break;
            default:
                break;
        }
        return result;
    }

    private static String describeScore(int score) {
        // Splits the score as describeHandShort does, then reads the digits each category wrote:
        // e.g. a pair of rank 7 has remainder 7*2197 plus kickers, so /2197 gives 7.
        int category = score / 371293;
        int remainder = score % 371293;
        String text = "";
        switch (category) {
            case 0:
                text = rankNames[remainder / 28561] + " " + handNames[0];
                break;
            case 1:
                remainder = remainder / 2197;
                text = handNames[1] + " of " + rankNames[remainder] + (remainder == 4 ? "es" : "s");
                break;
            case 2:
                // The high pair is the 13^2 digit and the low pair the 13 digit.
                int highPair = remainder / (13 * 13);
                remainder %= 169;
                int lowPair = remainder / 13;
                text = handNames[2] + ", " + rankNames[highPair] + (highPair == 4 ? "es" : "s") + " and " + rankNames[lowPair] + (lowPair == 4 ? "es" : "s");
                break;
            case 3:
                text = handNames[3] + " " + Strings.getText(171) + " " + Strings.getText(172) + ", " + rankNames[remainder / (13 * 13)] + (remainder / (13 * 13) == 4 ? "es" : "s");
                break;
            case 4:
                text = handNames[4] + ", " + rankNames[remainder] + " High";
                break;
            case 5:
                text = handNames[5] + " " + rankNames[remainder / 28561] + " " + handNames[0];
                break;
            case 6:
                int tripsRank = remainder / 13;
                int pairRank = remainder % 13;
                text = handNames[6] + ", " + rankNames[tripsRank] + (tripsRank == 4 ? "es" : "s") + " over " + rankNames[pairRank] + (pairRank == 4 ? "es" : "s");
                break;
            case 7:
                text = handNames[7] + " " + Strings.getText(171) + " " + Strings.getText(172) + ", " + rankNames[remainder / 13] + (remainder / 13 == 4 ? "es" : "s");
                break;
            case 8:
                if (remainder == rankNames.length - 1) text = Strings.getText(170) + " " + handNames[5];
                else
                    text = handNames[4] + " " + handNames[5] + ", " + rankNames[remainder] + " " + handNames[0];
                break;
            case 9:
                text = handNames[9] + ", " + rankNames[remainder] + (remainder == 4 ? "es" : "s");
                break;
            default:
                text = handNames[category];
                break;
        }
        return text;
    }

    // Starting strength of a two-card holding as a percentage.
    public static final int startingStrength(int cardA, int cardB) {
        // E.g. value 1 gives 168*100/169 = 99 and value 169 gives 0.
        int aRank = Cards.rankOf(cardA);
        int bRank = Cards.rankOf(cardB);
        int aSuit = Cards.suitOf(cardA);
        int bSuit = Cards.suitOf(cardB);
        short value;
        if (aSuit == bSuit) {
            // Suited reads the higher rank first, offsuit the lower first, so both orders of the
            // same two cards land on one entry.
            value = aRank > bRank ? strengthTable[aRank][bRank] : strengthTable[bRank][aRank];
        } else {
            value = aRank < bRank ? strengthTable[aRank][bRank] : strengthTable[bRank][aRank];
        }
        return (169 - value) * 100 / 169;
    }
}
