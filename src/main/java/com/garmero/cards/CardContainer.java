/*
 * Holds one card's server id, display name and image link from the cards response.
 */
package com.garmero.cards;

public class CardContainer 
{
	String cardID;
	String cardName;
	String webLink;
	public CardContainer(String cardID,String cardName, String webLink) 
	{
		super();
		this.cardID=cardID;
		this.cardName = cardName;
		this.webLink = webLink;
	}
}
