/*
 * Orders cards by one field chosen by the sort mode given at construction. compare casts both
 * arguments to Card and returns the second card's value minus the first. Modes come in pairs over
 * acquireOrder, attribute, level, hp, attack and defense, one high-to-low and one low-to-high,
 * plus rarity and summonable high-to-low. Mode 12 and any unlisted mode rank all cards equal.
 */
package com.valvirio.card.ui;

import java.util.Comparator;

/**
* カード一覧のソート用
 */
class CardSortComparator implements Comparator {
    int sortMode = -1;

    public CardSortComparator(int aSortMode) {
        sortMode = aSortMode;
    }

    // ソート規則
    public int compareByMode(Card cardA, Card cardB) {
        int counter1 = 0;
        int counter2 = 0;

        // Example for mode 4: levels A=10 and B=3 give counter1=10, counter2=3 and a result of -7,
        // so A sorts first, higher level first. Mode 5 swaps the pair and returns 7.
        switch (sortMode) {
            case 0 :
                counter1 = cardA.acquireOrder;
                counter2 = cardB.acquireOrder;
                break;
            case 1 :
                counter1 = cardB.acquireOrder;
                counter2 = cardA.acquireOrder;
                break;

            case 2 :
            // Mode 13 shares mode 2's rule: the result is A's attribute minus B's, so the lower
            // attribute comes first.
            case 13:
                counter1 = cardB.attribute;
                counter2 = cardA.attribute;
                break;

            case 3 :
                counter1 = cardA.attribute;
                counter2 = cardB.attribute;
                break;

            case 4 :
                counter1 = cardA.level;
                counter2 = cardB.level;
                break;

            case 5 :
                counter1 = cardB.level;
                counter2 = cardA.level;
                break;

            case 6 :
                counter1 = cardA.hp;
                counter2 = cardB.hp;
                break;

            case 7 :
                counter1 = cardB.hp;
                counter2 = cardA.hp;
                break;

            case 8 :
                counter1 = cardA.attack;
                counter2 = cardB.attack;
                break;

            case 9 :
                counter1 = cardB.attack;
                counter2 = cardA.attack;
                break;

            case 10 :
                counter1 = cardA.defense;
                counter2 = cardB.defense;
                break;

            case 11 :
                counter1 = cardB.defense;
                counter2 = cardA.defense;
                break;

            case 14 :
                counter1 = cardA.rarity;
                counter2 = cardB.rarity;
                break;
            case 15 :
                counter1 = cardA.summonable;
                counter2 = cardB.summonable;
                break;
            case 12 :
            {
                counter1 = 0;
                counter2 = 0;
                break;
            }
        }

        return counter2 - counter1;
    }


    @Override
    public int compare(Object cardA, Object cardB) {
        int x = compareByMode((Card) cardA, (Card) cardB);
        return x;
    }
}
