/*
 * Keeps card-screen state shared across views through one lazily created instance. Each scene name
 * maps to its own CardSceneState, and selectScene makes one of them current; assignCard and
 * getAssignedCard act on that current state, so selectScene must run before either. The manager
 * also holds a copied card list and one selected card.
 */
package com.valvirio.card.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CardSceneManager {
    private static CardSceneManager instance;
    private CardSceneState currentState;
    /**
     * Scene name to CardSceneState; entries are never removed, only reset.
     */
    private HashMap stateMap;
    private ArrayList cardList;
    private Card selectedCard;
    private boolean locked;

    private CardSceneManager()
    {
        currentState = null;
        stateMap = new HashMap();
        cardList = new ArrayList();
        locked = false;
    }

    /**
     * Created on first call; synchronized so concurrent first calls still create one instance.
     */
    public static synchronized CardSceneManager getInstance()
    {
        if(instance == null)
            instance = new CardSceneManager();
        return instance;
    }

    public void assignCard(Card card)
    {
        currentState.setCard(card);
    }

    public void selectScene(String sceneName)
    {
        // States persist per name, so returning to a scene keeps its assigned card until reset
        // runs.
        if(stateMap.get(sceneName) == null)
        {
            CardSceneState sceneState = new CardSceneState(this);
            sceneState.reset();
            stateMap.put(sceneName, sceneState);
        }
        // A name seen for the first time gets a fresh state above.
        currentState = (CardSceneState)stateMap.get(sceneName);
    }

    public void setCards(ArrayList cards)
    {
        // The old contents are dropped and the elements copied, so later changes to the caller's
        // list do not reach this one.
        cardList.clear();
        Card card;
        for(Iterator iterator = cards.iterator(); iterator.hasNext(); cardList.add(card))
            card = (Card)iterator.next();

    }

    public void reset()
    {
        String name;
        // Resets each stored state in place; the map keeps its entries, currentState keeps
        // pointing at its now cleared state, and cardList is left as it is.
        for(Iterator iterator = stateMap.keySet().iterator(); iterator.hasNext(); ((CardSceneState)stateMap.get(name)).reset())
            name = (String)iterator.next();

        selectedCard = null;
    }

    public void setSelectedCard(Card card)
    {
        selectedCard = card;
    }

    public Card getAssignedCard()
    {
        return currentState.getCard();
    }

    public Card getSelectedCard()
    {
        return selectedCard;
    }

    public ArrayList getCards()
    {
        // A new list is built on each call, so callers can change it without touching cardList.
        ArrayList arraylist = new ArrayList();
        Card card;
        for(Iterator iterator = cardList.iterator(); iterator.hasNext(); arraylist.add(card))
            card = (Card)iterator.next();

        return arraylist;
    }

    public boolean isLocked()
    {
        return locked;
    }
}
