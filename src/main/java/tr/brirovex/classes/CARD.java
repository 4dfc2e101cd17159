/*
 * Holds a list of CardItem objects together with an optional selected card.
 */
package tr.brirovex.classes;

import java.util.ArrayList;

/** CARD Sınıfı */
public class CARD {
	private ArrayList<CardItem> cards = null;
	private CardItem selected_card = null;
	
	public CARD(ArrayList<CardItem> cards)
	{
		this.cards=cards;
		// A new instance starts with nothing selected.
		selected_card = null;
	}
	
	public ArrayList<CardItem> getCards() {
		return cards;
	}
	
	public void setCards(ArrayList<CardItem> cards, CardItem selected) {
		this.cards = cards;
		this.selected_card = selected;
	}
	
	/**
	 * Only the list changes here; the previous selection is kept even if it is not in the new
	 * list.
	 */
	public void setCards(ArrayList<CardItem> cards) {
		this.cards = cards;
	}
	
	public CardItem getSelected_card() {
		return selected_card;
	}
	
	public void setSelected_card(CardItem selected_card) {
		this.selected_card = selected_card;
	}
	
}
