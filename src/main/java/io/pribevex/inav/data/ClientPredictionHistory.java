/*
 * An ordered linked list of ClientPredictionRecord entries, with list behaviour inherited
 * unchanged.
 */
package io.pribevex.inav.data;

import java.util.LinkedList;

public  class ClientPredictionHistory extends LinkedList<ClientPredictionRecord> {

	private static final long serialVersionUID = -8551942244832164367L;

}
