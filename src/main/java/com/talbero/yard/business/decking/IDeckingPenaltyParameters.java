/*
 * Contract for looking up a named decking penalty by parameter set type and strategy name as a
 * non-null string, or throwing DeckingPenaltyParametersDataMissingException; BEAN_ID holds the
 * bean id string.
 */
package com.talbero.yard.business.decking;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.jetbrains.annotations.NotNull;

public interface IDeckingPenaltyParameters {

	public final static String BEAN_ID = "deckingPenaltyParameters";
	
	@NotNull
	public String getDeckingPenalty(String penaltyName,
									DeckingParameterSetType inDeckingParameterSetType, String strategyName)
            throws DeckingPenaltyParametersDataMissingException;


	public void prepareDeckingPenalties();


	public String getStringForBentoSerialization(ObjectMapper mapper) throws JsonProcessingException;


}
