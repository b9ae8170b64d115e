/*
 * Declares a consumption event list call that takes no arguments and returns nothing.
 */
package es.melretra.core;

public interface IConsumptionService {

	void getConsumptionEventList();
}
