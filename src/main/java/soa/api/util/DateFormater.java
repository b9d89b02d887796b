package soa.api.util;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DateFormater {
	
	public static final String MK_DIA   				= "dd";
    public static final String MK_MES   				= "MM";
    public static final String MK_ANIO 					= "yyyy";
    public static final String MK_HORA 					= "HHmmss";
    public static final String MK_FECHA 				= "dd/MM/yyyy";
    public static final String MK_FECHA_COMPLETA 		= "dd/MM/yyyy HH:mm:ss";
    public static final String MK_FECHA_GUIONES 		= "dd-MM-yyyy";
    public static final String MK_FECHA_ORACLE1 		= "yyyy-MM-dd HH:mm:ss";
    /**
     * getFecha(String, String, String) does not format this pattern through SimpleDateFormat; it
     * builds the month text by hand.
     */
    public static final String MK_FECHA_ORACLE2 		= "dd-MMM-yyyy";
    public static final String MK_FECHA_HSQL 			= "dd-MM-yyyy HH:mm:ss";
    public static final String MK_FECHA_SIN_SEP 		= "ddMMyyyyHHmmss";
    public static final String MK_FECHA_USA 			= "yyyyMMddHHmmss";
    public static final String MK_FECHA_USA_CORTA 		= "yyyyMMdd";
    /**
     * "SS" is milliseconds here, not seconds; see getFechaCorta for the resulting length.
     */
    public static final String MK_FECHA_CORTA 			= "ddMMyyyyHHmmssSS";
    public static final String MK_FECHA_VOILAPP			= "yyyy-MM-dd HH:mm:ss";
    public static final String MK_FECHA_VOILAPP_REDIS	= "yyyy-MM-dd_HH-mm";
    public static final String MK_FECHA_VOILAPP_DAY_REDIS	= "yyyy-MM-dd";
    public static final String MK_FECHA_VOILAPP_DAY_AND_HOUR_REDIS	= "yyyy-MM-dd_HH";
    public static final String MK_FECHA_VOILAPP_DAY			= "yyyy-MM-dd";
    public static final String MK_FECHA_SAVVION_CHAR_255 = "dd-MM-yyyy HH:mm";

	

	/**
	 * Función que dado un string comprueba si es una fecha válida, adecuándola si procede
	 * @param s fecha en formato string
	 * @return true si la fecha es válida
	 */
	public static boolean comprobar(String s) {
		return comprobar(s, false);
	}
	
	/**
     * Función que dado un string comprueba si es una fecha válida, adecuándola si procede
     * @param s fecha en formato string
     * @param sysout si además se exige que la fecha sea posterior a la actual
     * @return true si la fecha es válida
     */
	public static boolean comprobar(String s, boolean sysout) {
		// This method only checks shape. The day is 1-9 or 01-31, the month 1-9 or two digits, the
		// year four digits starting with 1 or 2, and '-' or '/' are the separators. An optional
		// time H:mm or HH:mm, with hours up to 23 and minutes up to 59, may follow. The day is not
		// checked against the length of the month; isLogical does that.
		Date hoy = new Date();
		int tamS = s.length();
		boolean ok = true;
		if(tamS > 0) {
			// tamS was measured before the trim, so a string of only spaces gets past the check
			// above and then fails the length window. A null s throws NullPointerException at the
			// length() call.
			s = s.trim();
			tamS = s.length();
			// After the trim only lengths 8 to 26 go on. The shortest accepted shape is d/M/yyyy
			// (8 chars).
			if((tamS > 7 && tamS < 11) || (tamS >= 11 && tamS < 27)) {
				String dia; String mes; String anio; String hora; String min;
				// Comprobamos si el día tiene 1 dígito
				if(s.charAt(0) > '0' && s.charAt(0) <= '9' && (s.charAt(1) == '-' || s.charAt(1) == '/')) {
					dia = s.substring(0, 1); // Tomamos el día del primer caracter
					if(s.charAt(2) > '0' && s.charAt(2) <= '9' && (s.charAt(3) == '-' || s.charAt(3) == '/')) {
						mes = s.substring(2,3); // Tomamos el mes de un solo caracter
						if(tamS >= 8 && (s.charAt(4) == '1' || s.charAt(4) == '2') 
								&& s.charAt(5) >= '0' && s.charAt(5) <= '9' 
								&& s.charAt(6) >= '0' && s.charAt(6) <= '9' 
								&& s.charAt(7) >= '0' && s.charAt(7) <= '9') {
							// La fecha tiene el año con 4 dígitos
							if(tamS == 8) { 
								// Caso muy atípico en el que la fecha no incluye la hora
								anio = s.substring(4, 8);
								// A date with no time gets " 9:00" appended, so the future-date
								// check below compares against 9:00 of that day.
								s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anio).append(" 9:00").toString();
								System.out.println(s);
							} else {
								// Hay que ver si contiene la hora. Hay que buscar el espacio
								int i = s.indexOf(' ');
								// The first space must come right after the four-digit year.
								// Because the string was trimmed, the space-skipping loop always
								// stops on a non-space before the end.
								if(i == 8) {
									// La fecha tiene el año con 4 dígitos
									anio = s.substring(4,8);
									while(s.charAt(i) == ' ') i++; // Buscamos el inicio de la hora
									String sHora = s.substring(i); // Obtenemos la hora
									int tamHora = sHora.length();
									if(tamHora == 4 || tamHora == 5) {
										// El campo hora tiene o 4 o 5 dígitos
										if(sHora.charAt(0) >= '0' && sHora.charAt(0) <= '9' && sHora.charAt(1) == ':') {
											// La hora tiene 1 dígito
											hora = sHora.substring(0,1); // Obtenemos el dígito de la hora
											if(sHora.charAt(2) >= '0' && sHora.charAt(2) <= '5' 
													&& sHora.charAt(3) >= '0' && sHora.charAt(3) <= '9' 
													&& tamHora == 4) {
												// Pues ya tengo la fecha: anio  de fecha larga y hora de corta
												min = sHora.substring(2,4); // Nos sobran los 2 dígitos de los minutos
												s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anio).append(' ').append(hora).append(':').append(min).toString();
												System.out.println(s);
											} else {
												ok = false;
											}
										} else if(sHora.charAt(0) >= '0' && sHora.charAt(0) <= '2' 
												&& sHora.charAt(1) >= '0' && sHora.charAt(1) <= '9' 
												&& sHora.charAt(2) == ':'
												&& (((sHora.charAt(0) == '2' && sHora.charAt(1) <= '3') || (sHora.charAt(0) != '2'))) ) {
											// La hora tiene 2 dígitos
											hora = sHora.substring(0,2); // Obtenemos los 2 dígitos de la hora
											if(sHora.charAt(3) >= '0' && sHora.charAt(3) <= '5' 
													&& tamHora == 5 && sHora.charAt(4) >= '0' && sHora.charAt(4) <= '9') {
												// Pues ya tengo la fecha: anio  de fecha larga y hora de corta
												min = sHora.substring(3,5); // Nos sobran los 2 dígitos de los minutos
												s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anio).append(' ').append(hora).append(':').append(min).toString();
												System.out.println(s);
											} else {
												ok = false;
											}
										} else {
											ok = false;	
										}
									} else {
										ok = false;
									}
								} else {
									ok = false;
								}
							}
						} else {
							ok = false;
						}
					} else if((s.charAt(2) == '0' || s.charAt(2) == '1') && 
								s.charAt(3) >= '0' && s.charAt(3) <= '9' && 
								(s.charAt(4) == '-' || s.charAt(4) == '/') &&
								(((s.charAt(2) == '1' && s.charAt(3) < '3') 
										|| (s.charAt(2) == '0' && s.charAt(3) <= '9' && !(s.charAt(2) == '0' && s.charAt(3) == '0')))) ) {
						mes = s.substring(2,4); // Tomamos el mes de los 2 caracteres del mes
						if(tamS >= 9 && (s.charAt(5) == '1' || s.charAt(5) == '2') 
								&& s.charAt(6) >= '0' && s.charAt(6) <= '9' 
								&& s.charAt(7) >= '0' && s.charAt(7) <= '9' 
								&& s.charAt(8) >= '0' && s.charAt(8) <= '9') {
							// La fecha tiene el año con 4 dígitos
							if(tamS == 9) { 
								// Caso muy atípico en el que la fecha no incluye la hora
								anio = s.substring(5, 9);
								s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anio).append(" 9:00").toString();
								System.out.println(s);
							} else {
								// Hay que ver si contiene la hora. Hay que buscar el espacio
								int i = s.indexOf(' ');
								if(i == 9) {
									// La fecha tiene el año con 4 dígitos
									anio = s.substring(5,9);
									while(s.charAt(i) == ' ') i++; // Buscamos el inicio de la hora
									String sHora = s.substring(i); // Obtenemos la hora
									int tamHora = sHora.length();
									if(tamHora == 4 || tamHora == 5) {
										// El campo hora tiene o 4 o 5 dígitos
										if(sHora.charAt(0) >= '0' && sHora.charAt(0) <= '9' && sHora.charAt(1) == ':') {
											// La hora tiene 1 dígito
											hora = sHora.substring(0,1); // Obtenemos el dígito de la hora
											if(sHora.charAt(2) >= '0' && sHora.charAt(2) <= '5' 
													&& sHora.charAt(3) >= '0' && sHora.charAt(3) <= '9' 
													&& tamHora == 4) {
												// Pues ya tengo la fecha: anio  de fecha larga y hora de corta
												min = sHora.substring(2,4); // Nos sobran los 2 dígitos de los minutos
												s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anio).append(' ').append(hora).append(':').append(min).toString();
												System.out.println(s);
											} else {
												ok = false;
											}
										} else if(sHora.charAt(0) >= '0' && sHora.charAt(0) <= '2' 
												&& sHora.charAt(1) >= '0' && sHora.charAt(1) <= '9' 
												&& sHora.charAt(2) == ':'
												&& (((sHora.charAt(0) == '2' && sHora.charAt(1) <= '3') || (sHora.charAt(0) != '2'))) ) {
											// La hora tiene 2 dígitos
											hora = sHora.substring(0,2); // Obtenemos los 2 dígitos de la hora
											if(sHora.charAt(3) >= '0' && sHora.charAt(3) <= '5' 
													&& tamHora == 5 && sHora.charAt(4) >= '0' && sHora.charAt(4) <= '9') {
												// Pues ya tengo la fecha: anio  de fecha larga y hora de corta
												min = sHora.substring(3,5); // Nos sobran los 2 dígitos de los minutos
												s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anio).append(' ').append(hora).append(':').append(min).toString();
												System.out.println(s);
											} else {
												ok = false;
											}
										} else {
											ok = false;	
										}
									} else {
										ok = false;
									}
								} else {
									ok = false;
								}
							}
						} else {
							ok = false;
						}
					} else {
						ok = false;
					}
				} else if(s.charAt(0) >= '0' && s.charAt(0) < '4' && 
						s.charAt(1) >= '0' && s.charAt(1) <= '9' && 
						(s.charAt(2) == '-' || s.charAt(2) == '/') &&
						(s.charAt(0) != '3' || s.charAt(1) <= '1') &&
						!(s.charAt(0) == '0' && s.charAt(1) == '0') ) {
					dia = s.substring(0, 2); // Tomamos el día de los 2 primeros caracteres
					if(s.charAt(3) > '0' && s.charAt(3) <= '9' && (s.charAt(4) == '-' || s.charAt(4) == '/')) {
						mes = s.substring(3,4); // Tomamos el mes de un solo caracter
						if(tamS >= 9 && (s.charAt(5) == '1' || s.charAt(5) == '2')	&& s.charAt(6) >= '0' && s.charAt(6) <= '9' && s.charAt(7) >= '0' && s.charAt(7) <= '9' && s.charAt(8) >= '0' && s.charAt(8) <= '9') {
							// La fecha tiene el año con 4 dígitos
							if(tamS == 9) { 
								// Caso muy atípico en el que la fecha no incluye la hora
								anio = s.substring(5, 9);
								s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anio).append(" 9:00").toString();
								System.out.println(s);
							} else {
								// Hay que ver si contiene la hora. Hay que buscar el espacio
								int i = s.indexOf(' ');
								if(i == 9) {
									// La fecha tiene el año con 4 dígitos
									anio = s.substring(5,9);
									while(s.charAt(i) == ' ') i++; // Buscamos el inicio de la hora
									String sHora = s.substring(i); // Obtenemos la hora
									int tamHora = sHora.length();
									if(tamHora == 4 || tamHora == 5) {
										// El campo hora tiene o 4 o 5 dígitos
										if(sHora.charAt(0) >= '0' && sHora.charAt(0) <= '9' && sHora.charAt(1) == ':') {
											// La hora tiene 1 dígito
											hora = sHora.substring(0,1); // Obtenemos el dígito de la hora
											if(sHora.charAt(2) >= '0' && sHora.charAt(2) <= '5' 
													&& sHora.charAt(3) >= '0' && sHora.charAt(3) <= '9' 
													&& tamHora == 4) {
												// Pues ya tengo la fecha: anio  de fecha larga y hora de corta
												min = sHora.substring(2,4); // Nos sobran los 2 dígitos de los minutos
												s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anio).append(' ').append(hora).append(':').append(min).toString();
												System.out.println(s);
											} else {
												ok = false;
											}
										} else if(sHora.charAt(0) >= '0' && sHora.charAt(0) <= '2' 
												&& sHora.charAt(1) >= '0' && sHora.charAt(1) <= '9' 
												&& sHora.charAt(2) == ':'
												&& (((sHora.charAt(0) == '2' && sHora.charAt(1) <= '3') || (sHora.charAt(0) != '2'))) ) {
											// La hora tiene 2 dígitos
											hora = sHora.substring(0,2); // Obtenemos los 2 dígitos de la hora
											if(sHora.charAt(3) >= '0' && sHora.charAt(3) <= '5' 
													&& tamHora == 5 && sHora.charAt(4) >= '0' && sHora.charAt(4) <= '9') {
												// Pues ya tengo la fecha: anio  de fecha larga y hora de corta
												min = sHora.substring(3,5); // Nos sobran los 2 dígitos de los minutos
												s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anio).append(' ').append(hora).append(':').append(min).toString();
												System.out.println(s);
											} else {
												ok = false;
											}
										} else {
											ok = false;	
										}
									} else {
										ok = false;
									}
								} else {
									ok = false;
								}
							}
						} else {
							ok = false;
						}
					} else if((s.charAt(3) == '0' || s.charAt(3) == '1') && s.charAt(4) >= '0' && s.charAt(4) <= '9' &&
							(s.charAt(5) == '-' || s.charAt(5) == '/') &&
							(((s.charAt(3) == '1' && s.charAt(4) < '3') || (s.charAt(3) == '0' && s.charAt(4) >= '1' && s.charAt(4) <= '9')))) {
						mes = s.substring(3,5); // Tomamos el mes de los 2 caracteres del mes
						if(tamS >= 10 && (s.charAt(6) == '1' || s.charAt(6) == '2') 
								&& s.charAt(7) >= '0' && s.charAt(7) <= '9' 
								&& s.charAt(8) >= '0' && s.charAt(8) <= '9' 
								&& s.charAt(9) >= '0' && s.charAt(9) <= '9') {
							// La fecha tiene el año con 4 dígitos
							if(tamS == 10) { 
								// Caso muy atípico en el que la fecha no incluye la hora
								anio = s.substring(6, 10);
								s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anio).append(" 9:00").toString();
								System.out.println(s);
							} else {
								// Hay que ver si contiene la hora. Hay que buscar el espacio
								int i = s.indexOf(' ');
								if(i == 10) {
									// La fecha tiene el año con 4 dígitos
									String anioLargo = s.substring(6,10);
									while(s.charAt(i) == ' ') i++; // Buscamos el inicio de la hora
									String sHora = s.substring(i); // Obtenemos la hora
									int tamHora = sHora.length();
									if(tamHora == 4 || tamHora == 5) {
										// El campo hora tiene o 4 o 5 dígitos
										String horaCorta = null; String minutos = null;
										if(sHora.charAt(0) >= '0' && sHora.charAt(0) <= '9' && sHora.charAt(1) == ':') {
											// La hora tiene 1 dígito
											horaCorta = sHora.substring(0,1); // Obtenemos el dígito de la hora
											if(sHora.charAt(2) >= '0' && sHora.charAt(2) <= '5' && sHora.charAt(3) >= '0' && sHora.charAt(3) <= '9' && tamHora == 4) {
												// Pues ya tengo la fecha: anio  de fecha larga y hora de corta
												minutos = sHora.substring(2,4); // Nos sobran los 2 dígitos de los minutos
												s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anioLargo).append(' ').append(horaCorta).append(':').append(minutos).toString();
												System.out.println(s);
											} else ok = false;
										} else if(sHora.charAt(0) >= '0' && sHora.charAt(0) <= '2'  && sHora.charAt(1) >= '0' && sHora.charAt(1) <= '9' && sHora.charAt(2) == ':'
												&& (((sHora.charAt(0) == '2' && sHora.charAt(1) <= '3') || (sHora.charAt(0) != '2'))) ) {
											// La hora tiene 2 dígitos
											horaCorta = sHora.substring(0,2); // Obtenemos los 2 dígitos de la hora
											if(sHora.charAt(3) >= '0' && sHora.charAt(3) <= '5' && tamHora == 5 && sHora.charAt(4) >= '0' && sHora.charAt(4) <= '9') {
												// Pues ya tengo la fecha: anio  de fecha larga y hora de corta
												minutos = sHora.substring(3,5); // Nos sobran los 2 dígitos de los minutos
												s = new StringBuilder(String.valueOf(dia)).append('/').append(mes).append('/').append(anioLargo).append(' ').append(horaCorta).append(':').append(minutos).toString();
												System.out.println(s);
											} else ok = false;
										} else {
											ok = false;	
										}
									} else {
										ok = false;
									}
								} else {
									ok = false;
								}
							}
						} else {
							ok = false;
						}
					} else {
						ok = false;
					}
				} else {
					ok = false;
				}
				// The rebuilt string s only feeds this check, and it is read in the day-first form
				// it was built in.
				if(sysout) {
					DateFormat df = new SimpleDateFormat("d/M/yyyy H:mm", Locale.getDefault());
					if(ok){
						try {
							// primero lo comprobamos
							Date dFec = df.parse(s);
							// hoy was taken when the method started, so the comparison is against
							// that moment.
							if(dFec.after(hoy)){
								ok = true;							
							} else {
								System.out.println("ATENCI\ufffdN: Fecha introducida anterior que la actual.");
								ok = false;
							}
						} 
						catch(ParseException pe){
							System.out.println("Error de parse: "+pe);
							ok = false;
						}
					}
				}
			} else {
				ok = false;
			}
		} else {
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Función que comprueba si una fecha string es válida
	 * @param sFecha fecha en formato string
	 * @return true si la fecha se puede parsear
	 */
	public static boolean comprobarFecha(String sFecha) {
		try {
			// Inputs shorter than 10 characters are rejected before any parse, so a one-digit day
			// or month never passes. A null sFecha throws NullPointerException here.
			if(sFecha.length() < 10) return false;
			// The parse is strict and must consume the whole text, so "31/02/2020" and trailing
			// text are rejected.
			DateFormat formatter =  new SimpleDateFormat (MK_FECHA, Locale.getDefault()); // Patrón
			formatter.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = formatter.parse(sFecha, pos);  // Comprobación de parse
			if(date == null || pos.getIndex() != sFecha.length()) throw new ParseException(sFecha, pos.getErrorIndex());
		} catch (ParseException e) {
			try {
				DateFormat formatter =  new SimpleDateFormat (MK_FECHA_GUIONES, Locale.getDefault()); // Patrón
				// The month must be a real one here: 13 or 99 is not rolled into a later year.
				formatter.setLenient(false);
		        @SuppressWarnings("unused")
				Date date  = formatter.parse(sFecha);     // Comprobación de parse 
			} catch(ParseException pe) {
				return false;
			}			
		}
		return true;
	}
	
	/**
	 * Función que devuelve la diferencia de horas entre 2 fechas
	 * @return número de horas de diferencia, o -1 si alguna fecha es nula
	 */
	public static final int diferenciaFechas(Date fecha1, Date fecha2){
		new Date();
		boolean operativa = false;
	    if (fecha1 == null) return (-1);
	    if (fecha2 == null) return (-1);
	    // Primero nos curamos en salud y ordenamos las fechas para facilitar los cálculos
	    // y que aunque las pasen mal, las calculamos bien.
	    if (!fecha1.before(fecha2)) {
	    	Date d = fecha2;
	    	fecha2 = fecha1;
	    	fecha1 = d; 
	    }
	    Calendar fini = Calendar.getInstance();
        Calendar ffin = Calendar.getInstance();
        // After the swap fecha1 is the earlier date, so fini holds the later instant and ffin the
        // earlier one; the loop walks ffin forward until it reaches fini.
        fini.setTime(fecha2);
        ffin.setTime(fecha1);
        //Ignoramos los minutos, segundos, milisegundos
        fini.set(Calendar.MINUTE,0);
        ffin.set(Calendar.MINUTE,0);    	
        fini.set(Calendar.SECOND,0);
    	ffin.set(Calendar.SECOND,0);    	
    	fini.set(Calendar.MILLISECOND,0);
    	ffin.set(Calendar.MILLISECOND,0);
        // Salimos despavoridos al ver que ambas fechas son iguales.
        if(fini.equals(ffin)) return 0;
        // Empezamos con el cálculo de las horas
        int diff = 0;
	    // operativa never changes, so the loop ends only through the return. It takes one step per
	    // hour, so the cost grows with the span. Because both ends were cut to the hour, 10:50 and
	    // 12:10 give 2, and 10:05 and 10:55 gave 0 above.
	    while(!operativa){
	    	ffin.add(Calendar.HOUR, 1);
	    	diff = diff + 1;
	    	if(ffin.equals(fini) || ffin.after(fini)) {
	    		return diff;
	    	}
	    }
		return diff;		
	}
	
	/**
	 * Función que devuelve un string la parte de tiempo de un fecha en formato
	 * Date que recibe por parámetro
	 */
	public static String geTiempoSinSeparador(Date d) {
		String ret = "";
		try {
        	// MK_HORA has no separators, so 14:30:05 becomes "143005".
        	SimpleDateFormat fm = new SimpleDateFormat(MK_HORA, Locale.getDefault()); // Patrón
        	// Configuramos el objeto de conversión con la zona horaria defatul
        	fm.setTimeZone(TimeZone.getDefault());
        	// Formateamos la fecha al patrón especificado
        	ret = fm.format(d);
         } catch(Exception e) {
        	System.out.println("Obteniendo tiempo sin separador de [" + d 
        			+ "][" + e.getMessage() + "]");
        	ret = null;
         }
		return ret;	
	}
	
	/**
	 * Función que transforma una fecha con el patrón de entrada, a patrón de fecha
	 * de salida indicado en los parámetros
	 * @param s Fecha de entrada
	 * @param patronEntrada Patrón de la fecha de entrada
	 * @param patronSalida Patrón de fecha de salida
	 * @return Fecha en formato string con el patrón de salida
	 */
	public static String getFecha(String s, String patronEntrada, String patronSalida) {
		// A null input gives "", but a parse failure below gives null.
		if(s == null) return "";
		try {
        	SimpleDateFormat sdf = new SimpleDateFormat(patronEntrada);//Patron de fecha de entrada
        	SimpleDateFormat sdf2 = new SimpleDateFormat(patronSalida);//Patron de fecha de salida
        	// Parseamos la fecha de entrada
        	Date fecha = sdf.parse(s);
        	if(!patronSalida.equals(MK_FECHA_ORACLE2)) {
        		return sdf2.format(fecha);
        	} else {
        		// Para pasar de dd/MM/yyyy a formateo tipo dd-MMM-yyyy
        		String caux = getFecha(s, patronEntrada, MK_FECHA);
        		// dd-MMM-yyyy is built by hand so the month is always an upper-case English
        		// abbreviation. Example: "05/03/2021" gives "05", month index 2 gives "MAR", and
        		// the year "2021", so the result is "05-MAR-2021".
        		StringBuffer sb = new StringBuffer();
        		sb.append(caux.substring(0, 2)).append("-");
        		GregorianCalendar gcal = new GregorianCalendar();
        		gcal.setTime(fecha);
        		String mes;
        		// Calendar.MONTH is zero-based, so 0 is January and 11 is December.
        		switch(gcal.get(GregorianCalendar.MONTH)) {
        			case 0: mes = "JAN"; break;
        			case 1: mes = "FEB"; break;
        			case 2: mes = "MAR"; break;
        			case 3: mes = "APR"; break;
        			case 4: mes = "MAY"; break;
        			case 5: mes = "JUN"; break;
        			case 6: mes = "JUL"; break;
        			case 7: mes = "AUG"; break;
        			case 8: mes = "SEP"; break;
        			case 9: mes = "OCT"; break;
        			case 10: mes = "NOV"; break;
        			case 11: mes = "DEC"; break;
        			default: mes = null; break;
        		}
        		sb.append(mes).append("-");
        		sb.append(caux.substring(6, 10));
        		return sb.toString();
        	}
         } catch(Exception e) {
        	 e.printStackTrace();
        	 return null;
         }
	}
	
	/**
	 * Función que devuelve solo la fecha de una fecha en formato Date
	 * que recibe por parámetro
	 */
	public static String getFecha(Date d) {
		if(d == null) return "";
		SimpleDateFormat fm = new SimpleDateFormat(MK_FECHA, Locale.getDefault()); // Patrón
		// Configuramos el objeto de conversión con la zona horaria defatul
		fm.setTimeZone(TimeZone.getDefault());
    	// Formateamos la fecha al patrón especificado
    	return fm.format(d);
	}
	
	/**
	 * Función que devuelve una fecha en formato Date que recibe por parámetro
	 * con el formato indicado
	 */
	public static String getFecha(Date d, String sFormato) {
		if(d == null) return "";
		SimpleDateFormat fm = new SimpleDateFormat(sFormato, Locale.getDefault()); // Patrón
		// Configuramos el objeto de conversión con la zona horaria defatul
		fm.setTimeZone(TimeZone.getDefault());
    	// Formateamos la fecha al patrón especificado
    	return fm.format(d);
	}
	
	/**
	 * Función que devuelve el formato date de una fecha en formato string
	 * que recibe por parámetro
	 */
	public static Date getFecha(String d, String sFormato) {
		// A null d or text that does not match sFormato gives null. The default zone and locale
		// apply.
		if(d == null) return null;
		try {
        	SimpleDateFormat sdf = new SimpleDateFormat(sFormato);//Patron de fecha de entrada
        	// Parseamos la fecha con el patrón especificado
        	return sdf.parse(d);
         } catch(Exception e) {
        	 e.printStackTrace();
        	 return null;
         }
	}
	
	/**
	 * Función que devuelve la fecha corta de una fecha en formato Date
	 * que recibe por parámetro
	 */
	public static String getFechaCorta(Date d) {
		try {
        	// The pattern ends in "SS", so milliseconds print at least two digits but use three
        	// when needed. 5 ms gives "...05" and 123 ms gives "...123", so the text is 16 or 17
        	// characters long.
        	SimpleDateFormat fm = new SimpleDateFormat(MK_FECHA_CORTA, Locale.FRENCH); 
        	// Configuramos el objeto de conversión con la zona horaria defatul
        	fm.setTimeZone(TimeZone.getDefault());
        	// Formateamos la fecha al patrón especificado
        	return fm.format(d);
         } catch(Exception e) {
        	System.out.println("Obteniendo fecha corta de [" + d 
        			+ "][" + e.getMessage() + "]");
        	return null;
         }
	}
	
	/**
	 * Función que devuelve la fecha sin separadores de una fecha en formato Date
	 * que recibe por parámetro
	 */
	public static String getFechaSinSeparador(Date d) {
		try {
        	SimpleDateFormat fm = new SimpleDateFormat(MK_FECHA_SIN_SEP, Locale.getDefault()); // Patrón
        	// Configuramos el objeto de conversión con la zona horaria defatul
        	fm.setTimeZone(TimeZone.getDefault());
        	// Formateamos la fecha al patrón especificado
        	return fm.format(d);
         } catch(Exception e) {
        	System.out.println("Obteniendo fecha sin separador de [" + d 
        			+ "][" + e.getMessage() + "]");
        	return null;
         }
	}
	
	/**
	 * Retorna un string representado la fecha de entrada pasada
	 * como parámetro, siendo un string con el patrón pasado por parámetro,
	 * convertida de la zona horaria de entrada a la de salida
	 * @param d Fecha en formato string
	 * @param sFormato Patrón de la fecha de entrada y de salida
	 * @param tzEntrada Zona horaria del sistema de entrada
	 * @param tzSalida Zona horaria de la fecha de salida
	 * @return Fecha de salida en formato string
	 */
	public static String getFechaTimezone(String d, String sFormato, String tzEntrada, String tzSalida) {
		// Leemos el string de entrada en la zona de entrada (horario de verano incluido)
		Date aux = getFechaTimezone(d, sFormato, tzEntrada);
		// This resolves to the Date overload, which writes the instant with the same pattern in
		// tzSalida.
		return getFechaTimezone(aux, sFormato, tzSalida);
	}

	/**
	 * Función que presenta la fecha con el formato sFormato pasado por parámetro
	 * @param sFormato formato de la fecha a devolver
	 * @param sZona zona horaria
	 */
	public static String getFechaTimezone(Date d, String sFormato, String sZona) {
		if(d == null) return "";
		SimpleDateFormat fm = new SimpleDateFormat(sFormato, Locale.getDefault()); // Patrón
		// Configuramos el objeto de conversión con la zona horaria indicada
		fm.setTimeZone(TimeZone.getTimeZone(sZona));
    	// Formateamos la fecha al patrón especificado
    	return fm.format(d);
	}
	
	/**
	 * Función que devuelve el formato date de una fecha en formato string
	 * que recibe por parámetro, para la zona horaria especificada
	 */
	public static Date getFechaTimezone(String d, String sFormato, String tz) {
		// Unlike the other parse helpers, this one reads the text in the zone named by tz.
		// TimeZone.getTimeZone falls back to GMT for an ID it does not know.
		if(d == null) return null;
		try {
        	SimpleDateFormat sdf = new SimpleDateFormat(sFormato);//Patron de fecha de entrada
        	sdf.setTimeZone(TimeZone.getTimeZone(tz));
        	// Parseamos la fecha con el patrón especificado
        	Date fecha = sdf.parse(d);
        	return fecha;
         } catch(Exception e) {
        	 e.printStackTrace();
        	 return null;
         }
	}
	
	public static String getTiempo(Date d) {
		Time t = new Time(d.getTime());
		String s = t.toString();
		// Time.toString() gives hh:mm:ss in the default zone, so the first five characters are
		// HH:mm. A null d throws NullPointerException.
		return s.substring(0, 5);
	}
	
	/**
	 * Función que comprueba si una fecha en proporcionada como un string es real o no
	 * @param sep separador del string 
	 */
	public static boolean isLogical(String s, String sep) {
		// Only the first three tokens are read, in day, month, year order. Tokens past the third
		// are ignored, and a token that is not a number throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(s, sep);
		if(st.countTokens() < 3) return false;
		int dia = Integer.parseInt(st.nextToken());
		int mes = Integer.parseInt(st.nextToken()) - 1; //Constante GregorianCalendar.MONTH 
		int anio = Integer.parseInt(st.nextToken());
		if (dia < 1 || mes < 0) return false;

		Calendar fecha = GregorianCalendar.getInstance();
		// Cleared, so that today's day of the month does not roll the month checked into the next
		fecha.clear();
		fecha.set(Calendar.YEAR, anio);
		// In the Gregorian calendar the highest MONTH value is 11, so totalDiaMes is 12 here and
		// any month number above 12 returns false. For example, "10/13/2020" fails.
		int totalDiaMes = fecha.getActualMaximum(Calendar.MONTH) + 1;
		if (totalDiaMes < mes + 1) return false;
		fecha.set(Calendar.MONTH, mes);
		totalDiaMes = fecha.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (totalDiaMes < dia) return false;
		//Todo OK. La Fecha es correcta.
		return true;
	}
	
	/**
	 * Función que dado un string representado una fecha la parsea en formato date 
	 */
	public static Date setFecha(String s) {
		try {
        	// dd/MM/yyyy is tried first and dd-MM-yyyy second. The method returns null only when
        	// both fail.
        	SimpleDateFormat sdf = new SimpleDateFormat(MK_FECHA, Locale.getDefault());//Patron de fecha de entrada
        	return sdf.parse(s);
         } catch(Exception e) {
        	 try {
				SimpleDateFormat sdf = new SimpleDateFormat(MK_FECHA_GUIONES, Locale.getDefault());//Patron de fecha de entrada
				return sdf.parse(s);
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}		       	
         }
	}
	
	/**
	 * Función que devuelve el formato date de una fecha en formato string
	 * que recibe por parámetro
	 */
	public static Date setFecha(String d, String sFormato) {
		try {
        	SimpleDateFormat sdf = new SimpleDateFormat(sFormato, Locale.getDefault());//Patron de fecha de entrada
        	// Parseamos la fecha con el patrón especificado
        	return sdf.parse(d);
         } catch(Exception e) {
        	 e.printStackTrace();
        	 return null;
         }
	}
	
	/**
	 * Función que devuelve el objeto Date a partir de una fecha en formato corto
	 * que recibe por parámetro
	 */
	public static Date setFechaCorta(String d) {
		try {
        	// This reads back the layout that getFechaCorta writes. It returns null on any
        	// failure.
        	SimpleDateFormat fm = new SimpleDateFormat(MK_FECHA_CORTA, Locale.getDefault()); 
        	// Parseamos la fecha con el patrón especificado
        	return fm.parse(d);
         } catch(Exception e) {
        	e.printStackTrace();
        	return null;
         }
	}
	
	/**
	 * Función que devuelve el objeto Date a partir de una fecha en formato sin separandores
	 * que recibe por parámetro
	 */
	public static Date setFechaSinSeparador(String d) {
		try {
        	SimpleDateFormat fm = new SimpleDateFormat(MK_FECHA_SIN_SEP, Locale.getDefault()); // Patrón
        	// Parseamos la fecha con el patrón especificado
        	return fm.parse(d);
         } catch(Exception e) {
        	 e.printStackTrace();
        	 return null;
         }
	}
	
	/**
	 * Función que devuelve la expresión SQL TO_DATE equivalente a un objeto Date
	 */
	public static final String sql(Date d){
		if(d == null) return null;
		java.sql.Date dd = new java.sql.Date(d.getTime());
		Time tt = new Time(d.getTime());
		// java.sql.Date and Time print yyyy-mm-dd and hh:mm:ss in the default zone, which match
		// the mask given to TO_DATE. Example: TO_DATE('2021-03-05 14:07:09','YYYY-MM-DD
		// HH24:MI:SS').
		return "TO_DATE('" + dd.toString() + " " + tt.toString() + "','YYYY-MM-DD HH24:MI:SS')";
	}
	
	/**
	 * Función que devuelve la expresión SQL TO_DATE equivalente a un objeto Date,
	 * sin hora.
	 */
	public static final String sqlSinHora(Date d){
		if(d == null) return null;
		java.sql.Date dd = new java.sql.Date(d.getTime());
		// The time part is fixed at midnight. Only the calendar day of d, in the default zone, is
		// kept.
		return "TO_DATE('" + dd.toString() + " " + "00:00:00 ','YYYY-MM-DD HH24:MI:SS')";
	}


}
