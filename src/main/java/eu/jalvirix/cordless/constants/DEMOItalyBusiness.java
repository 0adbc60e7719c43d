/*
 * Fixed demo contacts, each built from a first name, last name, number and two integers; the last
 * integer runs from 0 to 3.
 */
package eu.jalvirix.cordless.constants;

import eu.jalvirix.cordless.utils.DummyContact;

public class DEMOItalyBusiness {

	public final static DummyContact[] contacts = {
			new DummyContact("Mario", "Neri", "0200000001", 3, 0),
			new DummyContact("Luca", "Conti", "0400000002", 3, 1),
			new DummyContact("Giulia", "Marini", "3400000003", 2, 2),
			new DummyContact("Elena", "Ferri", "020000004", 5, 3),
	};

}
