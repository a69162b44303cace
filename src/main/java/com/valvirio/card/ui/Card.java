package com.valvirio.card.ui;

public class Card {
	public Card() {
	}
}
