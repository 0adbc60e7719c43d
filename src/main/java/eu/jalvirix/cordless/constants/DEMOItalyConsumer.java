/*
 * Fixed demo data: six sample contacts, whose last integer runs from 0 to 5, and a JSON text
 * describing a Wi-Fi schedule.
 */
package eu.jalvirix.cordless.constants;

import eu.jalvirix.cordless.utils.DummyContact;

public class DEMOItalyConsumer {

	public final static DummyContact[] contacts = {
			new DummyContact("Mario", "Neri", "0200000001", 1, 0),
			new DummyContact("Luca", "Conti", "0400000002", 3, 1),
			new DummyContact("Giulia", "Marini", "3400000003", 2, 2),
			new DummyContact("Elena", "Ferri", "020000004", 6, 3),
			new DummyContact("Mamma", "", "0800000005", 1, 4),
			new DummyContact("Idraulico", "Gigi", "3400000006", 2, 5),
	};

	/**
	 * A weekly rule that disables Wi-Fi every day between its start and end times, plus the
	 * computed current state and the next change times. The field is not final, so any class can
	 * replace it.
	 */
	public static String wifiScheduleJson = 
			"{\"schedules\":[{\"rule\":{\"start\":\"2015-09-23T00:00:00.000+02:00\",\"recurrence\":[\"RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR,SA,SU\"],\"end\":\"2015-09-23T06:00:00.000+02:00\"},\"wifi_state_during_rule\":\"disabled\"}],\"calculated_wifi_state_now\":\"enabled\",\"state\":\"schedule\",\"time_of_next_state_change\":[\"2015-09-26T00:00:00+02:00\",\"2015-09-26T06:00:00+02:00\"]}";

}
