package mx.com.dorlavio.jamcomponents;

import java.util.Calendar;
import java.util.Date;

/** Una fecha con sus partes de calendario. */
public class JAMDate {

	private Calendar calFecha = Calendar.getInstance();

	public JAMDate(Date argFecha) {
		calFecha.setTime(argFecha);
	}

	/** El anio del calendario, por ejemplo 2011. */
	public int getYear() {
		return calFecha.get(Calendar.YEAR);
	}
}
